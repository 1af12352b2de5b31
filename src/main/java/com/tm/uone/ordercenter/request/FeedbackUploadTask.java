/*
 * Sends a user feedback report, optionally with one image, as a multipart POST, and turns the
 * server's JSON reply into a callback. doInBackground runs upload, which encodes the stored phone
 * number, gathers client info through Proxy, fills the form parts from the constructor's fields
 * and posts them. onPostExecute casts the returned value to String and passes it to handleResult.
 * The callback is read only in handleResult, so it must be set before the task finishes; if it is
 * null, every outcome goes unreported.
 */
package com.tm.uone.ordercenter.request;

import android.text.TextUtils;
import android.util.Base64;

import com.tm.sdk.proxy.Proxy;
import com.tm.uone.entity.MultipartEntity;
import com.tm.uone.config.ServerConfig;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.request.PooledAsyncTask;
import com.tm.uone.util.CommonParams;
import com.tm.uone.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackUploadTask extends PooledAsyncTask
{
    public interface FeedbackCallback
    {
        void onAccepted(String returnMsg);

        void onRejected();
    }

    /**
     * Stays null until setCallback is called; every use below checks for null first.
     */
    private FeedbackCallback callback;
    private String regionCode;
    private String countryCode;
    private String pageUrl;
    private String content;
    private String fileName;
    /**
     * A null or zero-length array means no image part is sent.
     */
    private byte[] fileBytes = null;

    @Override
    protected Object doInBackground(Object[] params)
    {
        return upload();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        handleResult((String) result);
    }

    public FeedbackUploadTask(String regionCode, String countryCode, String pageUrl, String content, String fileName, byte[] fileBytes)
    {
        this.regionCode = regionCode;
        this.countryCode = countryCode;
        this.pageUrl = pageUrl;
        this.content = content;
        this.fileName = fileName;
        this.fileBytes = fileBytes;
    }

    public void setCallback(FeedbackCallback callback)
    {
        this.callback = callback;
    }

    /**
     * The varargs are ignored. The result is whatever postEntityWithHeaders returns, and
     * handleResult treats null and empty the same way.
     */
    protected String upload(Void... args)
    {

        Map<String, String> headers = new HashMap<String, String>();
        // The content type, with its fixed boundary, travels in this separate header map that is
        // handed to postEntityWithHeaders next to the entity.
        headers.put("Content-Type", "multipart/form-data; boundary=---7d4a6d158c9");

        MultipartEntity multiPartEntity = new MultipartEntity();

        String phoneNumber = OrderCenterPrefs.getPhoneNum();
        // NO_WRAP keeps the Base64 text on one line, so "123" becomes "MTIz" with no trailing
        // newline. A null or empty stored number is sent as "" and is not encoded.
        if (phoneNumber != null && phoneNumber.length() > 0)
            phoneNumber = Base64.encodeToString(phoneNumber.getBytes(), Base64.NO_WRAP);
        else
            phoneNumber = "";

        Map<String, String> customParams = CommonParams.addCommonParams(null, phoneNumber);
        String clientInfo = Proxy.getClientInfo("uone", customParams);

        // Every text part is always added, with "" in place of null or empty values, so the form
        // has the same fields each time. The countryCode field is sent under the name "ispCode".
        multiPartEntity.addPart("clientInfo", clientInfo == null ? "" : clientInfo);
        multiPartEntity.addPart("regionCode", TextUtils.isEmpty(regionCode) ? "" : regionCode);
        multiPartEntity.addPart("ispCode", TextUtils.isEmpty(countryCode) ? "" : countryCode);
        multiPartEntity.addPart("pageUrl", TextUtils.isEmpty(pageUrl) ? "" : pageUrl);
        multiPartEntity.addPart("content", TextUtils.isEmpty(content) ? "" : content);

        // With an image, systemName is added plainly and the image part gets the true flag.
        // Without one, systemName itself gets true, so in both branches only the last part added
        // passes true.
        if (fileBytes != null && fileBytes.length > 0)
        {
            multiPartEntity.addPart("systemName", "android");
            multiPartEntity.addPart("imgFile", fileName, fileBytes, true);
        }
        else
        {
            multiPartEntity.addPart("systemName", "android", true);
        }

        StringBuffer uri = new StringBuffer();
        // The host comes from ServerConfig.uoneHost and the scheme is plain http.
        uri.append("http://").append(ServerConfig.uoneHost).append("/uone/is/userfeedback/upload");

        return HttpUtils.postEntityWithHeaders(uri.toString(), multiPartEntity, headers);
    }

    protected void handleResult(String result)
    {
        // A null or empty reply is still reported as accepted, with an empty message.
        if (result != null && result.length() > 0)
        {
            try
            {
                final JSONObject json = new JSONObject(result);

                // optInt returns 0 when returnCode is missing or not a number, so
                // {"returnMsg":"ok"} ends in onAccepted("ok"). Any code other than 0 or 1 calls
                // nothing.
                final int returnCode = json.optInt("returnCode");
                final String returnMsg = json.optString("returnMsg");

                if (returnCode == 0 && callback != null)
                {
                    callback.onAccepted(returnMsg);
                }
                else if (returnCode == 1 && callback != null)
                {
                    callback.onRejected();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else if (callback != null)
        {
            callback.onAccepted("");
        }
    }
}
