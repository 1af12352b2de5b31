package com.tm.uone.request;

import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.StatusIdentification;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks how the user's traffic status is to be shown (remaining, used or text) and keeps it
 * in AppPreferences.
 */
public class StatusQueryTask extends ServerRequestTask {
    private StatusQueryCallback callback;

    public void setCallback(StatusQueryCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getPath() {
        return "/uone/is/config/statusQuery";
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
        params.add(new BasicNameValuePair("regionCode", OrderCenterPrefs.getRegionCode()));
        params.add(new BasicNameValuePair("ispCode", OrderCenterPrefs.getIspCode()));
        return params;
    }

    @Override
    protected void onSuccess(String content) {
        StatusIdentification status = JsonUtils.parseObject(content, StatusIdentification.class);
        if (status == null) {
            onFailure(6, "");
            return;
        }
        status.updateConfigJson();
        AppPreferences.setStatusIdentification(status);
        if (callback != null) {
            callback.onStatusUpdated();
        }
    }

    @Override
    protected void onFailure(int code, String message) {
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }

    public interface StatusQueryCallback {
        void onStatusUpdated();

        void onFailure(int code, String message);
    }
}
