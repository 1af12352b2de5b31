/*
 * Reports a package upgrade for a region and ISP, and passes the raw response string to
 * SubscribeUpgradeCallback. It extends SimpleOrderRequestTask, so onSuccess gets the response as
 * text rather than JSON. The params come from the constructor. The phone header is read from
 * OrderCenterPrefs each time headers are built.
 */
package com.tm.uone.ordercenter.request;

import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;

public class SubscribeUpgradeReportRequest extends SimpleOrderRequestTask
{
    public interface SubscribeUpgradeCallback
    {
        void onSuccess(String response);

        void onFailure(int returnCode, String returnMsg);
    }

    private String regionCode;
    private String countryCode;
    private String packageId;

    private SubscribeUpgradeCallback callback;

    public void setCallback(SubscribeUpgradeCallback callback)
    {
        this.callback = callback;
    }

    public SubscribeUpgradeReportRequest(String regionCode, String countryCode, String packageId)
    {
        this.regionCode = regionCode;
        this.countryCode = countryCode;
        this.packageId = packageId;
    }

    @Override
    protected String getApiPath()
    {
        return "/pms/is/cp/subscribe/subscribeUpgradeReport";
    }

    @Override
    protected String getMethod()
    {
        return "post";
    }

    @Override
    protected List<NameValuePair> getParams()
    {
        // Three fields are always sent, with "" for null or empty values; countryCode is sent as
        // "ispCode".
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("regionCode", TextUtils.isEmpty(regionCode) ? "" : regionCode));
        params.add(new BasicNameValuePair("ispCode", TextUtils.isEmpty(countryCode) ? "" : countryCode));
        params.add(new BasicNameValuePair("packageId", TextUtils.isEmpty(packageId) ? "" : packageId));
        return params;
    }

    @Override
    protected void onSuccess(String response)
    {
        // Only a null response counts as failure (-1, ""). An empty but non-null response still
        // goes to onSuccess unchanged.
        if (response == null)
        {
            if (callback != null) callback.onFailure(-1, "");
        }
        else if (callback != null)
        {
            callback.onSuccess(response);
        }

    }

    @Override
    protected void onFailure(int code, String message)
    {
        if (callback != null) callback.onFailure(code, message);
    }

    @Override
    protected Map<String, String> getHeaders()
    {
        Map<String, String> headerParams = new HashMap<String, String>();
        String phoneNumber = OrderCenterPrefs.getPhoneNum();
        // A null or empty stored number becomes "" instead of being encoded, so no encoding is
        // attempted on null. A stored "123" is sent as "MTIz".
        if (phoneNumber != null && phoneNumber.length() > 0)
            phoneNumber = Base64.encodeToString(phoneNumber.getBytes(), Base64.NO_WRAP);
        else
            phoneNumber = "";
        headerParams.put("phoneNumber", TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber);
        return headerParams;
    }
}
