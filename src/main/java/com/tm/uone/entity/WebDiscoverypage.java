package com.tm.uone.entity;

import java.io.Serializable;

/**
 * A web channel of the discovery page; isDefault 1 marks a channel the user has by default.
 */
public class WebDiscoverypage implements Serializable {
    private String name;
    private String code;
    private String url;
    private int isDefault;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
