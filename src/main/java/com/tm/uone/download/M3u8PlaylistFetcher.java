/*
 * Checks in the background whether a URL serves a downloadable m3u8 playlist, and reports the
 * answer through PlaylistCallback. doInBackground runs fetchPlaylist, which sends an HTTP GET
 * carrying the web view's cookies for the URL, follows redirects, and hands a 200 response body to
 * M3u8Utils.parsePlaylist. onPostExecute passes the resulting list to notifyResult, which calls
 * onSuccess for a non-empty list and onFailure otherwise. setListener has to be called before the
 * result arrives, or no callback fires.
 */
package com.tm.uone.download;

import android.util.Log;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.sdk.instrumentation.HttpInstrumentation;
import com.tm.uone.request.PooledAsyncTask;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.HttpUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.xwalk.core.XWalkCookieManager;

@Instrumented
public class M3u8PlaylistFetcher extends PooledAsyncTask {

    private String url = null;
    private PlaylistCallback listener;

    public interface PlaylistCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Instantiates a new M3u8 playlist fetcher.
     *
     * @param strUrl m3u8 play list url
     */
    public M3u8PlaylistFetcher(String strUrl) {
        this.url = strUrl;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchPlaylist();
    }

    /**
     * Fetch playlist list.
     *
     * @param strings the m3u8 url
     * @return the list of ts file, if it is not m3u8 playlist,return null
     */
    protected List<String> fetchPlaylist(String... strings) {
        HttpClient httpclient = null;
        try {
            // Reuses the cookies the XWalk web view holds for the URL, so the request carries the
            // same session as the page.
            XWalkCookieManager webanaged = new XWalkCookieManager();

            webanaged.setAcceptCookie(true);
            final String cookieString = webanaged.getCookie(url);

            httpclient = HttpUtils.createHttpClient();
            httpclient.getParams().setParameter(
                    ClientPNames.HANDLE_REDIRECTS, true);
            // The URL goes through AppUtils.urlEncode before the request is built.
            HttpGet request = new HttpGet(AppUtils.urlEncode(url));
            if (cookieString != null && cookieString.length() > 0) {
                request.setHeader("Cookie", cookieString);
            }
            HttpResponse response = null;
            if (!(httpclient instanceof HttpClient)) {
                response = httpclient.execute(request);
            }else {
                response = HttpInstrumentation
                        .execute(((HttpClient) httpclient), request);
            }
            HttpEntity httpEntity = response.getEntity();
            InputStream inputStream = httpEntity.getContent();
            long fileLength = httpEntity.getContentLength();

            Log.e("test", "orginal file length : " + httpEntity.getContentLength() + "  " + httpEntity.getContentLength() / 1024 + " kb");
            // An empty body returns null, which leads to onFailure; an unknown length (-1) is still parsed.
            if (fileLength == 0) return null;

            List<String> result = new ArrayList<String>();
            // Any status other than 200 leaves the list empty, which notifyResult treats as
            // failure.
            if (fileLength != 0 && response.getStatusLine().getStatusCode() == 200) {
                M3u8Utils.parsePlaylist(url, inputStream, result);
            }
            return result;
        } catch (Exception e) {
            // Any exception ends in the null return below, which notifyResult reports as failure.
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager releases the client's connections on every
            // path.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    /**
     * notify result after request for m3u8 playlist.
     *
     * @param result the list of ts file, if it is not m3u8 playlist,return null
     */
    @Override
    protected void onPostExecute(Object result) {
        notifyResult((List<String>) result);
    }

    /**
     * Null and empty lists both count as failure; with no listener set, nothing is reported or
     * logged.
     */
    protected void notifyResult(List<String> tsList) {
        if (tsList != null && tsList.size() > 0) {
            if (listener != null) {
                listener.onSuccess();
                Log.i("M3U8DownloadableTask", " m3u8 can download, strUrl : " + url);
            }
        } else {
            if (listener != null) {
                listener.onFailure();
                Log.i("M3U8DownloadableTask", " m3u8 can not download, strUrl : " + url);
            }

        }
    }

    public void setListener(PlaylistCallback listener) {
        this.listener = listener;
    }
}
