/*
 * Container for homepage data: four HomepageCategory slots and a list of HomepageList entries,
 * each read and written through plain getter/setter pairs that store and return the reference as
 * given, with no validation.
 */
package com.tm.uone.entity;

import java.util.List;

public class HomepageContent {
    /**
     * Integer codes for the four sections; by value, icon apps (2) come before hot spots (3),
     * though hot spots is declared first.
     */
    public static final int TYPE_BANNER = 0; // 广告
    public static final int TYPE_HOTAPPS = 1; // 推荐应用
    public static final int TYPE_HOTSPOTS = 3; // 热点
    public static final int TYPE_ICONAPPS = 2; // 图标应用
    
    private HomepageCategory banner;
    private HomepageCategory iconApps;
    private HomepageCategory hotApps;
    private HomepageCategory hotSpots;
    
    private List<HomepageList> lists;

    public HomepageCategory getBanner() {
        return banner;
    }

    public void setBanner(HomepageCategory banner) {
        this.banner = banner;
    }

    public HomepageCategory getIconApps() {
        return iconApps;
    }

    public void setIconApps(HomepageCategory iconApps) {
        this.iconApps = iconApps;
    }

    public List<HomepageList> getLists() {
        return lists;
    }

    public void setLists(List<HomepageList> lists) {
        this.lists = lists;
    }

    public HomepageCategory getHotApps() {
        return hotApps;
    }

    public void setHotApps(HomepageCategory hotApps) {
        this.hotApps = hotApps;
    }

    public HomepageCategory getHotSpots() {
        return hotSpots;
    }

    public void setHotSpots(HomepageCategory hotSpots) {
        this.hotSpots = hotSpots;
    }

}
