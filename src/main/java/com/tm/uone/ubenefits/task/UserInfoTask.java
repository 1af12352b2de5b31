package com.tm.uone.ubenefits.task;

import com.tm.uone.request.ServerRequestTask;
import com.tm.uone.ubenefits.entity.UbenefitsUserInfo;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches the signed-in user's points account (id and balance) by their user token.
 */
public class UserInfoTask extends ServerRequestTask {
    private final String userToken;
    private UserInfoCallback callback;

    public UserInfoTask(String userToken) {
        this.userToken = userToken;
    }

    public void setCallback(UserInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getPath() {
        return "/uone/is/ubenefits/userInfo";
    }

    @Override
    protected String getHttpMethod() {
        return "post";
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userToken", userToken));
        return params;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected void onSuccess(String content) {
        UbenefitsUserInfo info = JsonUtils.parseObject(content, UbenefitsUserInfo.class);
        if (info == null) {
            onFailure(6, "");
        } else if (callback != null) {
            callback.onSuccess(info);
        }
    }

    @Override
    protected void onFailure(int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    public interface UserInfoCallback {
        void onSuccess(UbenefitsUserInfo info);

        void onError(int code, String message);
    }
}
