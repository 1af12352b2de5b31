/*
 * Turns the URLs for a page into a VideoUrlGroup on the shared MediaPlayerInfo, then calls
 * OnParseListener.onParsed. resolve() keeps the caller's URLs as the fallback. Without hijack they
 * are applied directly. With hijack, a cached group is reused when the page URL is unchanged, and
 * otherwise a ParseTask posts the page URL to the configured hijack host. A successful reply
 * applies the parsed group and picks a clarity tag. An empty, unparsable or unsuccessful reply
 * applies the fallback URLs instead.
 */
package com.tm.uone.player;

import android.text.TextUtils;
import android.util.Log;

import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.MediaPlayerInfo;
import com.tm.uone.entity.VideoUrlGroup;
import com.tm.uone.request.PooledAsyncTask;
import com.tm.uone.util.HttpUtils;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MediaUrlResolver {
    /**
     * Static, so one pending request is shared by every resolver instance. Starting a new request
     * cancels the previous one, and cancelRequest also clears the field.
     */
    private static ParseTask parseTask;
    private static final String TAG = MediaUrlResolver.class.getSimpleName();

    /**
     * Set only by resolve() and read by every fallback path, so resolve must run before the other
     * entry points.
     */
    private List<String> fallbackUrls;
    private MediaPlayerInfo info;
    private OnParseListener callback;

    public MediaUrlResolver(MediaPlayerInfo info, OnParseListener callback) {
        this.info = info;
        this.callback = callback;
    }

    public void resolveVideoUrl(Semaphore semaphore) {
        // Both conditions are required. handleResponse clears webUrlChanged after a successful
        // reply, so later calls for the same page reuse the stored group without a request.
        if (!info.isWebUrlChanged() && !info.getVideoUrlGroup().isEmptry()) {
            useCachedGroup();
            return;
        }
        requestHijack(info.getWebUrl(), semaphore);
    }

    public void useFallbackUrls() {
        applyUrlGroup(false, new VideoUrlGroup(fallbackUrls));
        if (callback != null)
            callback.onParsed();
    }

    public void resolve(Semaphore semaphore, List<String> urlList) {
        fallbackUrls = urlList;
        if (info.isUseHijack()) {
            resolveVideoUrl(semaphore);
        } else {
            useFallbackUrls();
        }
    }

    private void useCachedGroup() {
        applyUrlGroup(true, info.getVideoUrlGroup());
        if (callback != null)
            callback.onParsed();
    }

    private void requestHijack(String webUrl, Semaphore semaphore2) {
        if (info != null) {
            // Clearing the group and setting tag 4 before the request means a hijack reply reaches
            // applyUrlGroup with a tag of 4 or more, which prefers clarity 1.
            info.setVideoUrlGroup(new VideoUrlGroup());
            info.setCurrentClarityTag(4);
        }
        cancelPendingRequest();
        parseTask = new ParseTask(webUrl, AppPreferences.getVideoHijackUrl(), semaphore2);
        parseTask.executeTask();
    }

    public static void cancelRequest() {
        if (parseTask != null && !parseTask.isCancelled()) {
            parseTask.cancel(true);
        }
        parseTask = null;
    }


    public void setCallback(OnParseListener callback) {
        this.callback = callback;
    }

    private void applyUrlGroup(boolean usehijack, VideoUrlGroup group) {
        info.setUseHijack(usehijack);
        if (!usehijack) {
            info.setVideoUrlGroup(group);
            info.setCurrentClarityTag(4);
        } else {
            // For example, with tag 4 and keys {1, 2}, clarity 1 is chosen, while with keys {2, 3}
            // the first key in the set's order is chosen. With tag 2 and keys {1, 2, 3}, clarity 2
            // is kept.
            int currentClarityTag = info.getCurrentClarityTag();
            Set<Integer> tagMap = group.getClarityTagMap().keySet();
            // 默认取第一个清晰度的地址
            int clarity = (int) tagMap.toArray()[0];
            if (currentClarityTag >= 4) {
                if (tagMap.contains(1)) {
                    clarity = 1;
                }
            } else if (tagMap.contains(currentClarityTag)) { // 默认取之前设定的清晰度地址
                clarity = currentClarityTag;
            }
            info.setVideoUrlGroup(group);
            info.setCurrentClarityTag(clarity);
        }
    }

    private void cancelPendingRequest() {
        if (parseTask != null && !parseTask.isCancelled()) {
            parseTask.cancel(true);
        }
    }

    public interface OnParseListener {

        void onParsed();
    }

    class ParseTask extends PooledAsyncTask<Void, Void, String> {
        private String url;
        private String baseUrl;
        private Semaphore semaphore;

        public ParseTask(String url, String baseUrl, Semaphore semaphore) {
            this.url = url;
            this.baseUrl = baseUrl;
            this.semaphore = semaphore;
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                // The semaphore limits how many parser requests run at once. If the wait is
                // interrupted, null is returned, which handleResponse treats as an empty reply.
                semaphore.acquire();
            } catch (InterruptedException e1) {
                return null;
            }
            String responseText = null;
            List<NameValuePair> params = new ArrayList<>();
            try {
                NameValuePair param1 = new BasicNameValuePair("url", url);
                params.add(param1);
                UrlEncodedFormEntity reqEntity2 = new UrlEncodedFormEntity(params);
                responseText = HttpUtils.postEntityToHostTimed(baseUrl, "/video/is/parser", reqEntity2, 5);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Released in finally so a failed post does not keep a permit. The early return
                // above never reaches this, because no permit was taken.
                if (semaphore != null)
                    semaphore.release();
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String response) {
            handleResponse(response);
        }

        protected void handleResponse(String response) {
            if (TextUtils.isEmpty(response)) {
                useFallbackUrls();
                return;
            }
            int returnCode = -1;
            String returnMsg = null;
            VideoUrlGroup urlGroup = null;
            try {
                JSONObject json = new JSONObject(response);
                // optInt yields 0 when returnCode is absent, so such a reply is handled as a
                // failure.
                returnCode = json.optInt("returnCode");
                returnMsg = json.optString("returnMsg");
                String content = json.optString("content");
                if (!TextUtils.isEmpty(content)) {
                    urlGroup = JsonUtils.parseObject(content, VideoUrlGroup.class);
                }
                Log.i(TAG, "hijack urlGroup : " + urlGroup);
            } catch (Exception e) {
                e.printStackTrace();
                returnCode = -1;
                returnMsg = "解析错误";
            }
            // 获取播放地址成功
            if (returnCode == 1 && urlGroup != null && urlGroup.getClarityTagMap().size() > 0) {
                info.setWebUrlChanged(false);
                applyUrlGroup(true, urlGroup);
            } else { // 解析失败，使用原地址
                Log.i(TAG, "request hijack fail : returnCode : " + returnCode + " returnMsg : " + returnMsg + ", unuse hijack urlList : " + fallbackUrls.size());
                applyUrlGroup(false, new VideoUrlGroup(fallbackUrls));
            }
            // onParsed follows both branches, so the listener is told once the group has been
            // replaced either way.
            if (callback != null)
                callback.onParsed();
        }
    }
}
