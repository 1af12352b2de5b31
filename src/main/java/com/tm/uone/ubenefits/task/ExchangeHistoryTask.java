package com.tm.uone.ubenefits.task;

import com.tm.uone.request.ServerRequestTask;
import com.tm.uone.ubenefits.entity.ExchangeHistory;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches what the user has exchanged their points for.
 */
public class ExchangeHistoryTask extends ServerRequestTask {
    private final String userToken;
    private final String userId;
    private ExchangeHistoryCallback callback;

    public ExchangeHistoryTask(String userToken, String userId) {
        this.userToken = userToken;
        this.userId = userId;
    }

    public void setCallback(ExchangeHistoryCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getPath() {
        return "/uone/is/ubenefits/exchangeHistory";
    }

    @Override
    protected String getHttpMethod() {
        return "post";
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userToken", userToken));
        params.add(new BasicNameValuePair("userId", userId));
        return params;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected void onSuccess(String content) {
        List<ExchangeHistory> histories = JsonUtils.parseArray(content, ExchangeHistory.class);
        if (histories == null) {
            onFailure(6, "");
        } else if (callback != null) {
            callback.onSuccess(histories);
        }
    }

    @Override
    protected void onFailure(int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    public interface ExchangeHistoryCallback {
        void onSuccess(List<ExchangeHistory> histories);

        void onError(int code, String message);
    }
}
