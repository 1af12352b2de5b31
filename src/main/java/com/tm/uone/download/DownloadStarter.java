/*
 * Runs on its own thread. It sends an HTTP HEAD request to the download URL with the given cookie
 * and user agent, reads Content-Type (without parameters) and Content-Disposition from a 200
 * response, and uses them to refine the DownloadManager request's MIME type and file name under
 * the public Downloads directory. It then posts back to the activity's UI thread, which either
 * shows a restriction toast or enqueues the request. Callers build it with a prepared request and
 * call start(), since run() performs network I/O.
 */
package com.tm.uone.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.sdk.instrumentation.HttpInstrumentation;
import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.DownloadTipHelper;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;

/**
 * 此类仅用于文件下载启动
 */
@Instrumented
public class DownloadStarter extends Thread {

    private Activity activity;
    private String url;
    private String cookie;
    private String userAgent;
    /**
     * The DownloadManager request that run() refines and enqueues; inside run() a local HttpHead
     * is also named request, so this.request is used to reach this field.
     */
    private DownloadManager.Request request;

    public DownloadStarter(Activity activity, DownloadManager.Request request, String url, String cookie, String userAgent) {
        this.activity = activity;
        this.request = request;
        this.url = url;
        this.cookie = cookie;
        this.userAgent = userAgent;
    }

    @Override
    public void run() {
        String filename = "";
        String mimetype = null;
        String contentDisposition = null;
        // A new client is made per run and closed in the finally block whether or not the request
        // succeeds.
        AndroidHttpClient client = AndroidHttpClient.newInstance(userAgent);
        HttpHead request = new HttpHead(url);


        if (cookie != null && cookie.length() > 0) {
            request.addHeader("Cookie", cookie);
        }


        try {
            // Only send the request, don't care about the body.
            HttpResponse response;

            if(!(client instanceof HttpClient)) {
                response = client.execute(request);
            } else {
            	response = HttpInstrumentation.execute((HttpClient) client, request);
            }

            // Any status other than 200 leaves mimetype null, so the request is later enqueued
            // without changes to its type or destination.
            if (response.getStatusLine().getStatusCode() == 200) {
                Header header = response.getFirstHeader("Content-Type");
                if (header != null) {
                    mimetype = header.getValue();
                    // 此处对MimeType加以处理
                    int index = mimetype.indexOf(';');
                    if (index != -1) {
                        mimetype = mimetype.substring(0, index);
                    }
                }

                header = response.getFirstHeader("Content-Disposition");
                if (header != null) {
                    contentDisposition = header.getValue();
                }
            }
        } catch (IllegalArgumentException ex) {
            // On a bad URL or I/O failure the HEAD request is aborted and run() continues with
            // null mimetype and an empty filename.
            request.abort();
        } catch (IOException ex) {
            // In case of an IOException we avoid the overhead of retrying the
            // request.
            request.abort();
        } finally {
            client.close();
        }

        if (mimetype != null) {
            // Generic types are replaced by the type mapped from the URL's extension, e.g. a .pdf
            // URL sent as text/plain gets application/pdf; the filename guess below still uses the
            // server's type.
            if (mimetype.equalsIgnoreCase("text/plain")
                    || mimetype.equalsIgnoreCase("application/octet-stream")) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                String mime = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(extension);
                if (mime != null) {
                    this.request.setMimeType(mime);
                }
            }
            filename = URLUtil.guessFileName(url, contentDisposition,
                    mimetype);

            this.request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, filename);
        }

        // Copies for the anonymous Runnable, which can only capture effectively final locals;
        // filename stays "" when the HEAD request produced no type.
        final String finalFileName = filename;
        final String finalMimeType = mimetype;
        
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The toast is shown only when the download_list_is_open preference is false and
                // DownloadTipHelper asks for a tip; otherwise the request is enqueued.
                if (!AppPreferences.getBoolean(
                        "download_list_is_open", activity, false)
                        && DownloadTipHelper.shouldShowTip(finalFileName, finalMimeType, url)) {
                    BrowserUtils.showToast(activity,
                            R.string.download_restriction);
                } else {
                    BrowserUtils.enqueueDownload(DownloadStarter.this.request);
                }

            }
        });
    }

}
