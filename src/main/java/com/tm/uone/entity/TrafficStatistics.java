/*
 * Carries one traffic sample: a start and end time, downlink, uplink and total traffic, the
 * network type and networking mode, plus separate back-source and SDK-recorded totals. Every field
 * is set and read through plain accessors with no checks. No setter derives one value from
 * another, so totalTraffic is stored as given rather than computed from rxTraffic and txTraffic.
 * LogManager.logTraffic turns one instance into a log line built from the first seven fields,
 * writing txTraffic before rxTraffic.
 */
package com.tm.uone.entity;

public class TrafficStatistics {
	/**开始时间*/
    private long startTime;
    /**结束时间*/
    private long endTime;
    /**下行流量*/
    private long rxTraffic;
    /**上行流量*/
    private long txTraffic;
    /**总流量*/
    private long totalTraffic;
    /**网络类型*/
    private String netType;
    /**网络制式*/
    private String networking;
    
    //回源统计数据
    /**回源下行记录总流量*/
    private long sdkBackSourceRxTraffic;
    /**回源上行记录总流量*/
    private long sdkBackSourceTxTraffic;
    /**回源总流量*/
    private long sdkBackSourceTotalTraffic;
    
    /**运行过程中SDK下行记录总流量*/
    private long sdkRxTraffic;
    /**运行过程中SDK上行记录总流量*/
    private long sdkTxTraffic;
    /**运行过程中SDK总流量*/
    private long sdkTotalTraffic;
    
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public long getRxTraffic() {
		return rxTraffic;
	}
	public void setRxTraffic(long rxTraffic) {
		this.rxTraffic = rxTraffic;
	}
	public long getTxTraffic() {
		return txTraffic;
	}
	public void setTxTraffic(long txTraffic) {
		this.txTraffic = txTraffic;
	}
	public long getTotalTraffic() {
		return totalTraffic;
	}
	public void setTotalTraffic(long totalTraffic) {
		this.totalTraffic = totalTraffic;
	}
	/**
	 * logTraffic appends netType unchecked, so a null here shows up as the text null in the line,
	 * while an empty networking value is replaced by a dash.
	 */
	public String getNetType() {
		return netType;
	}
	public void setNetType(String netType) {
		this.netType = netType;
	}
	public String getNetworking() {
		return networking;
	}
	public void setNetworking(String networking) {
		this.networking = networking;
	}
	/**
	 * The back-source and SDK counters below are separate totals; nothing in these accessors links
	 * them to rxTraffic, txTraffic or totalTraffic.
	 */
	public long getSdkBackSourceRxTraffic() {
		return sdkBackSourceRxTraffic;
	}
	public void setSdkBackSourceRxTraffic(long sdkBackSourceRxTraffic) {
		this.sdkBackSourceRxTraffic = sdkBackSourceRxTraffic;
	}
	public long getSdkBackSourceTxTraffic() {
		return sdkBackSourceTxTraffic;
	}
	public void setSdkBackSourceTxTraffic(long sdkBackSourceTxTraffic) {
		this.sdkBackSourceTxTraffic = sdkBackSourceTxTraffic;
	}
	public long getSdkBackSourceTotalTraffic() {
		return sdkBackSourceTotalTraffic;
	}
	public void setSdkBackSourceTotalTraffic(long sdkBackSourceTotalTraffic) {
		this.sdkBackSourceTotalTraffic = sdkBackSourceTotalTraffic;
	}
	public long getSdkRxTraffic() {
		return sdkRxTraffic;
	}
	public void setSdkRxTraffic(long sdkRxTraffic) {
		this.sdkRxTraffic = sdkRxTraffic;
	}
	public long getSdkTxTraffic() {
		return sdkTxTraffic;
	}
	public void setSdkTxTraffic(long sdkTxTraffic) {
		this.sdkTxTraffic = sdkTxTraffic;
	}
	public long getSdkTotalTraffic() {
		return sdkTotalTraffic;
	}
	public void setSdkTotalTraffic(long sdkTotalTraffic) {
		this.sdkTotalTraffic = sdkTotalTraffic;
	}
    
}
