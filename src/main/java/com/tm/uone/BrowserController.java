package com.tm.uone;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;

import com.tm.uone.browser.webView.WebPageManager;
import com.tm.uone.player.FullScreenPlayerView;

import org.xwalk.core.XWalkView;

/**
 * Implemented by the browser activity; BrowserHandler casts its context to this type.
 */
public interface BrowserController {
	public FullScreenPlayerView getTabManager();

	public void saveSession();

	public void showUserCenter();

	public void switchTab(WebPageManager tab);

	public WebPageManager findTabByView(XWalkView view);

	public void openNewTab();

	public void closeTab();

	public Activity getActivity();

	public void setBottomBarVisibility(int visibility);

	public void reload();

	public boolean canGoBack();

	public void goBack();

	public void goForward();

	public boolean isPrivateMode();

	public void addHistory(String url, String title);

	public void hideMenu();

	public void showMenu();

	public void showPopupAt(final int anchorX, final int anchorY);

	public void setNightMode(boolean nightMode);

	public void toggleFullscreen();

	public void setLoadingIndicator(String url, boolean isLoading);

	public void setTitle(String title);

	public void handleNewWindow(Message resultMsg, XWalkView requestingView);

	/**
	 * Receives arg1 and arg2 from messages handled by BrowserHandler.
	 */
	public void handleResult(int requestCode, int resultCode);

	public void requestFocusUpdate(boolean focusUpdate, Message message);

	public void openFileChooser(ValueCallback<Uri> uploadFile);

	public void updateProgress(int progress) ;

	public boolean isLoading();

	public void stopLoading2();

	public void refreshPage();

	public XWalkView getWebView();

	public void hideKeyboard();

	public void clearSession();

	public Context getContext();
	public void loadUrl(String url);

	public void dispatchEvent(int eventId, Object object);
}
