/*
 * Models one URL entry with title, id, image id, optional bitmap, folder, time and order, and
 * gives it ordering, equality and hashing. Sorting uses the title alone. Equality and hashing use
 * id, image id, bitmap, title and URL, so time, folder and order never affect whether two items
 * match.
 */
package com.tm.uone.entity;

import android.graphics.Bitmap;

public class BaseURLListItem implements Comparable<BaseURLListItem> {

    private String mUrl;
    private String mTitle;
    private int mId = 0;
    private long mTime;
    private String mFolder = "";
    private Bitmap mBitmap = null;
    private int mImageId = 0;
    private int mOrder = 0;

    /**
     * Only this constructor starts url and title as empty strings; the others store whatever is
     * passed, including null.
     */
    public BaseURLListItem() {
        this.mUrl = "";
        this.mTitle = "";
    }

    public BaseURLListItem(int Id, String url, String title) {
        this.mId = Id;
        this.mUrl = url;
        this.mTitle = title;
        this.mBitmap = null;
    }

    public BaseURLListItem(String url, String title) {
        this.mUrl = url;
        this.mTitle = title;
        this.mBitmap = null;
    }

    public BaseURLListItem(String url, String title, int imgId) {
        this.mUrl = url;
        this.mTitle = title;
        this.mBitmap = null;
        this.mImageId = imgId;
    }

    public int getId() {
        return mId;
    }

    public int getImageId() {
        return mImageId;
    }

    public void setID(int id) {
        this.mId = id;
    }

    public void setImageId(int id) {
        this.mImageId = id;
    }

    public void setBitmap(Bitmap bmp) {
        this.mBitmap = bmp;
    }

    public void setFolder(String folder) {
        this.mFolder = folder;
    }

    public void setOrder(int order) {
        this.mOrder = order;
    }

    public int getOrder() {
        return mOrder;
    }

    public String getFolder() {
        return mFolder;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getUrl() {
        return this.mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public String toString() {
        return mTitle;
    }

    @Override
    public int compareTo(BaseURLListItem anotherInstance) {
        return mTitle.compareTo(anotherInstance.mTitle);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because of the getClass test, a subclass instance such as HistoryItem never equals a
        // plain BaseURLListItem, even when every compared field matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaseURLListItem that = (BaseURLListItem)o;
        if (mId != that.mId) {
            return false;
        }
        if (mImageId != that.mImageId) {
            return false;
        }
        if (mBitmap != null ? !mBitmap.equals(that.mBitmap) : that.mBitmap != null) {
            return false;
        }
        // mTitle and mUrl are dereferenced directly, so they must be non-null when equals runs.
        if (!mTitle.equals(that.mTitle)) {
            return false;
        }
        if (!mUrl.equals(that.mUrl)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals compares, multiplying by 31 at each step, so
        // equal items always share a hash.
        int result = mId;
        result = 31 * result + mUrl.hashCode();
        result = 31 * result + mTitle.hashCode();
        result = 31 * result + (mBitmap != null ? mBitmap.hashCode() : 0);
        result = 31 * result + mImageId;
        return result;
    }

}
