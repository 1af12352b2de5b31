/*
 * A Serializable record of one download, passed to tasks and saved through DownloadDatabase. It
 * holds the source URL, local path, size, progress and state, plus, for m3u8 downloads, a title,
 * completion time, playback position and index file URL. M3u8DownloadTask sets fileSize and
 * complete to the same summed value when a playlist finishes.
 */
package com.tm.uone.download;

import java.io.Serializable;

public class LoadInfo implements Serializable {
    private String packageName; //包名
    /**
     * Public, and also reachable through getFileSize/setFileSize; as an int it can hold values
     * only up to Integer.MAX_VALUE (2,147,483,647).
     */
    public int fileSize;//文件大小
    private int complete;//下载完成度
    private String url;//下载地址
    private int state;//下载状态
    private String localFile; //本地保存路径
    private int type;

    private String title;
    private String completeTime;
    private int position;       //上次的播放记录
    private String indexFileUrl;    //下载的m3u8文件的url

    /**
     * Leaves type and position at 0, and title, completeTime and indexFileUrl at null.
     */
    public LoadInfo(int fileSize, int complete, int state, String localFile,
                    String url, String packageName) {
        super();
        this.fileSize = fileSize;
        this.complete = complete;
        this.url = url;
        this.state = state;
        this.localFile = localFile;
        this.packageName = packageName;
    }

    /**
     * Every field starts at its Java default: 0 for ints, null for strings.
     */
    public LoadInfo() {
        super();
    }


    /**
     * The argument order differs from the field order: url comes after localFile, and packageName
     * comes before type.
     */
    public LoadInfo(int fileSize, int complete, int state, String localFile, String url, String packageName, int type, String title, String completeTime,
                    int position, String indexFileUrl) {
        super();
        this.fileSize = fileSize;
        this.complete = complete;
        this.url = url;
        this.state = state;
        this.localFile = localFile;
        this.packageName = packageName;

        this.type = type;
        this.title = title;
        this.completeTime = completeTime;

        this.position = position;
        this.indexFileUrl = indexFileUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getIndexFileUrl() {
        return indexFileUrl;
    }

    public void setIndexFileUrl(String indexFileUrl) {
        this.indexFileUrl = indexFileUrl;
    }

    /**
     * Lists every field for logging; null strings print as "null".
     */
    @Override
    public String toString() {
        return "LoadInfo [packageName = " + packageName + " fileSize=" + fileSize
                + ", complete=" + complete + ", url=" + url + ", state = "
                + state + ", localFile = " + localFile + ", title = " + title
                + ", type = " + type + ", completeTime = " + completeTime + ", position = " + position + ", indexFileUrl = " + indexFileUrl + "]";
    }

}
