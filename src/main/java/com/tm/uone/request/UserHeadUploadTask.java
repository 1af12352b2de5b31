package com.tm.uone.request;

import android.os.AsyncTask;
import android.util.Base64;

import com.tm.sdk.proxy.Proxy;
import com.tm.uone.config.ServerConfig;
import com.tm.uone.entity.MultipartEntity;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.CommonParams;
import com.tm.uone.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads the user's new head image (a PNG) to the app's server as multipart/form-data.
 */
public class UserHeadUploadTask extends AsyncTask<Void, Void, String> {
    private final String fileName;
    private final byte[] image;
    private HeadUploadCallback listener;

    public UserHeadUploadTask(String fileName, byte[] image) {
        this.fileName = fileName;
        this.image = image;
    }

    public void setListener(HeadUploadCallback listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        String phone = OrderCenterPrefs.getPhoneNum();
        String clientInfo = Proxy.getClientInfo("uone", CommonParams.addCommonParams(null,
                phone.length() == 0 ? "" : Base64.encodeToString(phone.getBytes(), Base64.NO_WRAP)));
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("clientInfo", clientInfo == null ? "" : clientInfo);
        entity.addPart("systemName", "android");
        entity.addPart("headImg", fileName, image, true);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "multipart/form-data; boundary=" + MultipartEntity.BOUNDARY);
        return HttpUtils.postEntityWithHeaders("http://" + ServerConfig.uoneHost + "/uone/is/user/headImgUpload", entity, headers);
    }

    @Override
    protected void onPostExecute(String result) {
        String message = "";
        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("returnCode") == 1) {
                if (listener != null) {
                    listener.onSuccess();
                }
                return;
            }
            message = json.optString("returnMsg");
        } catch (Exception e) {
            // no answer or an unreadable one is a failure
        }
        if (listener != null) {
            listener.onFailure(message);
        }
    }

    public interface HeadUploadCallback {
        void onSuccess();

        void onFailure(String message);
    }
}
