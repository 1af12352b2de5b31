/*
 * Describes one section entry: a section type code, an index into the corresponding array, a title
 * display mode, the NewPageTypes data and a divider flag, all set at construction and changeable
 * through setters.
 */
package com.tm.uone.entity;

public class SectionEntity {
	/**
	 * Section type codes 0 to 4 for the type field; the constructor stores whatever int it is
	 * given without checking it against these.
	 */
	public static final int TYPE_RECOMMENDS = 0; 
	public static final int TYPE_INDEX_WITH_IMAGE = 1; 
	public static final int TYPE_INDEX_NO_IMAGE = 2; 
	public static final int TYPE_COMMON = 3; 
	public static final int TYPE_FUNCTIONS = 4; 
	
	private int type; 
	private int tag; // 在相应数组中指定的坐标
	private int showPageType; // 标题显示方式
	private NewPageTypes mNewPageTypes;
	private int splitLine; // 是否显示分割线

	public SectionEntity(int type, int tag, int showPageType, NewPageTypes mNewPageTypes,
			int splitLine) {
		super();
		this.type = type;
		this.tag = tag;
		this.showPageType = showPageType;
		this.mNewPageTypes = mNewPageTypes;
		this.splitLine = splitLine;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public NewPageTypes getNewPageTypes() {
		return mNewPageTypes;
	}

	public void setNewPageTypes(NewPageTypes mNewPageTypes) {
		this.mNewPageTypes = mNewPageTypes;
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
