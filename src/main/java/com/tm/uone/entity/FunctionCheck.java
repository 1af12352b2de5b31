/*
 * Collects feature switches as plain fields: background audio, WebView and image cache clearing,
 * history removal under low memory, a download-type pattern string and a log record count. The
 * boolean switches read false until set, so each of those features is off by default, and
 * logRecordNum reads 0.
 */
package com.tm.uone.entity;

public class FunctionCheck {
    /**
     * 是否可以播放音频，是否可以后台播放
     */
    private boolean musicContinuousPlay;

    /**
     * WebView本地缓存的清除
     */
    private boolean webviewCacheEnable;

    /**
     * 图片使用缓存的清除
     */
    private boolean imageCacheClearEnable;

    /**
     * 内存不足的时候历史记录有可能被清除
     */
    private boolean lowMemHistoryRemove;

    /**
     * 检测下载出来文本类型不生成
     */
    private String downLoadRegular;

    /**
     * log记录的条数
     */
    private int logRecordNum;

    public boolean isMusicContinuousPlay() {
        return musicContinuousPlay;
    }

    public void setMusicContinuousPlay(boolean musicContinuousPlay) {
        this.musicContinuousPlay = musicContinuousPlay;
    }

    public boolean isWebviewCacheEnable() {
        return webviewCacheEnable;
    }

    public void setWebviewCacheEnable(boolean webviewCacheEnable) {
        this.webviewCacheEnable = webviewCacheEnable;
    }

    public boolean isImageCacheClearEnable() {
        return imageCacheClearEnable;
    }

    public void setImageCacheClearEnable(boolean imageCacheClearEnable) {
        this.imageCacheClearEnable = imageCacheClearEnable;
    }

    public boolean isLowMemHistoryRemove() {
        return lowMemHistoryRemove;
    }

    public void setLowMemHistoryRemove(boolean lowMemHistoryRemove) {
        this.lowMemHistoryRemove = lowMemHistoryRemove;
    }

    /**
     * Returned as the raw string; no regular expression is compiled here, so an invalid pattern
     * only shows up where it is used.
     */
    public String getDownLoadRegular() {
        return downLoadRegular;
    }

    public void setDownLoadRegular(String downLoadRegular) {
        this.downLoadRegular = downLoadRegular;
    }

    /**
     * No lower bound is enforced, so a negative count set here is returned unchanged.
     */
    public int getLogRecordNum() {
        return logRecordNum;
    }

    public void setLogRecordNum(int logRecordNum) {
        this.logRecordNum = logRecordNum;
    }
}
