/*
 * Carries one gift exchange record: the gift's id, type, name, description and price, the outcome
 * code, the exchange time, and the exchanging user's name and password. Being Parcelable lets a
 * record be passed between Android components, and writeToParcel and CREATOR.createFromParcel walk
 * the nine fields in one fixed order.
 */
package com.tm.uone.ubenefits.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ExchangeHistory implements Parcelable {
	private long giftID;
	private int giftType;
	private String name;
	//礼品描述
	private String giftDesc;
	private String price;
	//兑换成功，兑换失败，正在发放
	private int exchangeResult; // 0：失败，1：成功，2：正在发放
	/**
	 * Kept as text, so no time format is checked here.
	 */
	private String exchangeTime;
	private String userName;//兑换用户的用户名
	private String userPwd; //兑换用户密码
	
	/**
	 * The creator uses this; every field stays 0 or null until it is set.
	 */
	public ExchangeHistory(){
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	public int getExchangeResult() {
		return exchangeResult;
	}

	public String getExchangeTime() {
		return exchangeTime;
	}

	public String getGiftDesc() {
		return giftDesc;
	}

	public long getGiftID() {
		return giftID;
	}

	public int getGiftType() {
		return giftType;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setExchangeResult(int exchangeResult) {
		this.exchangeResult = exchangeResult;
	}

	public void setExchangeTime(String exchangeTime) {
		this.exchangeTime = exchangeTime;
	}

	public void setGiftDesc(String giftDesc) {
		this.giftDesc = giftDesc;
	}

	public void setGiftID(long giftID) {
		this.giftID = giftID;
	}

	public void setGiftType(int giftType) {
		this.giftType = giftType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is long, int, three strings, int, three strings. createFromParcel reads in
		// exactly this order, so the two must change together.
		dest.writeLong(giftID);
		dest.writeInt(giftType);
		dest.writeString(name);
		dest.writeString(giftDesc);
		dest.writeString(price);
		dest.writeInt(exchangeResult);
		dest.writeString(exchangeTime);
		dest.writeString(userName);
		dest.writeString(userPwd);
		
	}
	public static final Parcelable.Creator<ExchangeHistory> CREATOR = new Creator<ExchangeHistory>() {
		@Override
		public ExchangeHistory[] newArray(int size) {
			return new ExchangeHistory[size];
		}
	
		@Override
		public ExchangeHistory createFromParcel(Parcel in) {
			// Each read consumes the next value written by writeToParcel, so the setters must run
			// in the same sequence; for example, the sixth value read is the outcome code.
			ExchangeHistory giftInfo = new ExchangeHistory();
			giftInfo.setGiftID(in.readLong());
			giftInfo.setGiftType(in.readInt());
			giftInfo.setName(in.readString());
			giftInfo.setGiftDesc(in.readString());
			giftInfo.setPrice(in.readString());
			giftInfo.setExchangeResult(in.readInt());
			giftInfo.setExchangeTime(in.readString());
			giftInfo.setUserName(in.readString());
			giftInfo.setUserPwd(in.readString());
			return giftInfo;
		}
	};
}
