package com.tm.uone.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the id, URL, file name, state and type code of a download task and passes them through a
 * Parcel. writeToParcel and the creator's readFromParcel must use the same field order: int,
 * String, String, int, String. Any field that is added must be written and read at the same
 * position in both, or every later field is read into the wrong member.
 */
public class DownloadTaskInfo implements Parcelable {
    /**任务id*/
    private int taskId;
    /**下载链接*/
    private String url;
    /**文件名称*/
    private String fileName;
    /**下载状态*/
    private int state;

    private String typeCode;


    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only primitives and strings, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeInt(taskId);
        out.writeString(url);
        out.writeString(fileName);
        out.writeInt(state);
        out.writeString(typeCode);
    }

    /**
     * The raw Creator is typed by the field declaration. createFromParcel and newArray delegate to
     * the two helper methods defined inside it.
     */
    public static final Parcelable.Creator<DownloadTaskInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public DownloadTaskInfo createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public DownloadTaskInfo[] newArray(int size) {
            return newTaskArray(size);
        }

        public DownloadTaskInfo readFromParcel(Parcel in) {
            // Assigns the private fields directly; this works because the anonymous class is
            // nested in DownloadTaskInfo.
            DownloadTaskInfo taskInfo = new DownloadTaskInfo();
            taskInfo.taskId = in.readInt();
            taskInfo.url = in.readString();
            taskInfo.fileName = in.readString();
            taskInfo.state = in.readInt();
            taskInfo.typeCode = in.readString();
            return taskInfo;
        }

        public DownloadTaskInfo[] newTaskArray(int size) {
            return new DownloadTaskInfo[size];
        }
    };

}
