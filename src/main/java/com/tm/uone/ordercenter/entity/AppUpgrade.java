/*
 * Holds one app upgrade description: package name, version name and number, size, download URL,
 * reminder settings, stub title and content with their alignments, and a forced-upgrade flag.
 * Fields are read and written only through plain getters and setters that do no checks, so any int
 * is accepted for the coded fields. The public int constants name the coded values those fields
 * can hold.
 */
package com.tm.uone.ordercenter.entity;

/**
 * App升级实体信息。
 */
public class AppUpgrade {

    /**
     * Values 0 and 1, the same pair the forcedUpdate field comment uses, where 1 marks a forced
     * upgrade.
     */
    public static final int COMMON_UPDATE = 0;
    public static final int FORCE_UPDATE = 1;


    /**
     * Reminder codes 0 to 3. The value 0 matches the no-reminder case in the remindStrategy
     * comment, and an int field left unset also reads 0, so a fresh object means no reminders.
     */
    public static final int REMIND_NONE = 0;
    //有新版本每次登陆仅提醒一次
    public static final int REMIND_ONE = 1;
    //有新版本每次登陆均提醒
    public static final int REMIND_EVERYTIME = 2;
    //有新版本超过指定时间提醒
    public static final int REMIND_OVERTIME = 3;

    //包名
    private String packageName;
    //版本名称
    private String version;
    //版本号
    private int smallVersion;
    //文件大小
    private Long size;
    //App下载地址
    private String packageUrl;
    //	提醒方式：默认为 0
    private int remindAgain;
    //提醒策略：0-当前有新版本都不提醒
    private int remindStrategy;
    //提醒次数，多次用逗号隔开
    private String remindTimes;
    //存根抬头
    private String copiesTitle;
    //存根抬头对齐方式：0-左对齐,1-居中
    private int copiesTitleAlign;
    //存根抬头内容
    private String copiesContent;
    //存根抬头内容对齐方式：0-左对齐,1-居中
    private int copiesContentAlign;
    //是否是强制升级：1-显示强制升级的版本
    private int forcedUpdate;

    /**
     * Alignment codes for copiesTitleAlign and copiesContentAlign, matching their comments: 0 is
     * left and 1 is centered. Both fields default to 0, which is left.
     */
    public static final int ALGIN_LEFT = 0;
    public static final int ALGIN_CENTER = 1;
    /**
     * The value 1 is also used by FORCE_UPDATE, REMIND_ONE and ALGIN_CENTER, so a bare 1 only has
     * meaning next to the field it came from.
     */
    public static final int IS_NO_REMIND = 1;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getSmallVersion() {
        return smallVersion;
    }

    public void setSmallVersion(int smallVersion) {
        this.smallVersion = smallVersion;
    }

    /**
     * Size is a boxed Long, so it stays null when never set, unlike the int fields, which default
     * to 0. Unboxing a null into long throws NullPointerException.
     */
    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public int getRemindAgain() {
        return remindAgain;
    }

    public void setRemindAgain(int remindAgain) {
        this.remindAgain = remindAgain;
    }

    public int getRemindStrategy() {
        return remindStrategy;
    }

    public void setRemindStrategy(int remindStrategy) {
        this.remindStrategy = remindStrategy;
    }

    /**
     * Returns the raw comma-separated string, for example "1,3". Nothing here splits or validates
     * it.
     */
    public String getRemindTimes() {
        return remindTimes;
    }

    public void setRemindTimes(String remindTimes) {
        this.remindTimes = remindTimes;
    }

    public String getCopiesTitle() {
        return copiesTitle;
    }

    public void setCopiesTitle(String copiesTitle) {
        this.copiesTitle = copiesTitle;
    }

    public int getCopiesTitleAlign() {
        return copiesTitleAlign;
    }

    public void setCopiesTitleAlign(int copiesTitleAlign) {
        this.copiesTitleAlign = copiesTitleAlign;
    }

    public String getCopiesContent() {
        return copiesContent;
    }

    public void setCopiesContent(String copiesContent) {
        this.copiesContent = copiesContent;
    }

    public int getCopiesContentAlign() {
        return copiesContentAlign;
    }

    public void setCopiesContentAlign(int copiesContentAlign) {
        this.copiesContentAlign = copiesContentAlign;
    }

    public int getForcedUpdate() {
        return forcedUpdate;
    }

    public void setForcedUpdate(int forcedUpdate) {
        this.forcedUpdate = forcedUpdate;
    }


}
