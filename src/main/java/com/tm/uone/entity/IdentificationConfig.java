/*
 * Bundles a display mode with three TrafficInfo variants, one each for enough, not-enough and
 * over-limit traffic, as a plain bean whose getters return what the setters stored.
 */
package com.tm.uone.entity;

public class IdentificationConfig {
    /**
     * Boxed Integer, so it is null until set; unboxing it into an int while unset throws
     * NullPointerException.
     */
    private Integer showType;
    private TrafficInfo trafficEnough;
    private TrafficInfo trafficNotEnough;
    private TrafficInfo trafficOver;

    public Integer getShowType() {
        return showType;
    }

    public void setShowType(Integer showType) {
        this.showType = showType;
    }

    public TrafficInfo getTrafficEnough() {
        return trafficEnough;
    }

    public void setTrafficEnough(TrafficInfo trafficEnough) {
        this.trafficEnough = trafficEnough;
    }

    public TrafficInfo getTrafficNotEnough() {
        return trafficNotEnough;
    }

    public void setTrafficNotEnough(TrafficInfo trafficNotEnough) {
        this.trafficNotEnough = trafficNotEnough;
    }

    public TrafficInfo getTrafficOver() {
        return trafficOver;
    }

    public void setTrafficOver(TrafficInfo trafficOver) {
        this.trafficOver = trafficOver;
    }

}
