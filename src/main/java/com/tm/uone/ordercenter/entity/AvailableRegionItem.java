package com.tm.uone.ordercenter.entity;

import java.util.List;

/**
 * The region codes where one carrier offers the service.
 */
public class AvailableRegionItem {
    private String ISPKey;
    private List<String> availableRegions;

    public String getISPKey() {
        return ISPKey;
    }

    public void setISPKey(String ISPKey) {
        this.ISPKey = ISPKey;
    }

    public List<String> getAvailableRegions() {
        return availableRegions;
    }

    public void setAvailableRegions(List<String> availableRegions) {
        this.availableRegions = availableRegions;
    }
}
