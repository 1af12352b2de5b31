/*
 * Posts a Base64-encoded phone number for a check and reports plain success or failure through
 * PhoneCheckCallback. It extends SimpleOrderRequestTask, whose onSuccess receives the response as
 * a string. This class ignores that string's content, and it sends no extra headers.
 */
package com.tm.uone.ordercenter.request;

import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhoneCheckRequest extends SimpleOrderRequestTask
{
    public interface PhoneCheckCallback
    {
        void onSuccess();

        void onFailure(int returnCode, String returnMsg);
    }

    private PhoneCheckCallback callback;

    public void setCallback(PhoneCheckCallback callback)
    {
        this.callback = callback;
    }

    private String phoneNumber;

    public PhoneCheckRequest(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected String getApiPath()
    {
        return "";
    }

    @Override
    protected String getMethod()
    {
        return "post";
    }

    @Override
    protected List<NameValuePair> getParams()
    {

        // phoneNumber must be non-null. NO_WRAP keeps the encoding on one line, so "123" is sent
        // as "MTIz".
        String strPhoneNum = Base64.encodeToString(phoneNumber.getBytes(), Base64.NO_WRAP);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phoneNumber", TextUtils.isEmpty(strPhoneNum) ? "" : strPhoneNum));
        return params;
    }

	@Override
    protected Map<String, String> getHeaders() {
    	return null;
    }

    @Override
    protected void onSuccess(String response)
    {
        // Any response that reaches onSuccess, whatever its content, counts as success.
        if (callback != null) callback.onSuccess();
    }

    @Override
    protected void onFailure(int code, String message)
    {
        if (callback != null) callback.onFailure(code, message);
    }
}
