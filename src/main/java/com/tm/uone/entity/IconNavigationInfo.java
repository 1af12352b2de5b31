/*
 * Icon-app entry that extends HomepageUnit with a click count; the copy constructor lifts the
 * shared unit fields from an existing HomepageUnit and starts the count at zero.
 */
package com.tm.uone.entity;

/**
 * @desc: 图标应用数据
 */
public class IconNavigationInfo extends HomepageUnit {
    /**
     * 点击次数
     */
    int times;

    public IconNavigationInfo() {
    }

    /**
     * Copies eight fields through the getters of info, so info must not be null.
     */
    public IconNavigationInfo(HomepageUnit info) {
        this.setCategoryType(info.getCategoryType());
        this.setDestination(info.getDestination());
        this.setImageUrl(info.getImageUrl());
        this.setItemStatus(info.getItemStatus());
        this.setName(info.getName());
        this.setTitle(info.getTitle());
        this.setType(info.getType());
        this.setWebURL(info.getWebURL());
        this.setTimes(0);
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

}
