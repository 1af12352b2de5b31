/*
 * Asks the server to send a verification code to a phone number, without a package id. It sends
 * the Base64 phone number, a retry count, and the region, ISP and custom codes read from
 * OrderCenterPrefs when getParams runs. No extra headers are added. Success always reports the
 * same fixed message, whatever the server returns.
 */
package com.tm.uone.ordercenter.request;

import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;

public class SysVerifyCodeRequest extends OrderRequestTask
{
    public static final String TAG6 = SysVerifyCodeRequest.class.getSimpleName();

    public interface SysVerifyCodeCallback
    {
        void onSuccess(String returnMsg);

        void onFailure(int returnCode, String returnMsg);
    }

    private String phoneNumber;
    /**
     * Sent as a decimal string, so 2 becomes "2". It is not range-checked here.
     */
    private int retryTime;
    private SysVerifyCodeCallback callback;

    public void setCallback(SysVerifyCodeCallback callback)
    {
        this.callback = callback;
    }

    public SysVerifyCodeRequest(String phoneNumber, int retryTime)
    {
        this.phoneNumber = phoneNumber;
        this.retryTime = retryTime;
    }

    @Override
    protected String getApiPath()
    {
        return "/pms/is/subscribe/sendSysVerifyCode";
    }

    @Override
    protected String getMethod()
    {
        return "post";
    }

    @Override
    protected List<NameValuePair> getParams()
    {

        // phoneNumber must be non-null; NO_WRAP gives a single-line value.
        String phoneNum = Base64.encodeToString(phoneNumber.getBytes(), Base64.NO_WRAP);
        String regionCode = OrderCenterPrefs.getRegionCode();
        String ispCode = OrderCenterPrefs.getIspCode();
        // LoginRequest sets both custom codes to "" after a successful login, so from then on they
        // are sent empty until set again.
        String customedRegCode = OrderCenterPrefs.getCustomRegionCode();
        String customedIspCode = OrderCenterPrefs.getCustomIspCode();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phoneNumber", TextUtils.isEmpty(phoneNum) ? "" : phoneNum));
        params.add(new BasicNameValuePair("regionCode", TextUtils.isEmpty(regionCode) ? "" : regionCode));
        params.add(new BasicNameValuePair("ispCode", TextUtils.isEmpty(ispCode) ? "" : ispCode));
        params.add(new BasicNameValuePair("customedRegCode", TextUtils.isEmpty(customedRegCode) ? "" : customedRegCode));
        params.add(new BasicNameValuePair("customedIspCode", TextUtils.isEmpty(customedIspCode) ? "" : customedIspCode));
        // Unlike the other fields, retryTime is always sent as its number and never replaced by
        // "".
        params.add(new BasicNameValuePair("retryTime", String.valueOf(retryTime)));

        return params;
    }

    @Override
    protected Map<String, String> getHeaders()
    {
        return null;
    }

    @Override
    protected void onSuccess(JSONObject json)
    {
        // The json reply is ignored. The callback gets this fixed text instead of any server
        // message.
        if (callback != null) callback.onSuccess("验证码下发成功！");
    }

    @Override
    protected void onFailure(int code, String message)
    {
        if (callback != null) callback.onFailure(code, message);
    }

}
