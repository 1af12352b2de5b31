/*
 * Plain data holder for one reward message: its type, title, content, link, timestamp, image
 * address, amount, and share text and link. Each field has a getter and setter, and none of them
 * checks its value.
 */
package com.tm.uone.redpackage;

public class RewardInfo {
	
	/**
	 * 类型
	 */
	private int type;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 消息内容
	 */
	private String content;
	/**
	 * 链接
	 */
	private String url;
	/**
	 * 时间戳
	 */
	private Long timestamp;
	/**
	 * 图片地址
	 */
	private String imageUrl;
	/**
	 * 金额
	 */
	private int amount = 0;
	/**
	 * 分享内容
	 */
	private String desc;
	/**
	 * 分享链接
	 */
	private String shareUrl;


	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The timestamp is a boxed Long and stays null until it is set, so unboxing it to a long
	 * before that throws a NullPointerException. The amount field, by contrast, starts at 0.
	 */
	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	
}
