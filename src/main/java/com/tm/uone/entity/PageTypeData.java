package com.tm.uone.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A channel category of the discovery page; defaultType 1 marks the default category.
 */
public class PageTypeData implements Serializable {
    private int defaultType;
    private String name;
    private String code;
    private List<WebDiscoverypage> discoverUrlPages;

    public int getDefaultType() {
        return defaultType;
    }

    public void setDefaultType(int defaultType) {
        this.defaultType = defaultType;
    }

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

    public List<WebDiscoverypage> getDiscoverUrlPages() {
        return discoverUrlPages;
    }

    public void setDiscoverUrlPages(List<WebDiscoverypage> discoverUrlPages) {
        this.discoverUrlPages = discoverUrlPages;
    }
}
