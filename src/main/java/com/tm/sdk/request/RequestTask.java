package com.tm.sdk.request;

/**
 * One call of the URL-list queue: type 1 fetches the URL list, 2 submits an order, 3 queries the
 * flow.
 */
public class RequestTask {
    private final int type;
    private final String appId;
    private final String appKey;
    private final String urlListKey;
    private final String orderProduct;
    private final String orderChannel;
    private final String phoneNumber;
    private final String orderExtra;
    private long requestTime;

    public RequestTask(int type, String appId, String appKey, String urlListKey, String orderProduct,
                       String orderChannel, String phoneNumber, String orderExtra) {
        this.type = type;
        this.appId = appId;
        this.appKey = appKey;
        this.urlListKey = urlListKey;
        this.orderProduct = orderProduct;
        this.orderChannel = orderChannel;
        this.phoneNumber = phoneNumber;
        this.orderExtra = orderExtra;
    }

    public int getType() {
        return type;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUrlListKey() {
        return urlListKey;
    }

    public String getOrderProduct() {
        return orderProduct;
    }

    public String getOrderChannel() {
        return orderChannel;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getOrderExtra() {
        return orderExtra;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }
}
