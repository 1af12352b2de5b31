/*
 * Holds a heartbeat interval and an on/off flag as ints, both 0 until set; the class interprets
 * neither.
 */
package com.tm.uone.entity;

public class HeartConfig {
    private int heartTime;

    private int heartFlag;

    public int getHeartTime() {
        return heartTime;
    }

    public void setHeartTime(int heartTime) {
        this.heartTime = heartTime;
    }

    public int getHeartFlag() {
        return heartFlag;
    }

    public void setHeartFlag(int heartFlag) {
        this.heartFlag = heartFlag;
    }
}
