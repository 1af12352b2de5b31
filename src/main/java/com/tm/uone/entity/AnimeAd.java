package com.tm.uone.entity;

/**
 * The animated pop-up ad: its image, the page a tap opens, how long and how fast it plays, and when
 * it shows to users who took part before and to those who did not.
 */
public class AnimeAd {
    private String imgUrl;
    private String targetUrl;
    private double displayTime;
    private double displaySpeed;
    private DisplayStrategy enterUserStrategy;
    private DisplayStrategy notEnterUserStrategy;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public double getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(double displayTime) {
        this.displayTime = displayTime;
    }

    public double getDisplaySpeed() {
        return displaySpeed;
    }

    public void setDisplaySpeed(double displaySpeed) {
        this.displaySpeed = displaySpeed;
    }

    public DisplayStrategy getEnterUserStrategy() {
        return enterUserStrategy;
    }

    public void setEnterUserStrategy(DisplayStrategy enterUserStrategy) {
        this.enterUserStrategy = enterUserStrategy;
    }

    public DisplayStrategy getNotEnterUserStrategy() {
        return notEnterUserStrategy;
    }

    public void setNotEnterUserStrategy(DisplayStrategy notEnterUserStrategy) {
        this.notEnterUserStrategy = notEnterUserStrategy;
    }

    /**
     * An ad can be shown when it has an image and both strategies.
     */
    public static boolean checkData(AnimeAd ad) {
        return ad != null && !android.text.TextUtils.isEmpty(ad.getImgUrl())
                && ad.getEnterUserStrategy() != null && ad.getNotEnterUserStrategy() != null;
    }
}
