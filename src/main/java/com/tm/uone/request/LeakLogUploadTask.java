package com.tm.uone.request;

import com.tm.uone.config.ServerConfig;
import com.tm.uone.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads the gzipped leak log to the app's server; the listener hears whether it was taken.
 */
public class LeakLogUploadTask extends PooledAsyncTask<Object, Object, Object> {
    private final byte[] data;
    private LeakLogUploadCallback listener;

    public LeakLogUploadTask(byte[] data) {
        this.data = data;
    }

    public void setListener(LeakLogUploadCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object... params) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/octet-stream");
        headers.put("Content-Encoding", "gzip");
        return HttpUtils.postBytes("http://" + ServerConfig.uoneHost + "/uone/is/log/leakLog", data, headers);
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean accepted = false;
        try {
            accepted = result != null && new JSONObject((String) result).optInt("returnCode") == 1;
        } catch (Exception e) {
            // an unreadable answer counts as a failed upload
        }
        if (listener != null) {
            if (accepted) {
                listener.onUploadSuccess();
            } else {
                listener.onUploadFailure();
            }
        }
    }

    public interface LeakLogUploadCallback {
        void onUploadSuccess();

        void onUploadFailure();
    }
}
