package com.tm.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tm.sdk.proxy.Proxy;

/**
 * What the SDK learned from the flow server: the result of the last call, the phone number and
 * the order and flow-query URLs of the URL list.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    private static Context context;

    private long sleepTime;
    private int resultCode;
    private String phoneNumber;
    private String orderUrl;
    private String orderParams;
    private String flowQueryUrl;

    public static SdkManager getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public void init(Context context) {
        SdkManager.context = context;
    }

    public void setSleepTime(long sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * The phone number is part of the client info, so its listener is told: 1 when there is a
     * number, 0 when there is none.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        Proxy.onClientInfoChanged(TextUtils.isEmpty(phoneNumber) ? 0 : 1);
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public void setOrderParams(String orderParams) {
        this.orderParams = orderParams;
    }

    public void setFlowQueryUrl(String flowQueryUrl) {
        this.flowQueryUrl = flowQueryUrl;
    }
}
