/*
 * Plain holder for two domain strings, the video play domain and the crack source domain, which
 * are set and read through accessors with no checks.
 */
package com.tm.uone.entity;

/**
*  配置播放器一些需要配置的视频域名、破解地址
*
*/

public class VideoPlayerConfig {
	/**视频播放域名*/
	private String videoPlayDomain;
	/**视频破解域名*/
	private String  crackSourceDomain;
	
	
	public String getVideoPlayDomain() {
		return videoPlayDomain;
	}
	public void setVideoPlayDomain(String videoPlayDomain) {
		this.videoPlayDomain = videoPlayDomain;
	}
	public String getCrackSourceDomain() {
		return crackSourceDomain;
	}
	public void setCrackSourceDomain(String crackSourceDomain) {
		this.crackSourceDomain = crackSourceDomain;
	}
}
