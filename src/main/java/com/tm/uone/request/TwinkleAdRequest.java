/*
 * Fetches twinkle-ad configuration for the region and ISP codes given at construction, and caches
 * the ad JSON, or an empty string when none is returned. It pre-fetches the ad image into the
 * image loader's caches. It keeps the startup counter and strategy type in preferences in step
 * with the server. A new ad id resets the counter and the participation flag, and a changed
 * display strategy type also resets the counter. An empty body reaches the listener as onError
 * code 5 and a parse error as code 6.
 */
package com.tm.uone.request;

import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.DisplayStrategy;
import com.tm.uone.entity.TwinkleAd;
import com.tm.uone.util.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TwinkleAdRequest extends ServerRequestTask {
	
	private static final String TAG = TwinkleAdRequest.class.getSimpleName();
	private AdListener listener;
	private String regionCode;
	private String ispCode;

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * The codes are kept as given; getParams sends null or empty values as empty strings.
	 */
	public TwinkleAdRequest(String regionCode, String ispCode) {
		super();
		this.regionCode = regionCode;
		this.ispCode = ispCode;
	}

	@Override
	protected String getPath() {
		return "/uone/is/twinkleAd/twinkleAd";
	}

	@Override
	protected String getHttpMethod() {
		return "post";
	}

	@Override
	protected Map<String, String> getHeaders() {
		return null;
	}

	@Override
	protected List<NameValuePair> getParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regionCode",
				TextUtils.isEmpty(regionCode) ? "" : regionCode));
		params.add(new BasicNameValuePair("ispCode",
				TextUtils.isEmpty(ispCode) ? "" : ispCode));
		return params;
	}
	
	@Override
	protected void onSuccess(String result) {
		if (TextUtils.isEmpty(result)) {
			onFailure(5, "LoadingAdTask get empty result.");
		} else {
			try {
				JSONObject json = new JSONObject(result);
				// optString gives an empty string when the key is missing. If parsing then yields
				// null, the stored config is cleared.
				String twinkleAdJson = json.optString("twinkleAd");
				TwinkleAd twinkleAd = JsonUtils.parseObject(twinkleAdJson, TwinkleAd.class);
				if (twinkleAd==null) {
					AppPreferences.setTwinkleAdConfig("");
				} else {
					// 将广告图缓存到本地, 如果已在本地缓存过相同的url，不会重复下载
					if (!TextUtils.isEmpty(twinkleAd.getAdImgUrl())) {
						DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
						// Preloading runs only when the cache returns a file that does not yet
						// exist on disk. A null file skips it.
						if(diskCache!=null){
							File cacheFile = diskCache.get(twinkleAd.getAdImgUrl());
							if(cacheFile!=null && !cacheFile.exists()){
								preloadImage(twinkleAd.getAdImgUrl());
							}
						}
						
					}
					
					AppPreferences.setTwinkleAdConfig(twinkleAdJson);
					
					// 检查广告id是否有更新，有则更新广告次数
					boolean newAd = false;
					Long lastAdId = AppPreferences.getTwinkleAdId();
					// The reset needs both ids present and different; a null stored id or a null
					// new id skips it.
					if (lastAdId!=null && twinkleAd.getAdId()!=null && lastAdId.longValue()!=twinkleAd.getAdId().longValue()) {
						newAd = true;
						AppPreferences.setAdStartupTimesSlot0(0);
						AppPreferences.setTwinkleAdId(twinkleAd.getAdId());
						// Clearing participation makes the choice below use the not-entered-user
						// strategy for a new ad.
						AppPreferences.setTwinkleAdParticipated(false);
					}
					
					// 获取广告次数配置策略
					DisplayStrategy strategy = null;
					boolean isAdParticipated = AppPreferences.isTwinkleAdParticipated();
					if (isAdParticipated) {
						strategy = twinkleAd.getEnterUserStrategy();
					} else {
						strategy = twinkleAd.getNotEnterUserStrategy();
					}
					// For a new ad the counter is zeroed and the strategy type stored. For an
					// unchanged ad, only a differing type resets it; for example, stored type 1
					// and received type 2 zero the count and store 2.
					if (strategy != null) {
						if (newAd) {
							AppPreferences.setAdStartupTimesSlot0(0);
							AppPreferences.setTwinkleAdStrategyType(strategy.getDisplayType());
						} else{
							if (strategy.getDisplayType() != AppPreferences.getTwinkleAdStrategyType()) {
								AppPreferences.setAdStartupTimesSlot0(0);
								AppPreferences.setTwinkleAdStrategyType(strategy.getDisplayType());
							}
						}
					}
				}
				
				// A null twinkleAd is still passed as success, so listeners must handle null.
				if(listener != null){
					listener.onSuccess(twinkleAd);
				}
			}catch (Exception e) {
				// Any exception, including one thrown by a listener's onSuccess, becomes code 6.
				onFailure(6, "数据解析错误");
			}
		}
	}

	@Override
	protected void onFailure(int httpStatusCode, String errorMessage) {
		if (listener != null)
			listener.onError(httpStatusCode, errorMessage);
	}

	/**
	 * Loads the image into the memory and disk caches with a null callback, so the fetch only
	 * fills the caches.
	 */
	private void preloadImage(String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().loadImage(url, options, null);
	}

	public interface AdListener {

		public void onSuccess(TwinkleAd twinkleAd);

		public void onError(int returnCode, String returnMsg);
	}
	
}
