package com.tm.uone.request;

import com.tm.uone.ordercenter.entity.AppUpgrade;
import com.tm.uone.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Asks whether a newer version of the app is out; the callback gets it, or null when there is none.
 */
public class AppUpdateQueryTask extends ServerRequestTask {
    private AppUpdateCallback callback;

    public void setCallback(AppUpdateCallback callback) {
        this.callback = callback;
    }

    public void startQuery() {
        sendRequest();
    }

    @Override
    protected String getPath() {
        return "/uone/is/update/appUpdate";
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
        if (callback != null) {
            callback.onUpgradeReceived(JsonUtils.parseObject(content, AppUpgrade.class));
        }
    }

    @Override
    protected void onFailure(int code, String message) {
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }

    public interface AppUpdateCallback {
        void onUpgradeReceived(AppUpgrade upgrade);

        void onFailure(int code, String message);
    }
}
