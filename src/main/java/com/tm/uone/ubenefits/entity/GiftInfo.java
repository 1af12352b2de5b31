/*
 * Describes one gift with its amount, id, current and original price, image URL, name, detail
 * text, type and validate string, and makes it Parcelable so it can be handed between Android
 * components. Prices are kept as strings, so no arithmetic or formatting happens here.
 */
package com.tm.uone.ubenefits.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftInfo implements Parcelable {

	// 礼品详细信息
	private int amount;
	private String detailDesc;
	private long id;
	private String imageUrl;
	private String name;
	private String originalPrice;
	private String price;
	private int type;
	private String validate;

	/**
	 * Fields stay at 0 or null until their setters run.
	 */
	public GiftInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getAmount() {
		return amount;
	}

	public String getDetailDesc() {
		return detailDesc;
	}

	public long getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getName() {
		return name;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public String getPrice() {
		return price;
	}

	public int getType() {
		return type;
	}

	public String getValidate() {
		return validate;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setDetailDesc(String detailDesc) {
		this.detailDesc = detailDesc;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setValidate(String validate) {
		this.validate = validate;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes in an order that differs from the field declarations: int amount, long id, then
		// four strings, int type and the validate string. createFromParcel must read in this same
		// order.
		dest.writeInt(amount);
		dest.writeLong(id);
		dest.writeString(price);
		dest.writeString(originalPrice);
		dest.writeString(imageUrl);
		dest.writeString(name);
		dest.writeString(detailDesc);
		dest.writeInt(type);
		dest.writeString(validate);
	}

	public static final Parcelable.Creator<GiftInfo> CREATOR = new Creator<GiftInfo>() {
		@Override
		public GiftInfo[] newArray(int size) {
			return new GiftInfo[size];
		}

		@Override
		public GiftInfo createFromParcel(Parcel in) {
			// Each read takes the next written value, so swapping two string setters here would
			// silently swap values such as price and originalPrice, with no error.
			GiftInfo giftInfo = new GiftInfo();
			giftInfo.setAmount(in.readInt());
			giftInfo.setId(in.readLong());
			giftInfo.setPrice(in.readString());
			giftInfo.setOriginalPrice(in.readString());
			giftInfo.setImageUrl(in.readString());
			giftInfo.setName(in.readString());
			giftInfo.setDetailDesc(in.readString());
			giftInfo.setType(in.readInt());
			giftInfo.setValidate(in.readString());
			return giftInfo;
		}
	};
}
