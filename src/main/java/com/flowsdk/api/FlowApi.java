package com.flowsdk.api;

import android.content.Context;

import com.f.a.a.b.http.HttpCallback;
import com.f.a.a.b.http.HttpConnector;
import com.f.a.a.b.http.HttpRequester;
import com.f.a.a.b.http.RequestParams;
import com.f.a.a.b.listener.StatusCallback;
import com.f.a.a.b.result.FullResponse;
import com.f.a.a.b.store.impl.Logger;
import com.f.a.a.b.store.impl.SdkStatusStore;
import com.flow.sdk.client.core.phone.PhoneListener;
import com.flow.sdk.client.core.util.DeviceIds;
import com.flow.sdk.client.core.util.StreamUtil;
import com.flowsdk.api.net.http.callback.ResultCallback;
import com.tm.sdk.utils.SdkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

/**
 * The flow calls of the proxy SDK's URL-list queue, made through the flow client
 * (com.f.a.a.b.flow.FlowApi) and its store of the SDK's status.
 */
public class FlowApi {
    private static final FlowApi instance = new FlowApi();

    public static FlowApi getInstance() {
        return instance;
    }

    /**
     * Looks up the phone number, then the URL list, and answers
     * {"phoneNumber":…,"data":[{"urlId":…,"url":…},…]}: what 0 with the list when the list call
     * succeeded, 1 with an empty list when it did not.
     */
    public void requestUrlList(final Context context, final String appId, final String appKey, final String urlListKey,
                               final ResultCallback callback) {
        final SdkStatusStore store = store(context, appId, appKey);
        String imsi = DeviceIds.getImsi(context);
        store.setImsi1(imsi == null ? "" : imsi);
        com.f.a.a.b.flow.FlowApi.getPhoneNumByImsi(context, new PhoneListener() {
            @Override
            public void onResponse(final String phone) {
                store.setPhoneNumNotEncry(phone);
                com.f.a.a.b.flow.FlowApi.getH5UrlList(context, urlListKey, appKey, appId, new PhoneListener() {
                    @Override
                    public void onResponse(String rescode) {
                        boolean ok = "0000".equals(rescode);
                        JSONObject root = new JSONObject();
                        try {
                            root.put("phoneNumber", phone);
                            root.put("data", ok ? new JSONArray(store.getH5UrlList()) : new JSONArray());
                        } catch (JSONException e) {
                            Logger.error("url list unreadable: " + e.getMessage());
                        }
                        callback.onResult(ok ? 0 : 1, root.toString());
                    }
                });
            }
        });
    }

    /** Posts the order to the order URL of the URL list; its answer is kept as the flow order. */
    public void submitOrder(Context context, String orderProduct, String orderChannel, String phoneNumber,
                            String orderExtra) {
        final SdkStatusStore store = new SdkStatusStore(context);
        RequestParams params = new RequestParams();
        params.put("product", orderProduct);
        params.put("channel", orderChannel);
        params.put("phone", phoneNumber);
        params.put("extra", orderExtra);
        new HttpRequester(new HttpConnector()).sendAsync(SdkManager.getInstance().getOrderUrl(), "POST", null, params,
                new HttpCallback() {
                    @Override
                    public void onSuccess(InputStream input) {
                        store.setFlowOreder(input == null ? "" : StreamUtil.readString(input));
                        store.setFlowOrederSaveTime(System.currentTimeMillis());
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.error("submit order on error: " + e);
                    }
                });
    }

    /** Answers what 0 with the user's flow items (a JSON array) when there are some, else 1 and null. */
    public void queryFlow(Context context, String phoneNumber, String appId, String appKey, final ResultCallback callback) {
        store(context, appId, appKey);
        com.f.a.a.b.flow.FlowApi.getUserFlowInfo(context, phoneNumber, new StatusCallback() {
            @Override
            public void onStatus(int errorCode, boolean isSuccess, Object msg) {
                callback.onResult(isSuccess ? 0 : 1, isSuccess ? ((FullResponse) msg).getData() : null);
            }
        });
    }

    /** The flow client reads the app's id and key (its channel) from the SDK's status. */
    private static SdkStatusStore store(Context context, String appId, String appKey) {
        SdkStatusStore store = new SdkStatusStore(context);
        store.setAppid(appId);
        store.setCpid(appKey);
        return store;
    }
}
