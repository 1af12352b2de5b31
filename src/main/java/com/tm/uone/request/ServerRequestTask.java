package com.tm.uone.request;

import com.tm.sdk.proxy.Proxy;
import com.tm.uone.config.ServerConfig;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.util.CommonParams;
import com.tm.uone.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the app's server (ServerConfig.uoneHost): the subclass's form parameters plus
 * systemName and the client info (built from getHeaders), posted to getPath(). The answer
 * {returnCode, returnMsg, content} comes back on the UI thread: returnCode 1 gives onSuccess with the
 * content as text; any other code, onFailure with that code and returnMsg; no answer, onFailure
 * with HttpUtils' status; an unreadable one, onFailure(6).
 */
public abstract class ServerRequestTask extends PooledAsyncTask<Object, Object, Object> {
    public static final String TAG = ServerRequestTask.class.getSimpleName();

    private int resultCode = -1;

    protected abstract String getPath();

    protected abstract String getHttpMethod();

    protected abstract List<NameValuePair> getParams();

    protected abstract Map<String, String> getHeaders();

    protected abstract void onSuccess(String content);

    protected abstract void onFailure(int code, String message);

    public void sendRequest() {
        executeTask();
    }

    @Override
    protected Object doInBackground(Object... args) {
        List<NameValuePair> params = getParams();
        if (params == null) {
            params = new ArrayList<NameValuePair>();
        }
        String clientInfo = Proxy.getClientInfo("uone", CommonParams.addCommonParams(getHeaders(), ""));
        params.add(new BasicNameValuePair("systemName", "android"));
        params.add(new BasicNameValuePair("clientInfo", clientInfo == null ? "" : clientInfo));
        String result = null;
        try {
            result = HttpUtils.postEntityToHost(ServerConfig.uoneHost, getPath(), new UrlEncodedFormEntity(params, HTTP.UTF_8));
            resultCode = HttpUtils.getLastStatus();
        } catch (Exception e) {
            CrashLogger.logError(TAG, e.getMessage());
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result == null) {
            onFailure(resultCode, "");
            return;
        }
        try {
            JSONObject json = new JSONObject((String) result);
            int returnCode = json.optInt("returnCode");
            if (returnCode == 1) {
                onSuccess(json.optString("content"));
            } else {
                onFailure(returnCode, json.optString("returnMsg"));
            }
        } catch (JSONException e) {
            onFailure(6, "");
        }
    }
}
