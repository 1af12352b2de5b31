/*
 * Stores video URL lists by clarity. Each setter keeps its list in a field and, when the list is
 * non-empty, also puts it into clarityTagMap under that level's key, which isEmptry and
 * getCurrentClarityUrlList read. A null or empty list changes only the field and leaves any
 * earlier map entry in place.
 */
package com.tm.uone.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 用于存储视频。每个分辨率的视频url可能
 * 有多个。
 */
public class VideoUrlGroup {

	/**
	 * Each field holds whatever was last passed to its setter, including null or an empty list, so
	 * it can differ from clarityTagMap.
	 */
	private List<String> lowUrl;
    private List<String> normalUrl;
    private List<String> highUrl;
    private List<String> superUrl; 
    private List<String> url;

    // 清晰度(0 低, 1 标准, 2 高, 3 超清, 4 url) -> 对应的url列表
    private Map<Integer, List<String>> clarityTagMap;
    
	/**
	 * Creates a TreeMap, so entries iterate in ascending clarity key order, 0 through 4, whatever
	 * order the setters are called in.
	 */
	public VideoUrlGroup() {
		if (clarityTagMap == null) {
			clarityTagMap = new TreeMap<Integer, List<String>>();
		} else {
			clarityTagMap.clear();
		}
	}

	/**
	 * Uses a LinkedHashMap instead, so iteration follows insertion order: key 4 comes first if
	 * urlList is non-empty, then the levels in the order their setters are called.
	 */
	public VideoUrlGroup(List<String> urlList) {

		if (clarityTagMap == null) {
			clarityTagMap = new LinkedHashMap<Integer, List<String>>();
		} else {
			clarityTagMap.clear();
		}

		this.setUrl(urlList);
	}

	public List<String> getLowUrl() {
		return lowUrl;
	}

	public void setLowUrl(List<String> lowUrl) {
		this.lowUrl = lowUrl;
		if (this.lowUrl != null && this.lowUrl.size() > 0) {
			clarityTagMap.put(0, lowUrl);
		}
	}

	public List<String> getNormalUrl() {
		return normalUrl;
	}

	public void setNormalUrl(List<String> normalUrl) {
		this.normalUrl = normalUrl;

		if (this.normalUrl != null && this.normalUrl.size() > 0) {
			clarityTagMap.put(1, normalUrl);
		}
	
	}

	public List<String> getHighUrl() {
		return highUrl;
	}

	public void setHighUrl(List<String> highUrl) {
		this.highUrl = highUrl;
		if (this.highUrl != null && this.highUrl.size() > 0) {
			clarityTagMap.put(2, highUrl);
		}
	}

	public List<String> getSuperUrl() {
		return superUrl;
	}

	public void setSuperUrl(List<String> superUrl) {
		this.superUrl = superUrl;

		if (this.superUrl != null && this.superUrl.size() > 0) {
			clarityTagMap.put(3, superUrl);
		}
	}

	public List<String> getUrl() {
		return url;
	}

	public void setUrl(List<String> url) {
		this.url = url;

		if (this.url != null && this.url.size() > 0) {
			clarityTagMap.put(4, url);
		}
	}

	/**
	 * True until some setter has received a non-empty list.
	 */
	public boolean isEmptry() {
		return clarityTagMap == null || clarityTagMap.size() == 0;
	}

	public Map<Integer, List<String>> getClarityTagMap() {
		return clarityTagMap;
	}
	
	/**
	 * Returns null when no non-empty list was ever set for that clarity key.
	 */
	public List<String> getCurrentClarityUrlList(int clarity) {
		return  clarityTagMap.get(clarity);
	}

	@Override
	public String toString() {
		return "VideoUrlGroup : lowUrl " + (lowUrl != null? lowUrl.size() : 0)
				+ " normalUrl:" + (normalUrl != null? normalUrl.size() : 0) 
				+ " highUrl :" + (highUrl != null? highUrl.size() : 0)
				+ " superUrl : " + (superUrl != null? superUrl.size() : 0)
				+ " url " + (url != null? url.size() : 0);
	}

}
