/*
 * Uploads one share event. The constructor captures the entrance, link, title, time and channel,
 * and getParams sends them as five name-value pairs to the share-info save path. The outcome is
 * only written to the log, with failures also passed to CrashLogger, and no callback is offered to
 * the caller.
 */
package com.tm.uone.request;

import android.util.Log;

import com.tm.uone.log.CrashLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShareInfoSaveRequest extends ServerRequestTask {

    private static final String LOG_TAG = ShareInfoSaveRequest.class.getSimpleName();

    private String shareEntrance, shareLink, shareTitle, shareChannel;
    private Long shareTime;

    public ShareInfoSaveRequest(String shareEntrance, String shareLink, String shareTitle, Long shareTime, String shareChannel){
        this.shareEntrance = shareEntrance;
        this.shareLink = shareLink;
        this.shareTitle = shareTitle;
        this.shareTime = shareTime;
        this.shareChannel = shareChannel;
    }

    @Override
    protected String getPath() {
        return "/uone/is/app/shareInfo/save";
    }

    @Override
    protected String getHttpMethod() {
        return "post";
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shareEntrance", shareEntrance));
        params.add(new BasicNameValuePair("shareLink", shareLink));
        params.add(new BasicNameValuePair("shareTitle", shareTitle));
        // String concatenation turns the Long into decimal text, so 1500 becomes "1500", and a
        // null shareTime is sent as the text "null". The other fields are passed exactly as given.
        params.add(new BasicNameValuePair("shareTime", shareTime + ""));
        params.add(new BasicNameValuePair("shareChannel", shareChannel));
        return params;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected void onSuccess(String response) {
        // The response is only logged; nothing is parsed, checked or stored.
        Log.e("test", "success");
        Log.e("test", response);
    }

    @Override
    protected void onFailure(int code, String message) {
        // The cast to Object selects the CrashLogger.logDebug overload that takes an Object
        // message.
        CrashLogger.logDebug(LOG_TAG, (Object) ("upload share data : " + message));
        Log.e("test", message);
    }

}
