/*
 * Serializable holder that joins an app's catalog entry, its install data on the device and its
 * download task record (LoadInfo). PackageLoadTask.collectAppInfos builds one per app, and the
 * holders reach the Handler in a Message: usable ones through the message's map, unusable ones
 * through its Bundle. The fields are plain get/set pairs with no checks; ints default to 0 and
 * references to null until set.
 */
package com.tm.uone.ordercenter.download;

import cn.jiajixin.nuwa.Hack;

import com.tm.uone.download.LoadInfo;

import java.io.Serializable;

public class AppLoadInfo implements Serializable {
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO  = 2;
    public static final int STATE_THREE  = 3;
    public static final int STATE_FOUR  = 4;
    /**
     * Task record that collectAppInfos either takes from the download database map or creates new.
     * Its state may be rewritten there, for example forced to 10.
     */
    private LoadInfo downloadInfo;

    private String icon;
    private String title;
    private String appName;
    private String packageName;
    /**
     * Catalog version name of the offered app. Together with versionCode it is compared against
     * installedVersionName and installedVersionCode.
     */
    private String clientVersion;
    /**
     * Copied from the catalog AppInfo. The same catalog size is the first argument when
     * collectAppInfos has to create a new LoadInfo.
     */
    private int size;
    /**
     * Set to "0" with a code of 0 when the package is not installed, so the version comparison
     * still receives values and not null.
     */
    private String installedVersionName;
    private int installedVersionCode;
    private int versionCode;
    /**
     * 0 sends the entry to PackageLoadTask's unusable list; any other value sends it to the
     * package's usable list.
     */
    private int systemVersionMatch;
    /**
     * Set to 1 when the package is installed, systemVersionMatch is non-zero and
     * checkInstallStateWithIcon did not return 1; otherwise it stays 0.
     */
    private int status;
    private int iconId;
    /**
     * Download URL from the catalog. collectAppInfos compares it case-insensitively with the
     * stored task's URL to decide whether to drop that task.
     */
    private String url;
    private int flag;

    private int containPayItem;

    public AppLoadInfo() {
        Class<Hack> hackClass = Hack.class;
    }

    public LoadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(LoadInfo loadInfo) {
        this.downloadInfo = loadInfo;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getInstalledVersionCode() {
        return installedVersionCode;
    }

    public void setInstalledVersionCode(int installedVersionCode) {
        this.installedVersionCode = installedVersionCode;
    }

    public String getInstalledVersionName() {
        return installedVersionName;
    }

    public void setInstalledVersionName(String installedVersionName) {
        this.installedVersionName = installedVersionName;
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

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag=flag;
    }
}
