package com.tm.uone.ordercenter.entity;

import java.io.Serializable;

/**
 * An app of a data package. size is in bytes; systemVersionMatch 0 means it does not run on this
 * system; containPayItem 1 means it sells content.
 */
public class AppInfo implements Serializable {
    private String appId;
    private String title;
    private String appName;
    private String desc;
    private String icon;
    private int iconId;
    private int size;
    private String[] detailIcons;
    private String packageName;
    private String url;
    private int versionCode;
    private String clientVersion;
    private int systemVersionMatch;
    private int containPayItem;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String[] getDetailIcons() {
        return detailIcons;
    }

    public void setDetailIcons(String[] detailIcons) {
        this.detailIcons = detailIcons;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public int getSystemVersionMatch() {
        return systemVersionMatch;
    }

    public void setSystemVersionMatch(int systemVersionMatch) {
        this.systemVersionMatch = systemVersionMatch;
    }

    public int getContainPayItem() {
        return containPayItem;
    }

    public void setContainPayItem(int containPayItem) {
        this.containPayItem = containPayItem;
    }
}
