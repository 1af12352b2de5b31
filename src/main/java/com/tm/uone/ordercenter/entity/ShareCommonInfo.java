/*
 * Holds the exchanged and pending totals as boxed Float values, so each is null when unset, and
 * unboxing a null into float throws NullPointerException.
 */
package com.tm.uone.ordercenter.entity;

/**
 * 会员总金额Bean。
 */
public class ShareCommonInfo {

    /**
     * 已兑换总金额。
     */
    private Float exchanged;
    /**
     * 待兑换总金额。
     */
    private Float unexchanged;

    public Float getExchanged() {
        return exchanged;
    }

    public void setExchanged(Float exchanged) {
        this.exchanged = exchanged;
    }

    public Float getUnexchanged() {
        return unexchanged;
    }

    public void setUnexchanged(Float unexchanged) {
        this.unexchanged = unexchanged;
    }
}
