/*
 * Holds one carrier promotion: image, text, jump action and URL, plus rules for when it pops up.
 * Those rules cover a delay, daily times and separate display strategies for users who have and
 * have not entered. It only stores values; whatever schedules or shows the promotion reads them
 * through the getters.
 */
package com.tm.uone.entity;

public class CarrierInfo {

    //背景图
    private String img;

    //描述
    private String context;

    //跳转类型
    private int jumpAction;

    //跳转链接
    private String jumpUrl;

    //展现控制类型
    private int popStrategy;

    //每天的几点展现
    private String popTimes;

    private String popWinLink;

    //间隔几秒后显示运营商配置信息
    private int popInterval;

    private String btnIcon;

    public String getBtnIcon() {
        return btnIcon;
    }

    public void setBtnIcon(String btnIcon) {
        this.btnIcon = btnIcon;
    }

    /**
     * The getters for the two strategy fields sit above their declarations; Java allows fields
     * anywhere in the class body, so this order has no effect.
     */
    public DisplayStrategy getNotEnterUserStrategy() {
        return notEnterUserStrategy;
    }

    public void setNotEnterUserStrategy(DisplayStrategy notEnterUserStrategy) {
        this.notEnterUserStrategy = notEnterUserStrategy;
    }

    public DisplayStrategy getEnterUserStrategy() {
        return enterUserStrategy;
    }

    public void setEnterUserStrategy(DisplayStrategy enterUserStrategy) {
        this.enterUserStrategy = enterUserStrategy;
    }

    /**
     * 非进入用户
     */
    private DisplayStrategy notEnterUserStrategy;

    /**
     * 进入用户
     */
    private DisplayStrategy enterUserStrategy;

    //运营商配置信息发布策略的标识
    private Long adId;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    /**
     * jumpAction, popStrategy and popInterval are primitive ints, so an unset value reads 0 rather
     * than null.
     */
    public int getJumpAction() {
        return jumpAction;
    }

    public void setJumpAction(int jumpAction) {
        this.jumpAction = jumpAction;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getPopStrategy() {
        return popStrategy;
    }

    public void setPopStrategy(int popStrategy) {
        this.popStrategy = popStrategy;
    }

    public String getPopTimes() {
        return popTimes;
    }

    /**
     * popTimes is kept as one raw string; nothing here parses it into separate times.
     */
    public void setPopTimes(String popTimes) {
        this.popTimes = popTimes;
    }

    public String getPopWinLink() {
        return popWinLink;
    }

    public void setPopWinLink(String popWinLink) {
        this.popWinLink = popWinLink;
    }

    public int getPopInterval() {
        return popInterval;
    }

    public void setPopInterval(int popInterval) {
        this.popInterval = popInterval;
    }

    /**
     * adId is a boxed Long, so it reads null until set, and callers must check it before unboxing
     * to long.
     */
    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }
}
