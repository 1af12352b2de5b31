/*
 * Logs the user in with a phone number and a verify code. On a usable reply it stores the returned
 * profile, sets the proxy user token and marks the app ready. Its overrides supply
 * OrderCenterPrefs-based params to a POST on the login path, and onSuccess unpacks a nested
 * userInfo JSON string. Every failure inside onSuccess reaches the callback's onFailure with -1
 * and an empty message.
 */
package com.tm.uone.ordercenter.request;

import android.text.TextUtils;
import android.util.Base64;

import com.tm.sdk.proxy.Proxy;
import com.tm.uone.BrowserApp;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.AppTaskLauncher;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginRequest extends OrderRequestTask
{
    public interface LoginCallback
    {
        void onLogin(UserInfo userInfo);

        void onFailure(int returnCode, String returnMsg);
    }

    private String phoneNumber;
    private String verifyCode;
    private String regionCode;
    private String countryCode;
    private String customedRegCode;
    private String customedIspCode;

    private LoginCallback callback;

    public void setCallback(LoginCallback callback)
    {
        this.callback = callback;
    }

    public LoginRequest(String phoneNumber, String verifyCode)
    {
        this.phoneNumber = phoneNumber;
        this.verifyCode = verifyCode;
        // The region, ISP and custom codes are read once here, so pref changes made after
        // construction are not sent with this request.
        this.regionCode = OrderCenterPrefs.getRegionCode();
        this.countryCode = OrderCenterPrefs.getIspCode();
        this.customedRegCode = OrderCenterPrefs.getCustomRegionCode();
        this.customedIspCode = OrderCenterPrefs.getCustomIspCode();
    }

    @Override
    protected String getApiPath()
    {
        return "/pms/is/app/login";
    }

    @Override
    protected String getMethod()
    {
        return "post";
    }

    @Override
    protected List<NameValuePair> getParams()
    {
        // phoneNumber must be non-null here. It is Base64-encoded without line breaks, so "123" is
        // sent as "MTIz".
        String strPhoneNum = Base64.encodeToString(phoneNumber.getBytes(), Base64.NO_WRAP);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Each value falls back to "" when null or empty, so all six fields are always sent.
        params.add(new BasicNameValuePair("phoneNum", TextUtils.isEmpty(strPhoneNum) ? "" : strPhoneNum));
        params.add(new BasicNameValuePair("verifyCode", TextUtils.isEmpty(verifyCode) ? "" : verifyCode));
        params.add(new BasicNameValuePair("regionCode", TextUtils.isEmpty(regionCode) ? "" : regionCode));
        params.add(new BasicNameValuePair("ispCode", TextUtils.isEmpty(countryCode) ? "" : countryCode));
        params.add(new BasicNameValuePair("customedRegCode", TextUtils.isEmpty(customedRegCode) ? "" : customedRegCode));
        params.add(new BasicNameValuePair("customedIspCode", TextUtils.isEmpty(customedIspCode) ? "" : customedIspCode));
        return params;
    }

    @Override
    protected Map<String, String> getHeaders()
    {
        // Returns null, so this request adds no extra headers.
        return null;
    }

    @Override
    protected void onSuccess(JSONObject json)
    {
        if (json == null)
        {
            onFailure(-1, "");
            return;
        }

        // This is stored before the userInfo checks, so it is saved even when the login then
        // fails. A missing key stores 0.
        OrderCenterPrefs.setAppIconDisplay(json.optInt("appIconDisplay"));

        String userInfo = json.optString("userInfo");
        if (TextUtils.isEmpty(userInfo))
        {
            onFailure(-1, "");
            return;
        }

        // userInfo arrives as a JSON string inside the reply, and here it is parsed a second time
        // into a UserInfo object.
        UserInfo info = JsonUtils.parseObject(userInfo, UserInfo.class);

        if (info == null)
        {
            if (callback != null) callback.onFailure(-1, "");
            return;
        }

        // When clearLocalPhone is 1, the local phone data is cleared by user status and the token
        // is set to "-" without saving the profile. Otherwise the raw JSON and the parsed fields
        // are both saved, and the token comes from the profile.
        if (info.getClearLocalPhone() == 1)
        {
            UserInfo.clearLocalPhone(info.getUserStatus());

            Proxy.setUserToken("-");
        }
        else
        {
            OrderCenterPrefs.setUserInfo(userInfo);
            UserInfo.saveUserInfoToPref(info);

            Proxy.setUserToken(info.getToken());
        }

        // In both branches the custom codes are reset to "", so later verify-code requests built
        // from prefs send empty values for them.
        OrderCenterPrefs.setCustomIspCode("");
        OrderCenterPrefs.setCustomRegionCode("");

        // These app-wide steps run before the callback, so onLogin sees the counters reset, the
        // first-run tasks started and the app flagged as initialized and network-ready.
        AppPreferences.resetAdCounters();

        AppTaskLauncher.startFirstRunTasks();

        BrowserApp.setInitialized(true);
        BrowserApp.setNetworkReady(true);

        if (callback != null) callback.onLogin(info);
    }

    @Override
    protected void onFailure(int code, String message)
    {
        if (callback != null) callback.onFailure(code, message);
    }

}
