/*
 * Declares the hooks a browser host gives this web view: page start, finish and progress, visited
 * URLs, message dispatch, URL override and request interception, and the theme and display modes.
 */
package com.tm.uone.browser.webView;

import android.os.Message;
import android.webkit.WebResourceResponse;

import org.xwalk.core.XWalkView;

public interface BrowserWebCallback {

    void onPageStarted(XWalkView view, String url);

    void onPageFinished(XWalkView view, String url);

    void dispatchMessage(Message msg);


    boolean shouldOverrideUrl(XWalkView view, String url);


    WebResourceResponse interceptRequest(XWalkView view, String url);


    int getThemeMode();

    int getDisplayMode();

    void onVisitedUrl(XWalkView view, String url);

    public void onProgress(XWalkView view, int percentage);
}
