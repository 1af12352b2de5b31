/*
 * Pairs an int display decision with a string value that qualifies it; CarrierInfo keeps one for
 * entered users and one for users who have not entered.
 */
package com.tm.uone.entity;

public class DisplayStrategy {
    /**
     * 是否展现
     */
    private int displayType;

    private String displayTypeValue;

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public String getDisplayTypeValue() {
        return displayTypeValue;
    }

    public void setDisplayTypeValue(String displayTypeValue) {
        this.displayTypeValue = displayTypeValue;
    }
}
