/*
 * Plain record of a phone number, integer type, timestamp and total time, with an integral id that
 * can be set afterwards. Three constructors build an empty record, one without a total time and
 * one with it, and any field left out stays at 0 or null.
 */
package com.tm.uone.ubenefits.entity;

public class UserIntergal {
	private String integralId;
	private String phoneNumber;
	private int type;
	private long timeStamp;
	private long totalTime;
	
	public UserIntergal(){
		
	}
	
	/**
	 * totalTime stays 0 with this constructor, and integralId stays null with every constructor.
	 */
	public UserIntergal(String phoneNumber, int type, long timeStamp){
		this.phoneNumber = phoneNumber;
		this.type = type;
		this.timeStamp = timeStamp;
	}

	public UserIntergal(String phoneNumber, int type, long timeStamp, long totalTime){
		this.phoneNumber = phoneNumber;
		this.type = type;
		this.timeStamp = timeStamp;
		this.totalTime = totalTime;
	}

	public String getIntegralId() {
		return integralId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public int getType() {
		return type;
	}

	public void setIntegralId(String integralId) {
		this.integralId = integralId;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public void setType(int type) {
		this.type = type;
	}
}
