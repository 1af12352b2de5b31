/*
 * Wraps a single TwinkleAd so it can be carried as one nested value.
 */
package com.tm.uone.entity;

public class Adcontent {

    private TwinkleAd twinkleAd;

    public TwinkleAd getTwinkleAd() {
        return twinkleAd;
    }

    public void setTwinkleAd(TwinkleAd twinkleAd) {
        this.twinkleAd = twinkleAd;
    }
}
