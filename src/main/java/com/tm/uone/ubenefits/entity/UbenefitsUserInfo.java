/*
 * Plain holder for a user id and that user's integral value, both stored as strings with no
 * parsing or checks.
 */
package com.tm.uone.ubenefits.entity;

public class UbenefitsUserInfo {
	
	private String userID;
	private String userIntegral;

	public String getUserID() {
		return userID;
	}

	public String getUserIntegral() {
		return userIntegral;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setUserIntegral(String userIntegral) {
		this.userIntegral = userIntegral;
	}
	
}
