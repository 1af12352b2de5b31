/*
 * Bundles a set of client configuration: nested AppConfig and HeartConfig, download whitelist,
 * identification and video player settings, plus flags, intervals and resource URLs. It holds no
 * logic, and consumers read each part through getters. The fields hold three kinds of values:
 * primitives default to 0 or false, while nested objects and boxed Integer fields stay null until
 * set.
 */
package com.tm.uone.entity;

public class ConfigCheck {
    /**
     * Null until setAppConfig runs; callers must check it before reading its switches.
     */
    private AppConfig appConfig;
    private HeartConfig heartConfig;

    /**
     * 流量log记录的时间间隔
     */
    private int trafficLogTime;

    /**
     * Read through getHmJsFlag as a plain int that is 0 when unset; the class gives no meaning to
     * any value.
     */
    private int hmJsFlag;

    /**
     * 是否启用本地离线缓存
     */
    private boolean useLocalCache;

    /**
     * Stored as one raw string; the class does not split it into individual file entries.
     */
    private String cachedFiles;

    /**
     * 发现图片资源
     */
    private String discoveryImgUrl;

    /**
     * 是否使用自定义视频播放器
     */
    private int useCustomPlayer;

    /**
     * useCustomPlayer is an int flag rather than a boolean, so it can carry values other than 0
     * and 1.
     */
    public int getUseCustomPlayer() {
        return useCustomPlayer;
    }

    public void setUseCustomPlayer(int useCustomPlayer) {
        this.useCustomPlayer = useCustomPlayer;
    }

    /**
     * 视频截流指向
     */
    private String videoHijackUrl;

    /**
     * logo icon 资源
     */
    private String logoUrl;
    /**
     * 下载白名单设置
     */
    private DownloadWhiteListConfig downloadWhiteListConfig;

    /**
     * 身份证及手机充值开关
     */
    private IdentificationConfig identificationConfig;

    /**
     * 视频播放器配置
     */
    private VideoPlayerConfig videoPlayerConfig;

    /**
     * 意见反馈图片地址
     */
    private String feedbackImgUrl;

    /**
     * 当前消息数量
     */
    private Integer messageNumber;

    /**
     * 网页缓存开关
     */
    private Integer pageCache;

    /**
     * 广告过滤开关
     */
    private Integer adBlock;

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public HeartConfig getHeartConfig() {
        return heartConfig;
    }

    public void setHeartConfig(HeartConfig heartConfig) {
        this.heartConfig = heartConfig;
    }

    public int getTrafficLogTime() {
        return trafficLogTime;
    }

    public void setTrafficLogTime(int trafficLogTime) {
        this.trafficLogTime = trafficLogTime;
    }

    public int getHmJsFlag() {
        return hmJsFlag;
    }

    public void setHmJsFlag(int hmJsFlag) {
        this.hmJsFlag = hmJsFlag;
    }

    /**
     * Reads false until set, so local caching is off by default.
     */
    public boolean isUseLocalCache() {
        return useLocalCache;
    }

    public void setUseLocalCache(boolean useLocalCache) {
        this.useLocalCache = useLocalCache;
    }

    public String getCachedFiles() {
        return cachedFiles;
    }

    public void setCachedFiles(String cachedFiles) {
        this.cachedFiles = cachedFiles;
    }

    public String getDiscoveryImgUrl() {
        return discoveryImgUrl;
    }

    public void setDiscoveryImgUrl(String discoveryImgUrl) {
        this.discoveryImgUrl = discoveryImgUrl;
    }

    public String getVideoHijackUrl() {
        return videoHijackUrl;
    }

    public void setVideoHijackUrl(String videoHijackUrl) {
        this.videoHijackUrl = videoHijackUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * The download whitelist, identification and video player configs are nested objects that read
     * null until their setters run.
     */
    public DownloadWhiteListConfig getDownloadWhiteListConfig() {
        return downloadWhiteListConfig;
    }

    public void setDownloadWhiteListConfig(DownloadWhiteListConfig downloadWhiteListConfig) {
        this.downloadWhiteListConfig = downloadWhiteListConfig;
    }

    public IdentificationConfig getIdentificationConfig() {
        return identificationConfig;
    }

    public void setIdentificationConfig(IdentificationConfig identificationConfig) {
        this.identificationConfig = identificationConfig;
    }

    public VideoPlayerConfig getVideoPlayerConfig() {
        return videoPlayerConfig;
    }

    public void setVideoPlayerConfig(VideoPlayerConfig videoPlayerConfig) {
        this.videoPlayerConfig = videoPlayerConfig;
    }

    public String getFeedbackImgUrl() {
        return feedbackImgUrl;
    }

    public void setFeedbackImgUrl(String feedbackImgUrl) {
        this.feedbackImgUrl = feedbackImgUrl;
    }

    /**
     * messageNumber, pageCache and adBlock are boxed Integers. They read null when unset, and
     * assigning that result to an int throws NullPointerException.
     */
    public Integer getMessageNumber() {
        return messageNumber;
    }

    public void setMessageNumber(Integer messageNumber) {
        this.messageNumber = messageNumber;
    }

    public Integer getPageCache() {
        return pageCache;
    }

    public void setPageCache(Integer pageCache) {
        this.pageCache = pageCache;
    }

    public Integer getAdBlock() {
        return adBlock;
    }

    /**
     * Accepts null, which returns the ad-block setting to its unset state.
     */
    public void setAdBlock(Integer adBlock) {
        this.adBlock = adBlock;
    }
}
