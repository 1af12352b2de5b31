package com.tm.uone.entity;

import java.io.Serializable;

/**
 * One entry of the home page: a banner, a site or a function. linkUrl opens in the browser when it is
 * http(s), else through UrlRouter; imgUrl is fetched when it is http(s), else read as an asset path.
 */
public class NewHomePageUnit implements Serializable {
    private String name;
    private String code;
    private String imgUrl;
    private String linkUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
