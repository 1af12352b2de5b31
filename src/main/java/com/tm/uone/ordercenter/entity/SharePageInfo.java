package com.tm.uone.ordercenter.entity;

/**
 * The recommend-and-reward page: what is shared, the activity page and the reward page.
 */
public class SharePageInfo {
    private String url;
    private String desc;
    private String title;
    private String activityPageUrl;
    private int displayReward;
    private String rewardUrl;
    private boolean noData;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActivityPageUrl() {
        return activityPageUrl;
    }

    public void setActivityPageUrl(String activityPageUrl) {
        this.activityPageUrl = activityPageUrl;
    }

    public int getDisplayReward() {
        return displayReward;
    }

    public void setDisplayReward(int displayReward) {
        this.displayReward = displayReward;
    }

    public String getRewardUrl() {
        return rewardUrl;
    }

    public void setRewardUrl(String rewardUrl) {
        this.rewardUrl = rewardUrl;
    }

    public boolean isNoData() {
        return noData;
    }

    public void setNoData(boolean noData) {
        this.noData = noData;
    }
}
