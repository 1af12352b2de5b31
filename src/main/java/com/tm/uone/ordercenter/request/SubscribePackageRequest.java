/*
 * Posts a package subscription request and reports through SubscribeCallback whether the server
 * marks the package as ordered. The constructor's codes, package ids and verify code go into the
 * form params, while the Base64 phone number and the app's package name go into headers. The path
 * defaults to the subscribe endpoint unless a custom one is given. handleSuccessWithMessage checks
 * isOrder, onSuccess reports an empty message, and onFailure forwards the server's code and
 * message.
 */
package com.tm.uone.ordercenter.request;

import android.text.TextUtils;
import android.util.Base64;

import com.tm.uone.BrowserApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SubscribePackageRequest extends OrderRequestTask
{
    public static final String TAG9 = SubscribePackageRequest.class.getSimpleName();

    public interface SubscribeCallback
    {
        void onOrdered();

        void onSuccess(String returnMsg);

        void onFailure(int returnCode, String returnMsg);
    }

    private String regionCode;
    private String countryCode;

    private String packageId;
    private String extra;
    private String verifyCode;
    private String phoneNumber;
    private String customPath;
    private String upgradePackageId;

    private SubscribeCallback callback;

    public void setCallback(SubscribeCallback callback)
    {
        this.callback = callback;
    }

    public SubscribePackageRequest(String packageId, String extra, String regionCode, String countryCode,
                                   String verifyCode, String phoneNumber,
                                   String customPath, String upgradePackageId)
    {
        this.packageId = packageId;
        this.extra = extra;
        this.regionCode = regionCode;
        this.countryCode = countryCode;
        this.verifyCode = verifyCode;
        this.phoneNumber = phoneNumber;
        this.customPath = customPath;
        this.upgradePackageId = upgradePackageId;
    }

    @Override
    protected String getApiPath()
    {
        // A null or empty customPath selects the default subscribe path; otherwise customPath is
        // used unchanged.
        return TextUtils.isEmpty(customPath) ? "/pms/is/cp/subscribe/subscribePackage" : customPath;
    }

    @Override
    protected String getMethod()
    {
        return "post";
    }

    @Override
    protected List<NameValuePair> getParams()
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Five fields are always sent, each "" when null or empty, and countryCode is named
        // "ispCode" on the wire.
        params.add(new BasicNameValuePair("regionCode", TextUtils.isEmpty(regionCode) ? "" : regionCode));
        params.add(new BasicNameValuePair("ispCode", TextUtils.isEmpty(countryCode) ? "" : countryCode));
        params.add(new BasicNameValuePair("packageId", TextUtils.isEmpty(packageId) ? "" : packageId));
        params.add(new BasicNameValuePair("verifyCode", TextUtils.isEmpty(verifyCode) ? "" : verifyCode));
        params.add(new BasicNameValuePair("upgradePackageId", TextUtils.isEmpty(upgradePackageId) ? "" : upgradePackageId));
        return params;
    }

    @Override
    protected Map<String, String> getHeaders()
    {
        Map<String, String> headerParams = new HashMap<String, String>();
        // phoneNumber must be non-null. It is encoded on one line, so "123" is sent as "MTIz".
        String strPhoneNum = Base64.encodeToString(phoneNumber.getBytes(), Base64.NO_WRAP);
        headerParams.put("packageName", BrowserApp.getAppContext().getPackageName());
        headerParams.put("phoneNumber", TextUtils.isEmpty(strPhoneNum) ? "" : strPhoneNum);
        return headerParams;
    }

    @Override
    protected void onSuccess(JSONObject json)
    {
        // The reply content is not read, and the message passed on is always "".
        if (callback != null) callback.onSuccess("");
    }

    @Override
    protected void onFailure(int code, String message)
    {
        if (callback != null) callback.onFailure(code, message);
    }

    @Override
    protected void handleSuccessWithMessage(JSONObject json, String returnMsg)
    {
        // A null json reports nothing. isOrder 1 calls onOrdered with no arguments. Any other
        // value, including a missing key read as 0, becomes onFailure(0, returnMsg).
        if (json != null)
        {
            if (json.optInt("isOrder") == 1)
            {
                if (callback != null) callback.onOrdered();
            }
            else
            {
                onFailure(0, returnMsg);
            }
        }
    }

}
