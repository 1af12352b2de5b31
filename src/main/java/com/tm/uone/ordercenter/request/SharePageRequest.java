/*
 * Fetches share-page details for the user's current region and ISP and delivers them as a
 * SharePageInfo. The params and the phone header are read from OrderCenterPrefs each time they are
 * built, not at construction, so they reflect the prefs at request time. onSuccess unpacks a
 * nested pageInfo JSON string and maps each bad reply to a failure code.
 */
package com.tm.uone.ordercenter.request;

import android.text.TextUtils;
import android.util.Base64;

import com.tm.uone.ordercenter.entity.SharePageInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SharePageRequest extends OrderRequestTask
{
    public interface SharePageCallback
    {
        void onSuccess(SharePageInfo pageInfo);

        void onFailure(int returnCode, String returnMsg);
    }

    private SharePageCallback callback;

    public void setCallback(SharePageCallback callback)
    {
        this.callback = callback;
    }

    public SharePageRequest()
    {
    }

    @Override
    protected String getApiPath()
    {
        return "/pms/is/app/sharePage";
    }

    @Override
    protected String getMethod()
    {
        return "post";
    }

    @Override
    protected List<NameValuePair> getParams()
    {
        String regionCode = OrderCenterPrefs.getRegionCode();
        String ispCode = OrderCenterPrefs.getIspCode();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("regionCode", TextUtils.isEmpty(regionCode) ? "" : regionCode));
        params.add(new BasicNameValuePair("ispCode", TextUtils.isEmpty(ispCode) ? "" : ispCode));
        return params;
    }

    @Override
    protected Map<String, String> getHeaders()
    {
        String phoneNumber = OrderCenterPrefs.getPhoneNum();
        Map<String, String> headerParams = new HashMap<String, String>();
        // The stored number is encoded without any empty check. An empty stored number encodes to
        // an empty header value.
        headerParams.put("phoneNumber", Base64.encodeToString(phoneNumber.getBytes(), Base64.NO_WRAP));
        return headerParams;
    }

    @Override
    protected void onSuccess(JSONObject json)
    {
        // A null reply fails with -1 and goes straight to the callback, not through onFailure.
        if (json == null)
        {
            if (callback != null) callback.onFailure(-1, "");
            return;
        }

        String pageInfo = json.optString("pageInfo");
        // A missing or empty pageInfo, or one that JsonUtils cannot parse, fails with code 5 and
        // an empty message, which keeps these cases apart from the -1 used for a null reply.
        if (TextUtils.isEmpty(pageInfo))
        {
            onFailure(5, "");
            return;
        }

        SharePageInfo info = JsonUtils.parseObject(pageInfo, SharePageInfo.class);

        if (info == null) onFailure(5, "");
        else
        {
            if (callback != null) callback.onSuccess(info);
        }
    }

    @Override
    protected void onFailure(int code, String message)
    {
        if (callback != null) callback.onFailure(code, message);
    }

}
