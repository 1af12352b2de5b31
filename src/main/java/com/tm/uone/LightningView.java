/*
 * Wraps one browser tab: a VideoEnabledWebView, a home page view and a loading overlay, and
 * getCurrentView decides which of the three the host shows. The constructor builds and configures
 * the WebView, reads preferences through applySettings and starts the first load. The two inner
 * clients then drive the flags showingContent, pendingHomeView, pageFinished and loadingContent as
 * pages start, progress and finish. Callbacks that can arrive off the UI thread post numbered
 * messages to a Handler, which reveals content or injects script. Visible changes are reported to
 * the BrowserController, which the Activity passed in must implement.
 */
package com.tm.uone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tm.uone.config.AppConfig;
import com.tm.uone.config.FeatureSwitch;
import com.tm.uone.homepage.HomePageView;
import com.tm.uone.ordercenter.util.DebugLog;
import com.tm.uone.ordercenter.util.NetworkUtils;
import com.tm.uone.widgets.WebViewLoadingLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URISyntaxException;

public class LightningView {

    /**
     * Rows of a standard 4x5 ColorMatrix that map each color channel c to 255 - c and keep alpha
     * unchanged, so a red value of 200 becomes 55. Render modes 1 and 3 use it.
     */
    private static final float[] invertMatrix = {-1.0F, 0.0F, 0.0F, 0.0F, 255.0F, 0.0F, -1.0F, 0.0F, 0.0F, 255.0F, 0.0F, 0.0F, -1.0F, 0.0F, 255.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
    /**
     * Shared by all tabs and overwritten with the same decoded resource by every constructor call;
     * onPageStarted resets the tab favicon to it.
     */
    private static Bitmap defaultIcon;
    /**
     * Static, so every tab reads the same settings object. It is assigned in applySettings and
     * later read by shouldInterceptRequest, so applySettings must run before any request is
     * intercepted; the constructor keeps that order.
     */
    private static SharedPreferences prefs;
    private static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Static home address from the "home" preference, defaulting to about:home. The constructor
     * reads it for a null URL only after its own applySettings call has set it.
     */
    private static String homeUrl;
    /**
     * Static copy of the WebView's original agent string, taken by the most recently built tab.
     * applySettings uses it as the base on older systems and as the fallback for a custom agent.
     */
    private static String userAgent;
    private Activity activity;
    /**
     * Controller passed to the constructor and used only for top and bottom bar state;
     * browserController below is the Activity itself cast to the same interface.
     */
    private BrowserController controlHelper;
    private VideoEnabledWebView webView;
    private HomePageView homePageView;
    private TabInfo tabInfo;
    private BrowserController browserController;
    private boolean tabActive;
    /**
     * URL last requested, or last reported by the WebView. getCurrentUrl returns it instead of
     * webView.getUrl() while pageFinished is false.
     */
    private String loadedUrl = "";
    /**
     * Cleared when a load or redirect starts and set in onPageFinished and onReceivedTitle. It
     * chooses between the page title and the URL in getTitle, and between the two URL sources in
     * getCurrentUrl.
     */
    private boolean pageFinished = false;
    /**
     * True while the tab shows web content and false while it shows the home page view;
     * getCurrentView, getTitle, goBack and onResume all branch on it.
     */
    private boolean showingContent = true;
    private boolean fullscreen = false;
    private Paint paint = new Paint();
    private Handler handler = null;
    private LightenWebChromeClient chromeClient;
    private GestureDetector gestureDetector;
    private WebSettings webSettings;
    private WebViewLoadingLayout loadingLayout = null;
    /**
     * Last navigation kind: 1 after goHome, 2 after goBack, 3 after goForward, 4 after loadUrl, 0
     * before any of them. onPageFinished skips checkPageState while it is 1 unless the page is
     * about:blank.
     */
    int navigationState = 0;
    private NavigationHelper urlHandler;
    /**
     * Set in onPageStarted when the loading overlay replaces the WebView and cleared by
     * showContent. While it is set, every intercepted request also posts message 256.
     */
    private boolean loadingContent = false;
    /**
     * True until content is revealed, both at start and again after stopAndHide. While it and
     * showingContent are both true, getCurrentView returns the loading overlay, and onPageStarted
     * puts that overlay up.
     */
    private boolean pendingHomeView = true;


    /**
     * Builds the tab in a fixed order: views and helpers, the touch listener, the agent string and
     * settings, the first load, and the Handler last. The Handler binds to the Looper of the
     * thread running the constructor, so showContent and script injection run on that thread.
     * postMessage drops messages until the Handler exists.
     */
    @SuppressLint("NewApi")
    public LightningView(final Activity activity, BrowserController controller, String url, HomePageView homePageView) {
        this.activity = activity;
        controlHelper = controller;
        this.webView = new VideoEnabledWebView(activity);
        this.homePageView = homePageView;
        loadingLayout = new WebViewLoadingLayout(activity);
        tabInfo = new TabInfo(BrowserApp.getAppContext());
        activity.getPackageName();
        // A start address beginning with about:blank opens the tab on the home page view rather
        // than on web content.
        if (url != null && url.startsWith("about:blank")) {
            showingContent = false;
        }


        defaultIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.smali_icon);
        // The Activity itself must implement BrowserController; when it does not, the cast failure
        // is rethrown with a message naming the Activity.
        try {
            browserController = (BrowserController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement BrowserController");
        }

        urlHandler = new NavigationHelper(browserController);
        webView.setDrawingCacheBackgroundColor(0x00000000);

        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.setAnimationCacheEnabled(false);
        webView.setDrawingCacheEnabled(true);
        webView.setBackgroundColor(activity.getResources().getColor(android.R.color.white));

        // View.setBackground exists only from API 16, so older systems clear the root background
        // with the deprecated setBackgroundDrawable.
        if (sdkVersion > 15) {
            webView.setBackground(null);
            webView.getRootView().setBackground(null);
        } else {
            //noinspection deprecation
            webView.getRootView().setBackgroundDrawable(null);
        }
        webView.setWillNotCacheDrawing(false);
        webView.setAlwaysDrawnWithCacheEnabled(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setSaveEnabled(true);

        chromeClient = new LightenWebChromeClient(activity);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new LightningWebClient(activity));
        webView.setDownloadListener(new DownloadHandler(activity));
        gestureDetector = new GestureDetector(activity, new TouchGestureListener());
        // Measures vertical travel between finger down and finger up to detect an upward swipe. It
        // always returns false, so the WebView still receives the event for scrolling, clicks and
        // zoom.
        webView.setOnTouchListener(new View.OnTouchListener() {
            float downY;

            float currentY;

            int action;

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (v != null && !v.hasFocus()) {
                    v.requestFocus();

                }
                browserController.onWebViewTouched();

                action = event.getAction();
                currentY = event.getY();

                if (action == MotionEvent.ACTION_DOWN) {

                    downY = currentY;

                } else if (action == MotionEvent.ACTION_UP) {
                    // Any finger lift brings the bottom bar back if the controller has it enabled
                    // but hidden.
                    if (controlHelper.isBottomBarEnabled() && !controlHelper.isBottomBarShown()) {
                        controlHelper.setBottomBarShown(true);
                    }

                    // Upward swipe
                    if (currentY - downY < -10) {
                        // Screen y grows downward, so a lift above the press point gives a
                        // negative difference: down at 500 and up at 480 gives -20, which is below
                        // -10 and hides the bar.
                        browserController.hideActionBar();
                    }

                    // After the reset, a lift that follows no recorded press measures from 0, and
                    // a touch inside the view cannot then count as an upward swipe.
                    downY = 0;
                }

                gestureDetector.onTouchEvent(event);
                return false;

            }
        });
        userAgent = webView.getSettings().getUserAgentString();

        webSettings = webView.getSettings();
        String newUserAgent = "";
        // Inserts " U ONE" before the last slash of the system agent, so "... Mobile
        // Safari/537.36" becomes "... Mobile Safari U ONE/537.36". An agent with no slash keeps
        // its original value.
        int lastPositionOfSlash = userAgent.lastIndexOf("/");
        if (lastPositionOfSlash != -1) {
            String partForLast = userAgent.substring(lastPositionOfSlash,
                    userAgent.length());
            String partForFirst = userAgent.substring(0, lastPositionOfSlash);
            newUserAgent = partForFirst + " U ONE" + partForLast;
        }

        if (!newUserAgent.isEmpty()) {
            webSettings.setUserAgentString(newUserAgent);
        }

        // applySettings runs after this rewrite, so its agentchoose values 1 to 4 replace the
        // string set above. It also sets homeUrl, which the branch below reads.
        configureSettings(webView.getSettings(), activity);
        applySettings(activity);

        // A null URL loads the saved home address, except about:home, which keeps the home page
        // view and loads nothing. A blank or whitespace-only URL loads nothing and leaves
        // showingContent as it was.
        if (url != null) {
            if (!url.trim().isEmpty()) {
                webView.loadUrl(url);
            }
        } else {
            if (homeUrl.startsWith("about:home")) {
                showingContent = false;
            } else {
                webView.loadUrl(homeUrl);
            }
        }
        webView.ensureJsBridge();

        // Runs the work queued by postMessage and onProgressChanged. 255 reveals the content, and
        // 257 does so only while the loading overlay is shown. 256 passes the page body markup to
        // getHtmlBodyLength on the _VideoEnabledWebView script object. 258 injects the AppConfig
        // page script. 259 injects the feature script, or the default one when FeatureSwitch
        // returns null or empty.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 255: {
                        showContent();
                        break;
                    }
                    case 256: {
                        loadUrlOnUi("javascript:window._VideoEnabledWebView.getHtmlBodyLength('<body>'+document.getElementsByTagName('body')[0].innerHTML+'</body>');");
                        break;
                    }
                    case 257: {
                        if (getLoadingView() != null && getLoadingView().isShown()) {
                            showContent();
                        }
                        break;
                    }
                    case 258: {
                        String jsCode = "javascript:" + AppConfig.getPageScript();
                        loadUrlOnUi(jsCode);
                        break;
                    }
                    case 259: {
                        String jsCode = FeatureSwitch.getFeatureScript();
                        jsCode = "javascript:" + (TextUtils.isEmpty(jsCode) ? AppConfig.getDefaultFeatureScript() : jsCode);
                        loadUrlOnUi(jsCode);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Ends the loading phase. Clearing loadingContent stops message 256 from being posted, and
     * clearing pendingHomeView makes getCurrentView return the WebView. The overlay is then hidden
     * and the controller refreshes the visible view.
     */
    private void showContent() {

        loadingContent = false;
        pendingHomeView = false;
        setLoadingView(View.GONE, browserController.getOverlayView());
        webView.setVisibility(View.VISIBLE);
        browserController.refreshContentView();


    }


    private boolean hasBackHistory() {
        return webView != null && webView.canGoBack();
    }

    private boolean hasForwardHistory() {
        return webView != null && webView.canGoForward();
    }

    /**
     * Reflection targets for the pre-KitKat message bridge. setupPrivateApi looks up webViewCore
     * and sendMessageMethod, and bridgeFailed stops further lookups after an exception.
     */
    Object webViewCore;
    Method sendMessageMethod;
    boolean bridgeFailed;

    /**
     * Reads the private mProvider field of WebView and searches that object's class for
     * mWebViewCore; if mProvider cannot be read, the WebView class itself is searched. A missing
     * field or method sets bridgeFailed. A null core leaves both flags unset, so the lookup runs
     * again on the next message.
     */
    private void setupPrivateApi() {
        Object instance = this.webView;
        Class<?> clazz = WebView.class;
        try {
            Field mProvider = WebView.class.getDeclaredField("mProvider");
            mProvider.setAccessible(true);
            instance = mProvider.get(webView);
            clazz = instance.getClass();
        } catch (Throwable e) {
            // We'll guess it is of class type WebView if this fails
        }

        try {
            Field mWebViewCore = clazz.getDeclaredField("mWebViewCore");
            mWebViewCore.setAccessible(true);
            webViewCore = mWebViewCore.get(instance);
            if (webViewCore != null) {
                sendMessageMethod = webViewCore.getClass().getDeclaredMethod("sendMessage", Message.class);
                sendMessageMethod.setAccessible(true);
            }
        } catch (Throwable e) {
            bridgeFailed = true;
            Log.e("PrivateApiBridgeMode", "PrivateApiBridgeMode failed to find the expected APIs.", e);
        }

    }

    /**
     * Stops and pauses the page, clears its cache and hides the WebView while it keeps its layout
     * space. Setting pendingHomeView sends the next content load through the loading overlay
     * again.
     */
    private void stopAndHide() {
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
            webView.clearCache(true);
            pendingHomeView = true;
            webView.setVisibility(View.INVISIBLE);


        }
    }


    /**
     * Sets up the bridge on first use, then hands the string to the core object inside a Message
     * with what set to 194 and the string as obj. A failed invoke is only logged, and that script
     * is not run.
     */
    private void sendReflectedMessage(String msg) {
        if (sendMessageMethod == null && !bridgeFailed)
            setupPrivateApi();
        if (sendMessageMethod != null) {
            Message message = Message.obtain(null, 194, msg);
            try {
                sendMessageMethod.invoke(webViewCore, message);
            } catch (Throwable e) {
                Log.e("PrivateApiBridgeMode", "Reflection message bridge failed.", e);
            }
        }
    }

    /**
     * Script URLs can come from the Handler or other threads, so the load is posted to the UI
     * thread. Below KitKat the text goes through the reflected core message; from KitKat on
     * loadUrl is used directly. A destroyed tab, with webView null, ignores the request.
     */
    private void loadUrlOnUi(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        sendReflectedMessage(url);
                    else
                        webView.loadUrl(url);
                }
            }
        });
    }

    /**
     * Brings showingContent in line with the page actually loaded; a null or blank argument falls
     * back to webView.getUrl(). An about:blank page while content is shown switches to the home
     * view and sets pendingHomeView. Any other page while the home view is shown switches to
     * content, but only if back history exists. Only a switch refreshes the view and notifies the
     * controller.
     */
    private void checkPageState(String url) {
        if (url == null || url.trim().isEmpty()) {
            if (webView == null) {
                return;
            } else {
                url = webView.getUrl();
            }
        }

        if (url != null) {
            if (url.startsWith("about:blank")) {
                DebugLog.d("TAG", "GOTO :checkPageState about:blank:" + showingContent);

                if (showingContent) {
                    showingContent = false;
                    pendingHomeView = true;
                    DebugLog.d("TAG", "GOT IT:checkPageState contenView:" + showingContent);
                    browserController.refreshContentView();
                    browserController.onContentStateChanged();
                }

            } else {
                if (!showingContent && canGoBack()) {
                    showingContent = true;
                    DebugLog.d("TAG", "GOT IT:checkPageState contenView:" + showingContent);
                    browserController.refreshContentView();
                    browserController.onContentStateChanged();

                }
            }

        }
    }

    /**
     * Sets the color filter on the layer Paint: 0 removes it and drops the hardware layer, 1
     * inverts, 2 turns the page gray, and 3 does both. Any other value keeps the current mode. The
     * filter shows only because the WebView draws through a hardware layer that uses this Paint.
     */
    public void setRenderMode(int renderMode) {
        switch (renderMode) {
            case 0:
                paint.setColorFilter(null);
                disableHardwareLayer();
                break;
            case 1:
                ColorMatrixColorFilter filterInvert = new ColorMatrixColorFilter(
                        invertMatrix);
                paint.setColorFilter(filterInvert);
                enableHardwareLayer();
                break;
            case 2:
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                ColorMatrixColorFilter filterGray = new ColorMatrixColorFilter(cm);
                paint.setColorFilter(filterGray);
                enableHardwareLayer();
                break;
            case 3:
                ColorMatrix fInvert = new ColorMatrix();
                fInvert.set(invertMatrix);
                ColorMatrix fGray = new ColorMatrix();
                fGray.setSaturation(0);
                ColorMatrix f = new ColorMatrix();
                // setConcat(a, b) stores a times b, so a color passes through the grayscale matrix
                // first and is inverted afterwards.
                f.setConcat(fInvert, fGray);
                ColorMatrixColorFilter filterInvertGray = new ColorMatrixColorFilter(f);
                paint.setColorFilter(filterInvertGray);
                enableHardwareLayer();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the overlay only when VISIBLE is requested and the anchor exists and is not on screen;
     * every other case, including a null anchor, hides it.
     */
    public void setLoadingView(int visibility, View anchorView) {
        if (visibility == View.VISIBLE && anchorView != null && !anchorView.isShown()) {
            DebugLog.d("TAG", "setLoadingView visible!!!!!!!!!!!!");
            loadingLayout.showLoading();
        } else {
            DebugLog.d("TAG", "setLoadingView invisible!!!!!!!!!!!!");
            loadingLayout.hideLoading();
        }
    }

    /**
     * Copies the shared "settings" preferences into the WebView settings. The static prefs and
     * homeUrl are refreshed even after destroy, while everything after the null check needs a live
     * WebView.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public synchronized void applySettings(Context context) {
        prefs = context.getSharedPreferences("settings", 0);
        homeUrl = prefs.getString("home", "about:home");
        // Returns early when no WebView exists, for example after destroy().
        if (webView == null) {
            return;
        } else if (webSettings == null) {
            webSettings = webView.getSettings();
        }



        setRenderMode(prefs.getInt("renderMode", 0));


        webSettings.setGeolocationEnabled(true);

        // The plugin state is set only below KitKat: 0, 1 and 2 select off, on demand and on, and
        // other values leave it unchanged.
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            switch (prefs.getInt("enableflash", 0)) {
                case 0:
                    webSettings.setPluginState(WebSettings.PluginState.OFF);
                    break;
                case 1:
                    webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                    break;
                case 2:
                    webSettings.setPluginState(WebSettings.PluginState.ON);
                    break;
                default:
                    break;
            }
        }
        // Choice 1, the default, uses the customized default agent, from the system API above
        // Jelly Bean and from the saved original otherwise. 2 and 3 use fixed desktop and mobile
        // strings, and 4 uses the stored custom string or the original agent. Other values keep
        // the current agent.
        switch (prefs.getInt("agentchoose", 1)) {
            case 1:
                if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN) {
                    String defaultUserAgent = ToastUtil.customizeUserAgent(
                            WebSettings.getDefaultUserAgent(context));
                    webSettings.setUserAgentString(defaultUserAgent);
                } else {
                    String defaultUserAgent = ToastUtil.customizeUserAgent(userAgent);
                    webSettings.setUserAgentString(defaultUserAgent);
                }
                break;
            case 2:
                webSettings.setUserAgentString("Mozilla/5.0 (X11;"
                        + " Linux x86_64) AppleWebKit/537.36 (KHTML, like"
                        + " Gecko) Chrome/37.0.2049.0 Safari/537.36");
                break;
            case 3:
                webSettings.setUserAgentString("Mozilla/5.0 (Linux; U;"
                        + " Android 4.4; en-us; Nexus 4 Build/JOP24G)"
                        + " AppleWebKit/534.30 (KHTML, like Gecko)"
                        + " Version/4.0 Mobile Safari/534.30");
                break;
            case 4:
                webSettings.setUserAgentString(prefs.getString("userAgentString",
                        userAgent));
                break;
            default:
                break;
        }
        if (prefs.getBoolean("passwords", false)) {
            // setSavePassword is called only below Jelly Bean MR2; form data saving is turned on
            // at every level when the preference is true.
            if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webSettings.setSavePassword(true);
            }
            webSettings.setSaveFormData(true);
        }


        // When the preference is false, nothing about JavaScript is changed here.
        if (prefs.getBoolean("java", true)) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        }

        // Text reflow takes priority; otherwise KitKat and later use TEXT_AUTOSIZING and older
        // systems use NORMAL.
        if (prefs.getBoolean("textreflow", false)) {
            webSettings
                    .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        } else if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            webSettings
                    .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings
                    .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }


        webSettings.setBlockNetworkImage(prefs.getBoolean("blockimages", false));
        webSettings.setSupportMultipleWindows(false);
        webSettings.setUseWideViewPort(prefs.getBoolean("wideviewport", true));
        webSettings.setLoadWithOverviewMode(prefs.getBoolean("overviewmode", true));

        // Sizes 1 to 5 map to 200, 150, 100, 75 and 50 percent, so the default 3 gives 100
        // percent; other values keep the current zoom.
        switch (prefs.getInt("textsize", 3)) {
            case 1:
                webSettings.setTextZoom(200);
                break;
            case 2:
                webSettings.setTextZoom(150);
                break;
            case 3:
                webSettings.setTextZoom(100);
                break;
            case 4:
                webSettings.setTextZoom(75);
                break;
            case 5:
                webSettings.setTextZoom(50);
                break;
            default:
                break;
        }
    }

    /**
     * Queues msg on the tab's Handler, which runs it on the thread that built the tab. A message
     * is dropped if the Handler is still null.
     */
    public void postMessage(Message msg) {
        DebugLog.i("Notify", "notifyMsg" + msg.toString());

        if (handler != null) {
            handler.sendMessage(msg);
        }
    }


    /**
     * Sets the WebView options that no preference controls: caches and databases under the app's
     * cache and files directories, zoom gestures without on-screen buttons, UTF-8 as the default
     * text encoding, and options gated by API level.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void configureSettings(WebSettings settings, Context context) {

        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setAppCacheMaxSize(Long.MAX_VALUE);
        }
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setEnableSmoothTransition(true);
        }
        if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN) {
            settings.setMediaPlaybackRequiresUserGesture(true);
        }

        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            //noinspection deprecation
            settings.setDatabasePath(context.getCacheDir() + "/databases");
        }

        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(context.getCacheDir().toString());
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setGeolocationDatabasePath(context.getFilesDir().toString());
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowContentAccess(true);
        settings.setDefaultTextEncodingName("utf-8");


        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

    }


    /**
     * Filters long presses. A double-tap gesture clears longPressEnabled and the next show-press
     * sets it again, so a long press reaches the controller only when no double tap has come since
     * the last show-press.
     */
    private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean longPressEnabled = true;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            longPressEnabled = false;
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            longPressEnabled = true;

        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (longPressEnabled) {
                browserController.onLongPress();
            }
        }

    }


    /**
     * Marks the tab as showing content and records navigation kind 4. When NetworkUtils reports
     * type -1, the controller's onPageLoad is called instead, and the WebView, loadedUrl and
     * pageFinished are left alone. url must not be null, because startsWith is called on it first.
     */
    public synchronized void loadUrl(String url) {
        if (!url.startsWith("about:blank")) {

            browserController.hideActionBar();
        }
        if (webView != null) {

            showingContent = true;
            navigationState = 4;
            if (NetworkUtils.getNetworkType(activity) == -1) {
                browserController.onPageLoad(webView, false, 0, url);
            } else {
                webView.loadUrl(url);
                loadedUrl = url;
                pageFinished = false;
            }

        }
    }

    public void setTabActive(boolean tabActive) {
        this.tabActive = tabActive;
        // Each change of the active flag makes the controller redraw its tab list.
        browserController.updateTabs();
    }

    public boolean isWebViewShown() {
        return webView != null && webView.isShown();
    }

    public synchronized void onPause() {
        if (webView != null) {
            webView.onPause();
            // Also closes any custom view through the chrome client, which tells the controller to
            // hide it.
            chromeClient.onHideCustomView();
        }

        if (homePageView != null) {
            homePageView.refreshHeader();
        }

    }

    public void setWebVisibility(int visibility) {
        if (webView != null) {
            webView.setVisibility(visibility);
        }


    }

    public void clearCache(boolean disk) {
        if (webView != null) {
            webView.clearCache(disk);
        }
    }

    public synchronized void onResume() {
        if (webView != null) {
            webView.onResume();
        }

        // While the home view is showing, that view's pause method is called after the WebView
        // resumes.
        if (homePageView != null && !showingContent) {
            homePageView.pause();
        }
    }

    public void setFullscreen(boolean b) {
        fullscreen = b;
    }

    public synchronized void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * setRenderMode calls these two after updating the Paint, so the chosen filter is passed along
     * with the layer type.
     */
    public void enableHardwareLayer() {
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    public void disableHardwareLayer() {
        webView.setLayerType(View.LAYER_TYPE_NONE, paint);
    }

    public synchronized void pauseTimers() {
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    public synchronized void resumeTimers() {
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    /**
     * Tears down in order: blank page, stop, pause, clear history, hide, remove children and
     * drawing cache, detach from the parent, and only then destroy. Setting webView to null
     * afterwards turns the null-checked methods of this class into no-ops.
     */
    public synchronized void destroy() {

        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.onPause();
            webView.clearHistory();
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroyDrawingCache();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }

    }

    /**
     * Acts only while content is shown. The appended time makes each blank URL differ from the
     * previous one, and checkPageState still matches it because it starts with about:blank. goHome
     * then stops loading and switches to the home view.
     */
    public void loadBlankPage() {
        if (showingContent) {
            webView.loadUrl("about:blank?from=uone & time="
                    + System.currentTimeMillis());
            goHome();
        }
    }

    /**
     * Stops and hides the WebView and records navigation kind 1, so onPageFinished rechecks state
     * only for a blank page. showingContent is false afterwards in every case: true is cleared
     * directly, and false stays false whatever isValidUrl returns.
     */
    public void goHome() {

        stopAndHide();
        navigationState = 1;

        if (showingContent || !ToastUtil.isValidUrl(getCurrentUrl())) {
            showingContent = false;
        }
        DebugLog.d("TAG", "GOTO :goHome:" + showingContent);
        browserController.refreshContentView();
        browserController.onContentStateChanged();


    }


    public String getUserAgent() {
        return webView != null ? webView.getSettings().getUserAgentString() : "";
    }


    /**
     * Records navigation kind 2 and hides both bars before stepping back. The switch from the home
     * view to content happens whether or not a step back was taken.
     */
    public synchronized void goBack() {

        navigationState = 2;
        if (webView != null && hasBackHistory()) {
            resetNavigationFlags();
            webView.goBack();
        }
        if (!showingContent) {
            showingContent = true;
            webView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Mirrors goBack for forward history, with navigation kind 3.
     */
    public synchronized void goForward() {

        navigationState = 3;
        if (webView != null && hasForwardHistory()) {
            resetNavigationFlags();
            webView.goForward();

        }
        if (!showingContent) {
            showingContent = true;
            webView.setVisibility(View.VISIBLE);
        }

    }

    public boolean canGoBack() {
        return hasBackHistory();
    }

    public boolean canGoForward() {
        return hasForwardHistory();
    }


    public VideoEnabledWebView getWebView() {
        return webView;
    }

    /**
     * While content is shown, returns the stored tab title once the page has finished and the
     * current URL before that; the home view gets a fixed label.
     */
    public String getTitle() {
        if (showingContent) {

            return pageFinished ? tabInfo.getTitle() : getCurrentUrl();
        } else {
            return "首页";
        }
    }

    public String getCurrentUrl() {
        return (webView != null && pageFinished) ? webView.getUrl() : loadedUrl;
    }

    public HomePageView getHomePageView() {
        return homePageView;
    }

    public View getCurrentView() {

        // Returns the home page view when content is not shown, the loading overlay while content
        // still awaits its reveal, and the WebView otherwise.
        return showingContent ? pendingHomeView ? getLoadingView() : getWebView() : getHomePageView();
    }

    public boolean isContentShown() {
        return showingContent;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public View getLoadingView() {
        return loadingLayout;
    }

    /**
     * Hides both bars; goBack, goForward and every overridden URL load call it.
     */
    public void resetNavigationFlags() {
        controlHelper.setTopBarShown(false);
        controlHelper.setBottomBarShown(false);
    }

    /**
     * Page-level callbacks. They keep loadedUrl, pageFinished and the tab title current, swap
     * between the loading overlay and the WebView, ask the user about auth, certificate errors and
     * form resubmission, and send non-web schemes to other apps.
     */
    public class LightningWebClient extends WebViewClient {
        Context mActivity;

        LightningWebClient(Context activity) {
            mActivity = activity;
        }

        @Override
        public void onFormResubmission(WebView view, final Message dontResend, final Message resend) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    mActivity);
            builder.setTitle(mActivity
                    .getString(R.string.title_form_resubmission));
            builder.setMessage(
                    mActivity.getString(R.string.message_form_resubmission))
                    .setCancelable(true)
                    .setPositiveButton(mActivity.getString(R.string.action_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resend.sendToTarget();
                                }
                            })
                    .setNegativeButton(mActivity.getString(R.string.action_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dontResend.sendToTarget();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageFinished = true;
            loadedUrl = url;
            if (view.isShown()) {

                view.invalidate();
            }
            DebugLog.d("TAG", "GOTO : onPageFinished " + showingContent + " URL: " + getCurrentUrl() + " loadedUrl: " + url);

            // After goHome, navigation kind 1, only a blank page triggers the recheck, so a
            // non-blank page finishing afterwards does not switch the tab back to content.
            if (navigationState != 1 || url.startsWith("about:blank")) {
                checkPageState(null);
            }

            // A page without a title is titled with its URL, and the controller hears about the
            // untitled page only when the home view is not on screen.
            if (view.getTitle() == null || view.getTitle().isEmpty()) {
                tabInfo.setTitle(url);
                if (!homePageView.isShown()) {
                    browserController.onUntitledPage();
                }

            } else {
                tabInfo.setTitle(view.getTitle());
            }

            if (browserController != null) {
                browserController.updateHistory(getTitle(), url);
                browserController.updateTabs();
                browserController.refreshContentView();
            }

        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            final LightningView currentTab = browserController.getTabForView(view);
            if (currentTab.isContentShown() && pendingHomeView) {
                DebugLog.d("TAG", "GOT IT: onPageStarted:" + showingContent);
                browserController.refreshContentView();
                if (!url.startsWith("about:blank")) {
                    view.setVisibility(View.GONE);
                    setLoadingView(View.VISIBLE, browserController.getOverlayView());
                }
                loadingContent = true;

            }
            if (isWebViewShown()) {
                browserController.updateUrl(url);
                if (!url.startsWith("about:blank")) {
                    browserController.hideActionBar();
                }

            }
            tabInfo.setFavicon(defaultIcon);
            browserController.updateTabs();
            browserController.onPageLoad(view, false, 0, getCurrentUrl());

            if(NetworkUtils.getNetworkType(mActivity) == -1){
                view.stopLoading();
            }
        }


        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            DebugLog.d("TAG", "GOT IT: onReceivedError " + showingContent + " URL " + getCurrentUrl());
            checkPageState(null);

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(final WebView view,
                                              final HttpAuthHandler handler, final String host, String realm) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            final EditText name = new EditText(mActivity);
            final EditText password = new EditText(mActivity);
            LinearLayout layout = new LinearLayout(mActivity);
            layout.setOrientation(LinearLayout.VERTICAL);

            layout.addView(name);
            layout.addView(password);

            name.setHint(mActivity.getString(R.string.hint_username));
            password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            password.setTransformationMethod(new PasswordTransformationMethod());
            password.setHint(mActivity.getString(R.string.hint_password));
            builder.setTitle(mActivity.getString(R.string.title_sign_in));
            builder.setView(layout);
            builder.setCancelable(true)
                    .setPositiveButton(mActivity.getString(R.string.title_sign_in),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    String user = name.getText().toString();
                                    String pass = password.getText().toString();
                                    handler.proceed(user.trim(), pass.trim());
                                    DebugLog.v("Lightning", "Request Login");
                                }
                            })
                    .setNegativeButton(mActivity.getString(R.string.action_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    handler.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(mActivity.getString(R.string.title_warning));
            builder.setMessage(
                    mActivity.getString(R.string.message_untrusted_certificate))
                    .setCancelable(true)
                    .setPositiveButton(mActivity.getString(R.string.action_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.proceed();
                                }
                            })
                    .setNegativeButton(mActivity.getString(R.string.action_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.cancel();
                                }
                            });
            final AlertDialog alert = builder.create();
            // Every certificate error needs the user's consent before proceeding
            alert.show();
        }

        @Override
        public void onScaleChanged(final WebView view, final float oldScale,
                                   final float newScale) {

            if (view.isShown()) {
                view.invalidate();
            }

        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            DebugLog.v("WebResourceResponse", "WebResourceResponse URL:" + url);

            if (loadingContent) {
                Message message = new Message();
                message.what = 256;
                postMessage(message);
            }

            Message message = new Message();
            message.what = 259;
            postMessage(message);

            message = new Message();
            message.what = 258;
            postMessage(message);

            if (!prefs.getBoolean("useProxy", false)) {

            }

            return null;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            pageFinished = false;
            loadedUrl = url;
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Only http and https loads clear the video hook.
            if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
                webView.setVideoHooked(false);
            }

            resetNavigationFlags();
            DebugLog.d("TAG", "GOT IT: shouldOverrideUrlLoading " + showingContent + " URL: " + getCurrentUrl() + " loadedUrl: " + url);

            if (!url.startsWith("about:blank")) {
                checkPageState(url);
            }

            if (NetworkUtils.getNetworkType(mActivity) == -1) {
                browserController.onPageLoad(view, false, 0, url);
                return true;

            } else if (browserController.isDefaultLoadingEnabled()) {
                return super.shouldOverrideUrlLoading(view, url);
            } else if (url.startsWith("about:")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else if (url.startsWith("mailto:")) {
                // Builds an email intent from the mailto parts and reloads the current page;
                // returning true keeps the WebView from loading the mailto URL.
                MailTo mailTo = MailTo.parse(url);
                Intent i = ToastUtil.newEmailIntent(mActivity, mailTo.getTo(),
                        mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                mActivity.startActivity(i);

                view.reload();
                return true;
            } else if (url.startsWith("intent://")) {
                // The URL is normalized and parsed as an intent URI, and a parse failure returns
                // false so the WebView tries the URL itself. The BROWSABLE category and the
                // cleared component and selector leave the choice of target to the system resolver
                // among activities that accept browsable intents. A missing activity is only
                // logged.
                Intent intent = null;
                try {
                    String intentUrl = ToastUtil.normalizeIntentUrl(url);
                    intent = Intent.parseUri(intentUrl, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException ex) {
                    return false;
                }
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    try {
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                        DebugLog.d("Lightning", "ActivityNotFoundException");
                    }
                    return true;
                }
                view.reload();
                return true;
            } else {
                return urlHandler.handleUrl(webView, url);
            }


        }
    }

    /**
     * Browser-level callbacks: progress, title and icon for this tab, custom-view video, new
     * windows, geolocation prompts and file choosers, most of them passed straight to the
     * controller.
     */
    public class LightenWebChromeClient extends WebChromeClient implements
            MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener {
        Context mActivity;
        private WebChromeClient.CustomViewCallback videoViewCallback;
        private boolean isVideoFullscreen;
        private FullscreenCallback toggledFullscreenCallback;
        private ViewGroup activityVideoView;
        private View activityNonVideoView;
        private VideoEnabledWebView webView;
        private FrameLayout videoViewContainer;
        private View loadingView;

        LightenWebChromeClient(Context context) {
            mActivity = context;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return browserController.getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return browserController.getVideoLoadingProgressView();
        }

        @Override
        public void onHideCustomView() {
            browserController.onHideCustomView();
            super.onHideCustomView();
        }

        @Override
        @Deprecated
        public void onShowCustomView(View view,
                                     int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
            browserController.onShowCustomView(view, requestedOrientation, callback);
            super.onShowCustomView(view, requestedOrientation, callback);
        }

        @Override
        public void onShowCustomView(View view,
                                     CustomViewCallback callback) {
            Activity currentActivity = browserController.getActivity();
            browserController.onShowCustomView(view, currentActivity.getRequestedOrientation(), callback);
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(mActivity.getString(R.string.location));
            String org;
            if (origin.length() > 50) {
                org = origin.subSequence(0, 50) + "...";
            } else {
                org = origin;
            }
            builder.setMessage(org + mActivity.getString(R.string.message_location))
                    .setCancelable(true)
                    .setPositiveButton(mActivity.getString(R.string.action_allow),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    callback.invoke(origin, true, true);
                                }
                            })
                    .setNegativeButton(
                            mActivity.getString(R.string.action_dont_allow),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    callback.invoke(origin, false, true);
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        public boolean isVideoFullscreen() {
            return isVideoFullscreen;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            browserController.onCreateWindow(isUserGesture, resultMsg);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            if (isWebViewShown()) {
                browserController.updateProgress(newProgress);
            }

            if (newProgress > 40) {
                Message message = new Message();
                message.what = 257;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            tabInfo.setFavicon(icon);
            browserController.updateTabs();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (title.isEmpty()) {
                tabInfo.setTitle(view.getUrl());
            } else {
                tabInfo.setTitle(title);
            }
            pageFinished = true;
            browserController.updateTabs();
            loadedUrl = view.getUrl();

        }

        /**
         * All three overloads drop the accept type and capture hint and pass only the callback to
         * the controller.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            browserController.openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            browserController.openFileChooser(uploadMsg);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            browserController.openFileChooser(uploadMsg);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {

            onHideCustomView();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }

        public void setOnToggledFullscreen(FullscreenCallback callback) {
            this.toggledFullscreenCallback = callback;
        }

        /**
         * Takes the back key only while isVideoFullscreen is true, closing the custom view;
         * otherwise it returns false and the caller handles back.
         */
        public boolean onBackPressed() {

            if (isVideoFullscreen) {
                onHideCustomView();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Title and favicon of one tab. The title starts as the new-tab string and never becomes null,
     * and a null favicon is replaced by the default icon.
     */
    public class TabInfo {


        private String title;
        private Bitmap favicon;
        private Bitmap defaultFavicon;

        public TabInfo(Context context) {
            defaultFavicon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.smali_icon);
            favicon = defaultFavicon;
            title = activity.getString(R.string.action_new_tab);
        }


        public String getTitle() {
            return title;
        }

        public void setFavicon(Bitmap icon) {
            favicon = icon;
            if (favicon == null) {
                favicon = defaultFavicon;
            }

        }

        public void setTitle(String title) {
            if (title == null) {
                this.title = "";
            } else {
                this.title = title;
            }
        }
    }
}
