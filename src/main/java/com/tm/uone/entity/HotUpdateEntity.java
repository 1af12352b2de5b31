package com.tm.uone.entity;

/**
 * A hot-update patch: where to fetch it, the file name to save it under, its md5 and its size in bytes.
 */
public class HotUpdateEntity {
    private String url;
    private String fileName;
    private String md5;
    private long size;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
