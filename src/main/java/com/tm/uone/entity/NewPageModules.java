/*
 * Configuration for one homepage module: its type, the NewPageTypes entries it lays out, how its
 * title is shown and whether a divider is drawn, all held as plain fields with accessors.
 */
package com.tm.uone.entity;

import java.util.List;

/**
 * 首页模块配置数据
 */

public class NewPageModules {
	/**
	 * 模块类型
	 */
	private int moduleType;

	/**
	 * 页面布局具体应用信息
	 */
	private List<NewPageTypes> pageTypes;

	/**
	 * 标题显示方式
	 */
	private int showPageType;
	
	/**
	 * 是否显示分割线
	 */
	private int splitLine;

	public int getModuleType() {
		return moduleType;
	}

	public void setModuleType(int moduleType) {
		this.moduleType = moduleType;
	}

	public List<NewPageTypes> getPageTypes() {
		return pageTypes;
	}

	/**
	 * Stores the list reference itself, so later changes to the caller's list show through
	 * getPageTypes.
	 */
	public void setPageTypes(List<NewPageTypes> pageTypes) {
		this.pageTypes = pageTypes;
	}

	public int getShowPageType() {
		return showPageType;
	}

	public void setShowPageType(int showPageType) {
		this.showPageType = showPageType;
	}

	public int getSplitLine() {
		return splitLine;
	}

	public void setSplitLine(int splitLine) {
		this.splitLine = splitLine;
	}

}
