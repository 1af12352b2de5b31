/*
 * Stores three app-wide switches as int codes. The class checks no ranges, so any integer passes
 * through.
 */
package com.tm.uone.entity;

public class AppConfig {
    /**
     * 地址栏的开关
     */
    private int urlAddressBar;

    /**
     * apk 下载的时候弹框方式
     */
    private int apkPopupMode;

    /**
     * 个人中心开关
     */
    private int userCenterMode;

    /**
     * Each int field reads 0 until its setter runs, so an unset switch also reports 0.
     */
    public int getUrlAddressBar() {
        return urlAddressBar;
    }

    public void setUrlAddressBar(int urlAddressBar) {
        this.urlAddressBar = urlAddressBar;
    }

    public int getApkPopupMode() {
        return apkPopupMode;
    }

    public void setApkPopupMode(int apkPopupMode) {
        this.apkPopupMode = apkPopupMode;
    }

    public int getUserCenterMode() {
        return userCenterMode;
    }

    public void setUserCenterMode(int userCenterMode) {
        this.userCenterMode = userCenterMode;
    }
}
