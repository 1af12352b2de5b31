/*
 * Holds one download task's id, package name, URL, status code and file path, and packs them into
 * a Parcel so the task can travel inside an Intent to the download service. writeToParcel and the
 * CREATOR's readFromParcel must handle the five fields in the same order and with the same types.
 */
package com.tm.uone.ordercenter.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadTaskInfo implements Parcelable {

    private int taskId;
    private String packageName;
    private String url;
    private int status;
    private String filePath;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(taskId);
        out.writeString(packageName);
        out.writeString(url);
        out.writeInt(status);
        out.writeString(filePath);
    }

    public static final Parcelable.Creator<DownloadTaskInfo> CREATOR = new Parcelable.Creator() {

        @Override
        public DownloadTaskInfo createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public DownloadTaskInfo[] newArray(int size) {
            return createArray(size);
        }

        // Assigns the private fields directly, which the nested creator is allowed to do, so no
        // setters run.
        public DownloadTaskInfo readFromParcel(Parcel in) {
            DownloadTaskInfo taskInfo = new DownloadTaskInfo();
            taskInfo.taskId = in.readInt();
            taskInfo.packageName = in.readString();
            taskInfo.url = in.readString();
            taskInfo.status = in.readInt();
            taskInfo.filePath = in.readString();
            return taskInfo;
        }

        public DownloadTaskInfo[] createArray(int size) {
            // The elements start as null.
            return new DownloadTaskInfo[size];
        }
    };
}
