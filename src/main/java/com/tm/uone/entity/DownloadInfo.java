/*
 * Describes one download entry: a category code, its LoadInfo and a title.
 */
package com.tm.uone.entity;

import com.tm.uone.download.LoadInfo;

public class DownloadInfo {
    /**
     * The category codes run from 0 to 6, and the type field holds one of them.
     */
    public static final int TYPE_DOC = 0;
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_MUSIC = 2;
    public static final int TYPE_ZIP = 3;
    public static final int TYPE_APK = 4;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_OTHER = 6;

    /**
     * Defaults to 0, which equals TYPE_DOC, so an entry whose type was never set reads as a
     * document.
     */
    private int type;
    private LoadInfo loadInfo;
    private String title;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public LoadInfo getLoadInfo() {
        return loadInfo;
    }

    public void setLoadInfo(LoadInfo loadInfo) {
        this.loadInfo = loadInfo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
