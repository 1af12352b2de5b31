package com.tm.uone.request;

import com.tm.uone.entity.AnimeAd;
import com.tm.uone.entity.AnimeAdContent;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks for the animated pop-up ad of the user's region; the callback gets it, or null when there
 * is none.
 */
public class AnimeAdRequest extends ServerRequestTask {
    private AnimeAdCallback listener;

    public void setListener(AnimeAdCallback listener) {
        this.listener = listener;
    }

    @Override
    protected String getPath() {
        return "/uone/is/animeAd/animeAd";
    }

    @Override
    protected String getHttpMethod() {
        return "post";
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("regionCode", OrderCenterPrefs.getRegionCode()));
        params.add(new BasicNameValuePair("ispCode", OrderCenterPrefs.getIspCode()));
        return params;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected void onSuccess(String content) {
        AnimeAdContent adContent = JsonUtils.parseObject(content, AnimeAdContent.class);
        if (listener != null) {
            listener.onSuccess(adContent == null ? null : adContent.getAnimeAd());
        }
    }

    @Override
    protected void onFailure(int code, String message) {
        if (listener != null) {
            listener.onFailure(code, message);
        }
    }

    public interface AnimeAdCallback {
        void onSuccess(AnimeAd ad);

        void onFailure(int code, String message);
    }
}
