package com.tm.uone.ordercenter.entity;

/**
 * A banner image of the order page.
 */
public class PackageBannerInfo {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
