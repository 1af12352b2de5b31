package com.f.a.a.b.result;

/**
 * One event of the flow log; FlowLogSender sends each field under its name.
 */
public class LogEvent {
    public String openType;
    public String isFirst;
    public String pushId;
    public String visitType;
    public String buttonClick;
    public String name;
    public String clickEvent;
    public String mainType;
    public String loadingType;
    public String isFreePackage;
    public String isSuccess;
    public String isAutoLogin;
    public String isAutoGet;
    public String ext1;
    public String ext2;
    public String ext3;
    public String ext4;
    public String ext5;
    public String ext6;
    public String ext7;
    public String ext8;
    public String isCache;

    public String getOpenType() {
        return openType;
    }

    public String getIsFirst() {
        return isFirst;
    }

    public String getPushId() {
        return pushId;
    }

    public String getVisitType() {
        return visitType;
    }

    public String getButtonClick() {
        return buttonClick;
    }

    public String getName() {
        return name;
    }

    public String getClickEvent() {
        return clickEvent;
    }

    public String getMainType() {
        return mainType;
    }

    public String getLoadingType() {
        return loadingType;
    }

    public String getIsFreePackage() {
        return isFreePackage;
    }

    public String getIsSuccess() {
        return isSuccess;
    }

    public String getIsAutoLogin() {
        return isAutoLogin;
    }

    public String getIsAutoGet() {
        return isAutoGet;
    }

    public String getExt1() {
        return ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public String getExt4() {
        return ext4;
    }

    public String getExt5() {
        return ext5;
    }

    public String getExt6() {
        return ext6;
    }

    public String getExt7() {
        return ext7;
    }

    public String getExt8() {
        return ext8;
    }

    public String getIsCache() {
        return isCache;
    }
}
