/*
 * Extends WebView with page loading that covers itself with a loading overlay or, when there is no
 * network, a retry overlay, both added to the WebView's parent. A page counts as loaded when a
 * bridge callback reports body HTML longer than 500 characters, or, below API 17, when the page
 * finishes. WebViewClient callbacks and the bridge post Messages, and messageHandler turns them
 * into state changes and script runs on the thread that built the view. Every intercepted request
 * also triggers an ad-removal script and, in runtime mode, requests that AdFilterUtil matches are
 * blocked. Touch gestures show or hide a floating title bar and open a long-press menu for links
 * and images.
 */
package com.tm.uone.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tm.uone.BrowserController;
import com.tm.uone.BrowserActivity;
import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.config.AppConfig2;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.download.DownloadListener;
import com.tm.uone.util.AdFilterUtil;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.NetworkUtil;
import com.tm.uone.widgets.DataLoadFailureLayout;
import com.tm.uone.widgets.ItemPopupMenu;
import com.tm.uone.widgets.WebFloatingButton;
import com.tm.uone.widgets.WebViewLoadingLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BrowserWebView extends WebView {

    /**
     * The what code of the Message handed to the reflected WebViewCore sendMessage, with the
     * script string as its obj.
     */
    private static final int MSG_LEGACY_JS = 194;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_LOADING = 1;
    /**
     * The last URL given to setLoadUrl; the failure overlay's refresh reloads it.
     */
    private String currentUrl = "";
    private String linkUrl = "";
    private String imageUrl = "";
    /**
     * Set by every touch and cleared by the next URL override or by setLoadUrl, so only navigation
     * that follows a touch is routed through BrowserActivity.loadUrl.
     */
    private boolean userTouched = false;
    private Activity activity;
    private BrowserController browserCallback;
    private GestureDetector gestureDetector;
    private WebFloatingButton titleBar;
    private TitleVisibilityListener scrollListener;
    private WebViewLoadingLayout loadingLayout = null;
    private DataLoadFailureLayout failureLayout = null;
    /**
     * MODE_NORMAL while a load is still being detected; MODE_LOADING once LOAD_COMPLETE has
     * arrived, which stops further body-length checks until setLoadUrl resets it.
     */
    private int loadState = MODE_NORMAL;
    private final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Cached by reflectWebViewCore for sendLegacyJs; reflectionFailed stops further attempts once
     * reflection has thrown.
     */
    private Object webViewCore;
    private Method sendMessageMethod;
    boolean reflectionFailed;

    public BrowserWebView(Context context) {
        super(context);

        // The context must be an Activity, or this cast throws; browserCallback stays null unless
        // the context also implements BrowserController, and each menu action that uses it checks
        // for null.
        activity = (Activity) context;
        if (context instanceof BrowserController) {
            browserCallback = (BrowserController) context;
        }
        initSettings();
    }

    public void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);

        // Cache and geolocation paths are set only when a cache directory exists; otherwise they
        // are left unset.
        if (activity != null && activity.getCacheDir() != null) {
            settings.setAppCachePath(this.activity.getCacheDir().toString());
            settings.setGeolocationDatabasePath(this.activity.getFilesDir().toString());
        }

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Below API 17 every public method of a bridge object is reachable from page script, so
        // the bridge is only exposed where @JavascriptInterface is enforced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            addJavascriptInterface(new JsHandler(), "handler");
        }

        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Without the bridge the body length cannot be reported, so the finished page
                // counts as loaded.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Sends the same completion the bridge would, so below API 17 the loading
                    // overlay is removed when the page finishes.
                    Message msg = new Message();
                    msg.what = LOAD_COMPLETE;
                    postMessage(msg);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Each resource load while detection is pending schedules another body-length
                // check, so a body that grows past the threshold is noticed on a later resource.
                if (loadState == MODE_NORMAL) {
                    Message msg = new Message();
                    msg.what = DETECT_HTML_DELAY;
                    postMessage(msg);
                }
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Navigation to either prefix is swallowed: returning true means the WebView loads
                // nothing.
                if (url.startsWith("qiyimobile://") || url.startsWith("http://ota.iqiyi.com")) {
                    return true;
                }
                // The flag is consumed here: a navigation that follows a touch is handed to the
                // activity and not loaded by this WebView, while redirects without a new touch
                // return false and load in place.
                if (userTouched) {
                    userTouched = false;
                    ((BrowserActivity) activity).loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            @SuppressLint("NewApi")
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Posted for every request, so the ad-removal script runs repeatedly while a page
                // loads; this callback runs off the UI thread, so it only posts a message.
                Message msg = new Message();
                msg.what = AD_REMOVE_DELAY;
                postMessage(msg);
                if (null != request && null != request.getUrl() && AppPreferences.isRuntimeModeOn() && AdFilterUtil.isAdUrl(request.getUrl().toString())) {
                    // A response with no MIME type, encoding or stream gives the blocked request
                    // an empty result instead of network content.
                    WebResourceResponse response = new WebResourceResponse(null, null, null);
                    return response;
                }
                return null;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Message msg = new Message();
                msg.what = AD_REMOVE_DELAY;
                postMessage(msg);
                // Same filtering for the String-based callback, which the WebView uses on versions
                // before the WebResourceRequest variant.
                if (null != url && AppPreferences.isRuntimeModeOn() && AdFilterUtil.isAdUrl(url)) {
                    return new WebResourceResponse(null, null, null);
                }
                return null;
            }
        });

        // Turns the raw touches passed on by TouchListener into the scroll and long-press
        // callbacks of GestureListener.
        gestureDetector = new GestureDetector(activity, new GestureListener());
        setOnTouchListener(new TouchListener());
    }

    /**
     * Clears the current page, then either loads url with the loading overlay shown or, when there
     * is no network, shows the failure overlay without loading.
     */
    public void setLoadUrl(String url) {
        currentUrl = url;
        // 先清空页面内容
        runJavascript("javascript:document.body.innerHTML=\"\"");
        int isNetWorkEnable = NetworkUtil.getNetworkType(BrowserApp.getAppContext());
        // A network type of -1 is taken as no network.
        boolean isNetworkUnavailable = (-1 == isNetWorkEnable);
        if (isNetworkUnavailable) {
            // Created once and reused; its refresh hides the overlay and calls setLoadUrl again,
            // which once more chooses between loading and failure.
            if (null == failureLayout) {
                failureLayout = new DataLoadFailureLayout(BrowserApp.getAppContext());
                failureLayout.setOnClickListener(new DataLoadFailureLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        hideOverlay(failureLayout);
                        setLoadUrl(currentUrl);
                    }
                });
            }
            failureLayout.updateView(BrowserApp.getAppContext());
            showOverlay(failureLayout);
        } else {
            loadUrl(currentUrl);
            // Resetting to MODE_NORMAL reopens load detection for the new page, and clearing
            // userTouched keeps an older touch from rerouting the page's first redirect.
            loadState = MODE_NORMAL;
            userTouched = false;
            if (null == loadingLayout) {
                loadingLayout = new WebViewLoadingLayout(BrowserApp.getAppContext());
            }
            showOverlay(loadingLayout);
        }
    }

    /**
     * Moves the overlay onto the WebView's parent, on top of the WebView; if the WebView has no
     * ViewGroup parent, nothing is shown.
     */
    private void showOverlay(View overlayLayout) {
        if (null == overlayLayout) {
            return;
        }

        // A view can have only one parent, so it is detached first; adding it while still attached
        // would throw IllegalStateException.
        ViewParent parent = overlayLayout.getParent();
        if (parent != null) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(overlayLayout);
        }

        // The failure overlay is pushed down by 80 dp.
        if (overlayLayout instanceof DataLoadFailureLayout) {
            overlayLayout.setPadding(0, AppUtils.dpToPx(BrowserApp.getAppContext(), 80), 0, 0);
        }
        ViewParent webviewParent = getParent();
        if (webviewParent != null && webviewParent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) webviewParent;
            group.addView(overlayLayout);
            overlayLayout.bringToFront();
        }
    }

    private void hideOverlay(View overlayLayout) {
        if (null == overlayLayout) {
            return;
        }

        ViewParent parent = overlayLayout.getParent();
        if (parent != null) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(overlayLayout);
        }
    }

    /**
     * Unlike showOverlay, this leaves the loading overlay in place if it is already attached
     * anywhere, so repeated calls add it at most once.
     */
    public void showLoadingLayout() {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ViewGroup) {
            if (null == loadingLayout) {
                loadingLayout = new WebViewLoadingLayout(BrowserApp.getAppContext());
            }
            if (null != loadingLayout.getParent()) {
                return;
            }
            ViewGroup group = (ViewGroup) parent;
            group.addView(loadingLayout);
            loadingLayout.bringToFront();
        }
    }

    /**
     * Messages are dropped if the handler is null; the field is initialised before the constructor
     * body runs, so it is set by the time initSettings registers the callbacks.
     */
    public void postMessage(Message message) {
        if (null != messageHandler) {
            messageHandler.sendMessage(message);
        }
    }

    // 通过反射取得WebViewCore的sendMessage方法，用于旧系统执行JS
    private void reflectWebViewCore() {
        // If WebView has a private mProvider field, its value and class are used to find
        // mWebViewCore; otherwise the search stays on WebView and this object.
        Object target = this;
        Class<?> cls = WebView.class;
        try {
            Field provider = WebView.class.getDeclaredField("mProvider");
            provider.setAccessible(true);
            target = provider.get(this);
            try {
                cls = target.getClass();
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
        try {
            Field coreField = cls.getDeclaredField("mWebViewCore");
            coreField.setAccessible(true);
            webViewCore = coreField.get(target);
            // A null core leaves reflectionFailed false, so the lookup is tried again on the next
            // legacy script.
            if (webViewCore != null) {
                sendMessageMethod = webViewCore.getClass()
                        .getDeclaredMethod("sendMessage", Message.class);
                sendMessageMethod.setAccessible(true);
            }
        } catch (Throwable ignored) {
            // Any failure here marks reflection as failed, so sendLegacyJs does not try it again.
            reflectionFailed = true;
        }
    }

    /**
     * Runs a script below KitKat by posting it to WebViewCore through the reflected sendMessage;
     * without that method the script is dropped, and errors from the call are ignored.
     */
    private void sendLegacyJs(String script) {
        if (sendMessageMethod == null && !reflectionFailed) {
            reflectWebViewCore();
        }
        if (sendMessageMethod == null) {
            return;
        }
        Message msg = Message.obtain(null, MSG_LEGACY_JS, script);
        try {
            sendMessageMethod.invoke(webViewCore, msg);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Posts the script to the activity's UI thread, using evaluateJavascript from KitKat on and
     * the reflected WebViewCore path before that; nothing runs if there is no activity.
     */
    private void runJavascript(final String javaScript) {
        if (null == activity) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BrowserWebView.this != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        BrowserWebView.this.evaluateJavascript(javaScript, null);
                    } else {
                        sendLegacyJs(javaScript);
                    }
                }
            }
        });
    }

    /**
     * Exposed to page script as "handler" from API 17 on; the DETECT_HTML_DELAY script calls
     * getHtmlBodyLength with the page's body HTML.
     */
    final class JsHandler {
        @JavascriptInterface
        public void getHtmlBodyLength(final String mBody) {
            // Called on the JavaScript bridge thread, which has no Looper of its own.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The string includes the 13-character "<body>" and "</body>" wrapper, so the
                    // inner HTML must exceed 487 characters; a shorter body sends nothing, and the
                    // overlay stays until a later check passes.
                    if (mBody.length() > 500) {
                        Message message = new Message();
                        message.what = LOAD_COMPLETE;
                        if (null != messageHandler) {
                            messageHandler.sendMessage(message);
                        }
                    }

                }
            });
        }
    }

    private static final int LOAD_COMPLETE = 255;
    private static final int DETECT_HTML_DELAY = 256;
    private static final int AD_REMOVE_DELAY = 259;
    /**
     * Created with the constructing thread's looper, so load-state changes and script launches run
     * one at a time on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_COMPLETE://收到这个消息则说明页面加载完成
                    // Only the first completion after setLoadUrl hides the overlay; later ones
                    // find MODE_LOADING and do nothing.
                    if (loadState == MODE_NORMAL) {
                        loadState = MODE_LOADING;
                        if (null != loadingLayout) {
                            hideOverlay(loadingLayout);
                        }
                    }
                    break;
                case DETECT_HTML_DELAY:
                    // Wraps the body's innerHTML in body tags and passes it to the bridge, which
                    // judges its length.
                    runJavascript("javascript:" + "handler.getHtmlBodyLength('<body>'+document.getElementsByTagName('body')[0].innerHTML+'</body>');");
                    break;
                case AD_REMOVE_DELAY:
                    // The ad-control script from preferences wins; the AppConfig2 filter is used
                    // only when the stored one is empty.
                    String javascript = AppPreferences.getAdsControlJs();
                    if (TextUtils.isEmpty(javascript)) {
                        javascript = AppConfig2.getAdFilter();
                    }
                    javascript = "javascript:" + javascript;
                    runJavascript(javascript);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 判断滑动方向：横向偏移角度大于45度或向上滑动时返回true，由此实现标题栏的隐藏和显示
     */
    private boolean isVerticalScroll(float firstY, float secondY, float firstX, float secondX) {
        // 两个方向偏移量
        float offsetYDistance = secondY - firstY;
        float offsetXDistance = secondX - firstX;
        // 判断滚动的角度是否大于45度
        double angle = Math.toDegrees(Math.atan(Math.abs(offsetXDistance) / Math.abs(offsetYDistance)));
        // Example: moving 30 px right and 40 px up gives atan(30/40), about 36.9 degrees, but the
        // upward offset makes the result true; 10 px right and 50 px down gives about 11.3 degrees
        // and false. With no vertical offset the ratio is infinite, giving 90 degrees and true;
        // with no offset at all it is NaN and false.
        return angle > 45 || offsetYDistance < 0;
    }

    public void showTitleBar() {
        if (null == activity || null == this) {
            return;
        }
        if (null == titleBar) {
            // The floating button instance is fetched again after every hideTitleBar, which drops
            // the reference.
            titleBar = WebFloatingButton.getInstance(activity);
        }
        titleBar.show(activity, this);
    }

    /**
     * 隐藏标题栏
     */
    public void hideTitleBar() {
        if (titleBar != null) {
            titleBar.hide();
            titleBar = null;
        }
    }

    /**
     * Receives the Message filled by requestFocusNodeHref, whose Bundle holds the focused node's
     * "url" and "src", along with the screen coordinates set in onLongPress.
     */
    private Handler urlHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String url = bundle.getString("url");
                    String src = bundle.getString("src");
                    showContextMenu(url, src, msg.arg1, msg.arg2);
                }
            }
        }
    };

    /**
     * 长按菜单
     */
    public void showContextMenu(String url, String imgUrl, int x, int y) {
        // Clears the previous selection so a press on blank space leaves no earlier link behind.
        this.linkUrl = "";
        this.imageUrl = "";
        HitTestResult result = getHitTestResult();
        ItemPopupMenu popupMenu = null;
        // A URL from the focused node comes first, together with its image source; otherwise the
        // hit test's extra becomes the link and imageUrl stays empty.
        if (null != url) {
            this.linkUrl = url;
            this.imageUrl = imgUrl;
            popupMenu = new ItemPopupMenu(activity);
            if (null != result) {
                switch (result.getType()) {
                    case HitTestResult.IMAGE_TYPE:
                        // The menu variant follows the hit type: 1 for a plain image, 2 for an
                        // image inside a link, and 3 for anything else, including a missing hit
                        // test result when the node gave a URL.
                        popupMenu.populateItems(1);
                        break;
                    case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        popupMenu.populateItems(2);
                        break;
                    default:
                        popupMenu.populateItems(3);
                        break;
                }
            } else {
                popupMenu.populateItems(3);
            }
        } else if (null != result && null != result.getExtra()) {
            this.linkUrl = result.getExtra();
            popupMenu = new ItemPopupMenu(activity);
            switch (result.getType()) {
                case HitTestResult.IMAGE_TYPE:
                    popupMenu.populateItems(1);
                    break;
                case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    popupMenu.populateItems(2);
                    break;
                default:
                    popupMenu.populateItems(3);
                    break;
            }
        }
        // Nothing is shown when the link is empty, even if a menu was built.
        if (null != popupMenu && !TextUtils.isEmpty(linkUrl)) {
            popupMenu.showAt(this, x, y);
            popupMenu.setOnItemClickListener(new ItemPopupMenu.OnItemClickListener() {
                @Override
                public void onItemClick(View v) {
                    switch (v.getId()) {
                        case R.id.opennewtab:       //新标签打开
                            if (browserCallback != null) {
                                // true for the open-in-new-tab item and false for the
                                // open-in-background item.
                                browserCallback.setLoadingIndicator(linkUrl, true);
                            }
                            break;
                        case R.id.openbackground:    //后台打开
                            if (browserCallback != null) {
                                browserCallback.setLoadingIndicator(linkUrl, false);
                            }
                            break;
                        case R.id.copylink:    //复制链接
                            BrowserUtils.copyToClipboard(linkUrl, BrowserApp.getAppContext());
                            break;
                        case R.id.savepicture: { //保存图片
                            // Saving needs an SDK level above 8; the image source is preferred and
                            // the link is the fallback, so after the hit-test path the link itself
                            // is saved.
                            if (sdkVersion > 8) {
                                String downloadUrl = "";
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    downloadUrl = imageUrl;
                                } else {
                                    downloadUrl = linkUrl;
                                }
                                if (!TextUtils.isEmpty(downloadUrl)) {
                                    DownloadListener.saveImage(activity, downloadUrl);
                                }
                            }
                        }
                        break;
                        case R.id.viewpicture: {   //查看图片
                            // Passes the image source, or the link when there is none, to
                            // browserCallback.loadUrl.
                            if (browserCallback != null) {
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    browserCallback.loadUrl(imageUrl);
                                } else {
                                    browserCallback.loadUrl(linkUrl);
                                }
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A true result, meaning a sideways move or a finger moving up, hides the bar;
            // otherwise the bar is shown, on every scroll event.
            if (isVerticalScroll(e1.getY(), e2.getY(), e1.getX(), e2.getX())) {
                hideTitleBar();
                // The listener hears only steps larger than 5 px; distanceY is the previous
                // position minus the current one, so it is positive when the finger moves up.
                if (null != scrollListener && distanceY > 5) {
                    scrollListener.onHideTitle();
                }
            } else {
                showTitleBar();
                if (null != scrollListener && distanceY < -5) {
                    scrollListener.onShowTitle();
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Message msg = urlHandler.obtainMessage();
            if (null != msg) {
                msg.setTarget(urlHandler);
                msg.arg1 = (int) e.getRawX();
                msg.arg2 = (int) e.getRawY();
                // The WebView fills the message's Bundle with the focused node and sends it to
                // urlHandler, the target set above; arg1 and arg2 carry the raw screen position
                // for the menu.
                requestFocusNodeHref(msg);
            }
        }
    }

    private class TouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Every touch arms userTouched and focuses the view before gesture detection.
            userTouched = true;
            if (null != v) {
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
            }
            gestureDetector.onTouchEvent(e);
            // Returning false lets the WebView handle the touch itself, so scrolling and clicks
            // still work.
            return false;
        }
    }

    /**
     * Returns an empty string when settings are unavailable.
     */
    public String getUserAgent() {
        String userAgent = "";
        WebSettings settings = getSettings();
        if (null != settings) {
            userAgent = settings.getUserAgentString();
        }
        return userAgent;
    }

    public void setListener(TitleVisibilityListener listener) {
        scrollListener = listener;
    }

    /**
     * Implemented by the owner passed to setListener, to follow title bar visibility changes
     * driven by scrolling.
     */
    public interface TitleVisibilityListener {

        void onShowTitle();

        void onHideTitle();

    }
}
