/*
 * Receives video and page events from JavaScript running in a Crosswalk web view and forwards them
 * to the BrowserController. Pause and end events dispatch the same controller event, video start
 * stops loading, and the rest only log. Page-body and navigation reports are posted to the main
 * looper and sent to handleNewWindow together with the web view set through setRelatedView.
 */
package com.tm.uone.browser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tm.uone.BrowserController;
import com.tm.uone.browser.webView.VideoEnabledWebView;
import com.tm.uone.log.CrashLogger;

import org.xwalk.core.JavascriptInterface;

public class VideoJsInterface {

	public BrowserController mBrowserController;
	private VideoEnabledWebView relatedWebView;

	public VideoJsInterface(BrowserController controller) {
		mBrowserController = controller;
	}

	/**
	 * Must be called before getHtmlBodyLength or notifyStart fire, otherwise they pass a null view
	 * to the controller.
	 */
	public void setRelatedView(VideoEnabledWebView currentView) {
		relatedWebView = currentView;
	}

	@JavascriptInterface
	public void notifyVideoEnd() {
		CrashLogger.logDebug("UONE", "GOT IT notifyVideoEnd");
		// Pause and end both dispatch event 263 with false, so the controller cannot tell them
		// apart.
		mBrowserController.dispatchEvent(263, false);
	}

	@JavascriptInterface
	public void notifyVideoBegin(String video, String title) {
		// Loading is stopped first; the video URL and title are only logged.
		mBrowserController.stopLoading2();
		CrashLogger.logDebug("UONE", "GOT IT notifyVideoBegin video:", video, " title:", title);
	}

	@JavascriptInterface
	public void notifyVideoFullScreen() {
		CrashLogger.logDebug("UONE", "GOT IT notifyVideoFullScreen");
	}

	@JavascriptInterface
	public void notifyVideoLoadStart(String video) {
		CrashLogger.logDebug("UONE", "GOT IT notifyVideoLoadStart:", video);
	}

	@JavascriptInterface
	public void jsPrintLog(String logContent) {
		CrashLogger.logDebug("UONE", "GOT IT jsPrintLog:", logContent);
	}

	@JavascriptInterface
	public void notifyVideoPause() {
		CrashLogger.logDebug("UONE", "GOT IT notifyVideoPause");
		mBrowserController.dispatchEvent(263, false);
	}

	@JavascriptInterface
	public void getHtmlBodyLength(final String body) {
		// The handler binds to the main Looper, so the posted work runs on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				CrashLogger.logDebug("UONE", "GOT IT body length : ", body.length());
				// Only bodies longer than 500 characters send message 255; shorter pages send
				// nothing.
				if (body.length() > 500) {
					Message msg = new Message();
					msg.what = 255;
					mBrowserController.handleNewWindow(msg, relatedWebView);
				}
			}
		});
	}

	@JavascriptInterface
	public void notifyStart(final String newUrl) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// The new URL travels in the message's data bundle under the "url" key.
				msg.what = 280;
				Bundle data = new Bundle();
				data.putString("url", newUrl);
				msg.setData(data);
				mBrowserController.handleNewWindow(msg, relatedWebView);
			}
		});
	}
}
