/*
 * Runs SDK network requests one at a time from a static first-in, first-out list of RequestTask
 * objects shared by the whole process. enqueue appends a task and starts processing when nothing
 * is running or the running task is stale. processNext takes the head, stamps its start time and
 * dispatches a FlowApi call by task type. The result callbacks record the result code, copy the
 * returned order and flow-query URLs into SdkManager through applyUrlConfig, then call processNext
 * so the chain continues until the list is empty.
 */
package com.tm.sdk.model;

import android.content.Context;
import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.flowsdk.api.FlowApi;
import com.flowsdk.api.net.http.callback.ResultCallback;
import com.tm.sdk.request.RequestTask;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.utils.SdkManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlRequestQueue {
	private static List<RequestTask> pendingRequests= null;
	private static RequestTask currentRequest ;
	
	public UrlRequestQueue(){
		Class<Hack> c = Hack.class;
	}
	
	public static void initQueue(){
		if(null == pendingRequests){
			pendingRequests = new ArrayList<RequestTask>();
		}
	}
	
	/**
	 * currentRequest is cleared first, so an empty list leaves it null and the next enqueue starts
	 * at once; if a FlowApi call throws, the exception is swallowed with currentRequest still set,
	 * so enqueue waits out the 15-second window before restarting.
	 */
	public static void processNext(Context mContext){
		try {
			if(null != pendingRequests){
				currentRequest = null;
				Iterator<RequestTask> iterator = pendingRequests.iterator();
	            if(iterator.hasNext()) {
	            	currentRequest = iterator.next();
	            	// The head is removed before dispatch so that a recursive or callback-driven
	            	// processNext sees the following task; a task whose type is not 1, 2 or 3 is
	            	// dropped with no call, which halts the chain until the staleness check fires.
	            	iterator.remove();
	            	currentRequest.setRequestTime(System.currentTimeMillis());
	            	// Types 1 and 3 call processNext again from their callbacks. Type 2 has none,
	            	// so the next request starts as soon as the order is sent.
	            	if (currentRequest.getType() == 1){
						FlowApi.getInstance().requestUrlList(mContext, currentRequest.getAppId(), currentRequest.getAppKey(),
								currentRequest.getUrlListKey(), urlListCallback);
	            	} else if(currentRequest.getType() == 2) {
	            		FlowApi.getInstance().submitOrder(mContext, currentRequest.getOrderProduct(),
	        					currentRequest.getOrderChannel(), currentRequest.getPhoneNumber(), currentRequest.getOrderExtra());
	    				SdkManager.getInstance().setSleepTime(0);
	    				processNext(mContext);
	            	} else if(currentRequest.getType() == 3) {
	            		FlowApi.getInstance().queryFlow(mContext, currentRequest.getPhoneNumber(), currentRequest.getAppId(),
	        					currentRequest.getAppKey(), flowQueryCallback);
	            	}
	            }
			}
		
		} catch (Exception e) {
		}
	}

	/**
	 * A null task is not queued but still triggers the start check. Example: a request stamped at
	 * 1000 ms and an enqueue at 17000 ms gives 16000 > 15000, so processNext runs even if that
	 * request's callback never arrived.
	 */
	public static void enqueue(Context mContext, RequestTask mTask) {
		initQueue();
		if(null != mTask){
			pendingRequests.add(mTask);
		}
		//如果没有请求或者当前请求已经超过15秒钟
		if (null == currentRequest
				|| (System.currentTimeMillis() - currentRequest.getRequestTime()) > 15000){
			processNext(mContext);
        }
	}
private static ResultCallback urlListCallback = new ResultCallback() {
		{
			Class<Hack> c = Hack.class;
		}
		
		@Override
		public void onResult(int what, String obj) {
			SdkManager.getInstance().setResultCode(what);
			try {
				JSONObject root = new JSONObject(obj);
				SdkManager.getInstance().setPhoneNumber(root.optString("phoneNumber"));
				// getJSONArray throws when "data" is missing, which routes to the catch branch and
				// the same fallback as an empty array.
				JSONArray data = root.getJSONArray("data");
				if(null != data && data.length()>0){
					applyUrlConfig(data);
				} else {
					Proxy.doXiaowoGetUrlList();
				}
				UrlRequestQueue.processNext(SdkManager.getContext());
			} catch (JSONException e) {
				Proxy.doXiaowoGetUrlList();
				e.printStackTrace();
				UrlRequestQueue.processNext(SdkManager.getContext());
			}
		}
	};
	
	/**
	 * Only entries whose urlId is "order" or "flowquery" are used; a JSONException on one item
	 * stops the loop, but URLs from earlier items stay applied.
	 */
	public static void applyUrlConfig(JSONArray mJsonArray) {
		try {
			int len = mJsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject item = (JSONObject) mJsonArray.get(i);
				if (item.getString("urlId").equals("order")) {
					String orderUrl = item.getString("url");
					if (!TextUtils.isEmpty(orderUrl)) {
						SdkManager.getInstance().setOrderUrl(orderUrl);
						int s = orderUrl.lastIndexOf('?') + 1;
						String parm = "";
						if (s < orderUrl.length()) {
							parm = orderUrl.substring(s);
						}
						SdkManager.getInstance().setOrderParams(parm);
					}
				} else if(item.getString("urlId").equals("flowquery")) {
					String orderUrl = item.getString("url");
					if (!TextUtils.isEmpty(orderUrl)) {
						SdkManager.getInstance().setFlowQueryUrl(orderUrl);
					}
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static ResultCallback flowQueryCallback = new ResultCallback() {
		{
			Class<Hack> c = Hack.class;
		}
		
		@Override
		public void onResult(int what, String obj) {
			SdkManager.getInstance().setResultCode(what);
			try {
				// Only result code 0 is parsed, and the body must be a top-level JSON array; any
				// other code just advances the queue.
				if(what == 0){
					JSONArray array = new JSONArray(obj);
					if(null != array && array.length()>0){
						applyUrlConfig(array);
					}
				}
				UrlRequestQueue.processNext(SdkManager.getContext());
			} catch (JSONException e) {
				e.printStackTrace();
				UrlRequestQueue.processNext(SdkManager.getContext());
			}
		}
	};
}
