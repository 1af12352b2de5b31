package com.tm.uone.ubenefits.task;

import com.tm.uone.request.ServerRequestTask;
import com.tm.uone.ubenefits.entity.GiftInfo;
import com.tm.uone.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Fetches the points shop's gifts from the app's server.
 */
public class GiftListTask extends ServerRequestTask {
    private GiftListCallback callback;

    public void setCallback(GiftListCallback callback) {
        this.callback = callback;
    }

    public void load() {
        sendRequest();
    }

    @Override
    protected String getPath() {
        return "/uone/is/ubenefits/giftList";
    }

    @Override
    protected String getHttpMethod() {
        return "post";
    }

    @Override
    protected List<NameValuePair> getParams() {
        return null;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected void onSuccess(String content) {
        List<GiftInfo> gifts = JsonUtils.parseArray(content, GiftInfo.class);
        if (gifts == null) {
            onFailure(6, "");
        } else if (callback != null) {
            callback.onSuccess(gifts);
        }
    }

    @Override
    protected void onFailure(int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    public interface GiftListCallback {
        void onSuccess(List<GiftInfo> gifts);

        void onError(int code, String message);
    }
}
