/*
 * Holds two string-to-string maps, isps and regions, filled from a bundled JSON asset.
 * LinkedHashMap iterates its keys in insertion order.
 */
package com.tm.uone.ordercenter.entity;

import android.content.Context;

import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.JsonUtils;

import java.util.LinkedHashMap;

/**
 * 用户归属地播类
 */
public class AttributionMapping {
    private LinkedHashMap<String, String> isps;
    private LinkedHashMap<String, String> regions;

    public LinkedHashMap<String, String> getIsps() {
        return isps;
    }

    public void setIsps(LinkedHashMap<String, String> isps) {
        this.isps = isps;
    }

    public LinkedHashMap<String, String> getRegions() {
        return regions;
    }

    public void setRegions(LinkedHashMap<String, String> regions) {
        this.regions = regions;
    }

    /**
     * Reads the asset named attribution_mapping as a string on every call, with no caching, and
     * passes it to JsonUtils.parseObject to build a new instance.
     */
    public static AttributionMapping getMappings(Context context) {
        return JsonUtils.parseObject(BrowserUtils.readAssetAsString(
                context, "attribution_mapping"),
                AttributionMapping.class);
    }
}
