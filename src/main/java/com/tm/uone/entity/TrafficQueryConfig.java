/*
 * Plain bean for a traffic query: a query code and send number, a query type, a display flag and a
 * tips string, each with a getter and setter and no validation.
 */
package com.tm.uone.entity;

/**
 * @desc: 流量查询配置
 */
public class TrafficQueryConfig {

    /**
     * String fields stay null until set, and the int fields default to 0.
     */
    private String queryCode;
    private String sendNumber;
    private int queryType;
    /**
     * 是否显示查询结果
     */
    private int display;
    private String tips;

    public String getQueryCode() {
        return queryCode;
    }

    public void setQueryCode(String queryCode) {
        this.queryCode = queryCode;
    }

    public String getSendNumber() {
        return sendNumber;
    }

    public void setSendNumber(String sendNumber) {
        this.sendNumber = sendNumber;
    }

    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
