/*
 * Carries traffic usage as two long totals, a list of PackageTrafficInfo and a status int meant to
 * hold one of the three FLOW_ constants. Setters store values as given, with no range check.
 */
package com.tm.uone.ordercenter.entity;

import java.util.List;

/**
 * 流量使用信息Bean。
 */
public class TrafficUsageInfo {

    //	0-正常
    public static final int FLOW_NOMAL = 0;

    //1-流量预警
    public static final int FLOW_WARNING = 1;

    //2-流量超出
    public static final int FLOW_OVER = 2;

    private long flowSize;
    private long totalSize;
    private List<PackageTrafficInfo> packages;
    /**
     * Defaults to 0, which equals FLOW_NOMAL, so an object whose status was never set reads as
     * normal rather than as warning or over.
     */
    private int flowStatus;


    public long getFlowSize() {
        return flowSize;
    }

    public void setFlowSize(long flowSize) {
        this.flowSize = flowSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public List<PackageTrafficInfo> getPackages() {
        return packages;
    }

    public void setPackages(List<PackageTrafficInfo> packages) {
        this.packages = packages;
    }

    public int getFlowStatus() {
        return flowStatus;
    }

    public void setFlowStatus(int flowStatus) {
        this.flowStatus = flowStatus;
    }


}
