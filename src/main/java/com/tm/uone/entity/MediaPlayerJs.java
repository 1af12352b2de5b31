/*
 * Holds two strings, replaceVideo and playNext, with plain accessors; both stay null until set.
 */
package com.tm.uone.entity;

public class MediaPlayerJs {
    private String replaceVideo;
    private String playNext;

    public String getReplaceVideo() {
        return replaceVideo;
    }

    public void setReplaceVideo(String replaceVideo) {
        this.replaceVideo = replaceVideo;
    }

    public String getPlayNext() {
        return playNext;
    }

    public void setPlayNext(String playNext) {
        this.playNext = playNext;
    }

}
