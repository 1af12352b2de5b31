/*
 * Holds one launch splash ad as delivered: its id, image and target URLs, display time,
 * display-type settings, skip switch and two display strategies, one for logged-in and one for
 * anonymous users. The accessors store values as given, and the static checkData decides whether
 * an ad meets the minimum checks.
 */
package com.tm.uone.entity;

import android.text.TextUtils;

/**
 * 开机广告实体类
 *
 */
public class TwinkleAd {
	/**String 广告标识*/
	private String twinkleAd;
	/**Long 闪屏广告id*/
	private Long adId;
	/**string 广告素材*/
	private String adImgUrl;
	/**String 广告播放地址*/
	private String adTargetUrl;
	/**long 广告播放时长*/
	private Long adTime;
	/**int 广告投放策略*/
	private int displayType;
	/**String 广告投放策略值*/
	private String displayTypeValue; 
	/**广告跳过开关*/
    private int skipBtnDisabled;
    /** 已登陆用户的广告播放策略*/
    private DisplayStrategy enterUserStrategy;
    /**未登陆用户的播放广告策略*/
    private DisplayStrategy notEnterUserStrategy;
    
	public static final int SKIPABLE = 0; // 广告可跳过
	
	public String getTwinkleAd() {
		return twinkleAd;
	}
	public void setTwinkleAd(String twinkleAd) {
		this.twinkleAd = twinkleAd;
	}
	public String getAdImgUrl() {
		return adImgUrl;
	}
	public void setAdImgUrl(String adImgUrl) {
		this.adImgUrl = adImgUrl;
	}
	public String getAdTargetUrl() {
		return adTargetUrl;
	}
	public void setAdTargetUrl(String adTargetUrl) {
		this.adTargetUrl = adTargetUrl;
	}
	/**
	 * adTime is a boxed Long, so it can be null; checkData treats null the same as a non-positive
	 * time.
	 */
	public Long getAdTime() {
		return adTime;
	}
	public void setAdTime(Long adTime) {
		this.adTime = adTime;
	}
	public int getSkipBtnDisabled() {
		return skipBtnDisabled;
	}
	public void setSkipBtnDisabled(int skipBtnDisabled) {
		this.skipBtnDisabled = skipBtnDisabled;
	}
	public int getDisplayType() {
		return displayType;
	}
	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}
	public String getDisplayTypeValue() {
		return displayTypeValue;
	}
	public void setDisplayTypeValue(String displayTypeValue) {
		this.displayTypeValue = displayTypeValue;
	}
	public Long getAdId() {
		return adId;
	}
	public void setAdId(Long adId) {
		this.adId = adId;
	}
	public DisplayStrategy getEnterUserStrategy() {
		return enterUserStrategy;
	}
	public void setEnterUserStrategy(DisplayStrategy enterUserStrategy) {
		this.enterUserStrategy = enterUserStrategy;
	}
	public DisplayStrategy getNotEnterUserStrategy() {
		return notEnterUserStrategy;
	}
	public void setNotEnterUserStrategy(DisplayStrategy notEnterUserStrategy) {
		this.notEnterUserStrategy = notEnterUserStrategy;
	}
	
	/**
	 * Accepts an ad only when it is non-null, has a positive adTime and has a non-empty image URL.
	 * The null check on adTime comes first because the next comparison unboxes it and would throw
	 * on null. For example, adTime 3 with any non-empty image URL passes and adTime 0 fails, while
	 * the target URL, id and strategies are never checked.
	 */
	public static boolean checkData(TwinkleAd twinkleAd) {
		if (twinkleAd == null
				|| twinkleAd.getAdTime() == null
				|| twinkleAd.getAdTime() <= 0
				|| TextUtils.isEmpty(twinkleAd.getAdImgUrl())) {
			return false;
		}

		return true;
	}
}
