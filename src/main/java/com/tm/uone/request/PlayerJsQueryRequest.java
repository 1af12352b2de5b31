/*
 * Posts to the player-script query path with no parameters or headers, parses the reply into a
 * MediaPlayerJs, stores it in AppPreferences and then hands the raw response string to the
 * optional callback. A null reply, a reply that parses to null and a transport failure all reach
 * the callback's onFailure instead, and nothing is stored in those cases.
 */
package com.tm.uone.request;

import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.MediaPlayerJs;
import com.tm.uone.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class PlayerJsQueryRequest extends ServerRequestTask {

    private PlayerJsCallback callback;

    public void setCallback(PlayerJsCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getPath() {
        return "/uone/is/app/playerJsQuery";
    }

    @Override
    protected String getHttpMethod() {
        return "post";
    }

    @Override
    protected List<NameValuePair> getParams() {
        return null;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected void onSuccess(String response) {
        // A null body is reported with code -1, the same code used when parsing yields null, so
        // the callback cannot tell the two cases apart.
        if(response == null) {
            if(callback != null)
                callback.onFailure(-1, "数据错误！");
            return;
        }
        MediaPlayerJs playerJs = JsonUtils.parseObject(response, MediaPlayerJs.class);
        if(playerJs != null){
            // The parsed object is saved before the callback runs, so the callback can already
            // read it from preferences.
            AppPreferences.setMediaPlayerJs(playerJs);
            if(callback != null)
                callback.onSuccess(response);
        }else {
            if(callback != null)
                callback.onFailure(-1, "数据错误！");
        }
    }

    @Override
    protected void onFailure(int code, String message) {
        if(callback != null)
            callback.onFailure(code, message);
    }

    public interface PlayerJsCallback {
        public void onSuccess(String response);
        public void onFailure(int errorCode, String msg);
    }
}
