/*
 * Describes one homepage layout: a layout style and id, a carousel of NewHomePageUnit images,
 * recommended-app records, a list of NewPageModules, footer and add-entry configuration, and two
 * integer flags. Every member is a plain field with a getter and setter and no checks; object
 * fields stay null until set, and primitive fields default to zero.
 */
package com.tm.uone.entity;

import java.util.List;

public class NewHomePageContent {
    /**
     * Start-position codes for the page's parts: banner, then recommendations, then modules, then
     * footer, with values rising 0 to 3 in that order.
     */
    public static final int TYPE_BANNER = 0; // 广告
    public static final int TYPE_RECOMMENDS = 1; // 推荐起始位置
    public static final int TYPE_MODULES = 2; // 模块起始位置
    public static final int TYPE_FOOT = 3; // 底部起始位置

	/**
	 * 首页布局样式类型
	 */
    private int layoutType;

    private int displayDiscover;

    /**
	 * 广告轮播图
	 */
    private List<NewHomePageUnit> carouselImgs;
    
    /**
     * Held as a long, so ids beyond the int range fit; it reads as 0 when never set.
     */
    private long layoutId;

    /**
	 * 首页推荐应用
	 */
    private List<NewHomePageUnitRecord> recommends;

    /**
	 * 模块配置
	 */
    private List<NewPageModules> modules;

    /**
	 * 底部配置信息
	 */
    private NewFootConfig footerConfig;

    private int packageLevel;
    
    /**
	 * 添加入口配置数据
	 */
    private AddEntryConfig addEntryConfig;
    

	public int getLayoutType() {
		return layoutType;
	}

	public void setLayoutType(int layoutType) {
		this.layoutType = layoutType;
	}

	public int getDisplayDiscover() {
		return displayDiscover;
	}

	public void setDisplayDiscover(int displayDiscover) {
		this.displayDiscover = displayDiscover;
	}

	public List<NewHomePageUnit> getCarouselImgs() {
		return carouselImgs;
	}

	public void setCarouselImgs(List<NewHomePageUnit> carouselImgs) {
		this.carouselImgs = carouselImgs;
	}

	public List<NewHomePageUnitRecord> getRecommends() {
		return recommends;
	}

	public void setRecommends(List<NewHomePageUnitRecord> recommends) {
		this.recommends = recommends;
	}
	public List<NewPageModules> getModules() {
		return modules;
	}

	public void setModules(List<NewPageModules> modules) {
		this.modules = modules;
	}
	
	public NewFootConfig getFooterConfig() {
		return footerConfig;
	}

	public void setFooterConfig(NewFootConfig footerConfig) {
		this.footerConfig = footerConfig;
	}

	public int getPackageLevel() {
		return packageLevel;
	}

	public void setPackageLevel(int packageLevel) {
		this.packageLevel = packageLevel;
	}

	public AddEntryConfig getAddEntryConfig() {
		return addEntryConfig;
	}

	public void setAddEntryConfig(AddEntryConfig addEntryConfig) {
		this.addEntryConfig = addEntryConfig;
	}

	public long getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(long layoutId) {
		this.layoutId = layoutId;
	}
}
