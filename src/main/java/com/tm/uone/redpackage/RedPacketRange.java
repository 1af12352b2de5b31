/*
 * Plain holder for the minimum and maximum amounts of a red-packet range; both are boxed and null
 * until set, and nothing checks their order.
 */
package com.tm.uone.redpackage;

public class RedPacketRange {
    /**
     * 最小金额
     */
    private Float minAmount;
    /**
     * 最大金额
     */
    private Float maxAmount;

    public Float getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(Float minAmount) {
        this.minAmount = minAmount;
    }

    public Float getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(Float maxAmount) {
        this.maxAmount = maxAmount;
    }
}
