package com.tm.uone.request;

import com.tm.uone.entity.TrafficQueryConfig;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks how the user's carrier lets them query their traffic by SMS (code, number, tips).
 */
public class TrafficConfigQueryTask extends ServerRequestTask {
    private TrafficConfigCallback callback;

    public void setCallback(TrafficConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getPath() {
        return "/uone/is/config/trafficQueryConfig";
    }

    @Override
    protected String getHttpMethod() {
        return "post";
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("regionCode", OrderCenterPrefs.getRegionCode()));
        params.add(new BasicNameValuePair("ispCode", OrderCenterPrefs.getIspCode()));
        return params;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected void onSuccess(String content) {
        if (callback != null) {
            callback.onConfigReceived(JsonUtils.parseObject(content, TrafficQueryConfig.class));
        }
    }

    @Override
    protected void onFailure(int code, String message) {
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }

    public interface TrafficConfigCallback {
        void onConfigReceived(TrafficQueryConfig config);

        void onFailure(int code, String message);
    }
}
