/*
 * Describes one orderable package: its id, display name, image URL, included apps, promotion lines
 * and several int status flags. The class has only plain accessors. The list getters return the
 * stored list itself, so changes a caller makes alter this object, and a list that was never set
 * stays null.
 */
package com.tm.uone.ordercenter.entity;

import java.util.List;

/**
 * 订购包信息
 */
public class OrderPackage {

    //包id，即key
    private String packageId;
    //描述图片地址
    private String descImgUrl;
    //是否无限流量
    private int isNoLimitFlow;
    //包含的应用
    private List<AppInfo> apps;
    //促销文本，说明
    private List<String> promotionList;
    //	流量变化属性（流量包使用）
    private int appChangeStatus;
    //流量剩余展示(流量包使用)
    private int surplusTrafficShow;
    //包显示名
    private String packageName;
    //套包升级订购状态 0-不支持，1-支持
    private int subscribeUpgradeState;

    /**
     * packageId serves as the package key, per its field comment. Nothing here checks that it is
     * non-null or unique.
     */
    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    public List<String> getPromotionList() {
        return promotionList;
    }

    public void setPromotionList(List<String> promotionList) {
        this.promotionList = promotionList;
    }

    public int getAppChangeStatus() {
        return appChangeStatus;
    }

    public void setAppChangeStatus(int appChangeStatus) {
        this.appChangeStatus = appChangeStatus;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDescImgUrl() {
        return descImgUrl;
    }

    public void setDescImgUrl(String descImgUrl) {
        this.descImgUrl = descImgUrl;
    }

    public int getSurplusTrafficShow() {
        return surplusTrafficShow;
    }

    public void setSurplusTrafficShow(int surplusTrafficShow) {
        this.surplusTrafficShow = surplusTrafficShow;
    }

    /**
     * 0 means upgrade ordering is not supported and 1 means it is. An int left unset reads 0, so
     * by default upgrade ordering is not supported.
     */
    public int getSubscribeUpgradeState() {
        return subscribeUpgradeState;
    }

    public void setSubscribeUpgradeState(int subscribeUpgradeState) {
        this.subscribeUpgradeState = subscribeUpgradeState;
    }

    /**
     * Kept as an int rather than a boolean, so whatever number is set here comes back unchanged.
     */
    public int getIsNoLimitFlow() {
        return isNoLimitFlow;
    }

    public void setIsNoLimitFlow(int isNoLimitFlow) {
        this.isNoLimitFlow = isNoLimitFlow;
    }
}
