package com.tm.uone.request;

import android.text.TextUtils;

import com.tm.uone.entity.CarrierInfo;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks for the carrier's pop-up of a region; the callback gets it, or null when there is none.
 */
public class PopupDataRequest extends ServerRequestTask {
    private final String regionCode;
    private final String ispCode;
    private CarrierInfoCallback listener;

    public PopupDataRequest(String regionCode, String ispCode) {
        this.regionCode = regionCode;
        this.ispCode = ispCode;
    }

    public void setListener(CarrierInfoCallback listener) {
        this.listener = listener;
    }

    @Override
    protected String getPath() {
        return "/uone/is/popup/popupData";
    }

    @Override
    protected String getHttpMethod() {
        return "post";
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("regionCode", TextUtils.isEmpty(regionCode) ? "" : regionCode));
        params.add(new BasicNameValuePair("ispCode", TextUtils.isEmpty(ispCode) ? "" : ispCode));
        return params;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected void onSuccess(String content) {
        if (listener != null) {
            listener.onResponseSuccess(JsonUtils.parseObject(content, CarrierInfo.class));
        }
    }

    @Override
    protected void onFailure(int code, String message) {
        if (listener != null) {
            listener.onResponseFailture(code, message);
        }
    }

    public interface CarrierInfoCallback {
        void onResponseSuccess(CarrierInfo carrierInfo);

        void onResponseFailture(int code, String message);
    }
}
