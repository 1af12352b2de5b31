/*
 * Runs one browser tab on a VideoEnabledWebView and tracks, in pageState, whether the tab shows a
 * web page, the blank/home page, the offline page or a loading page, reporting each change to the
 * hosting activity through BrowserController. For the sites that siteKeyFor recognises, a
 * navigation from one site key to a different one opens a fresh view, and the old view is pushed
 * onto a bounded back stack. goBack and goForward first use the current view's own history, then
 * swap whole views between backStack and forwardStack. Web callbacks arrive through
 * BrowserWebCallback, and coded messages pass through dispatchMessage to a Handler that injects
 * scripts or starts video playback. Touch gestures drive the toolbar and full screen, and a color
 * filter on the layer paint gives the render modes saved in the "settings" preferences.
 */
package com.tm.uone.browser.webView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;

import com.tm.uone.BrowserApp;
import com.tm.uone.BrowserController;
import com.tm.uone.config.AppConfig2;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.entity.MediaPlayerJs;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.player.FullScreenHost;
import com.tm.uone.player.FullScreenPlayerView;
import com.tm.uone.homepage.HomePageView;
import com.tm.uone.homepage.HomePageViewFactory;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.AdFilterUtil;
import com.tm.uone.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.chromium.content.browser.ContentViewCore;
import org.chromium.ui.gfx.DeviceDisplayInfo;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkViewBridge;

public class WebPageManager implements BrowserWebCallback {

    /**
     * Values stored in pageState and returned by getDisplayMode; resume and updateToolbar compare
     * pageState with the literal 0, which is STATE_BLANK.
     */
    public static final int STATE_BLANK = 0x00;
    public static final int STATE_WEB = 0x01;
    public static final int STATE_OFFLINE = 0x02;
    public static final int STATE_LOADING = 0x03;

    /**
     * Static, so every instance shares it; each loadSettings call replaces it with the "settings"
     * preferences of the context it is given.
     */
    private static SharedPreferences prefs;
    private static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Static and set by loadSettings; the constructor reads it only when no URL is passed, so
     * loadSettings must run before that branch.
     */
    private static String homeUrl;

    private final String userAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 8_4 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Mobile/12H141 U ONE/2.1.4.59 Mobile";

    private int pageState = STATE_WEB;

    private GestureDetector gestureDetector;
    /**
     * A 4x5 Android ColorMatrix in row order. Under ColorMatrix rules each color row negates its
     * own channel and adds 255, and the last row keeps alpha, so red 200 becomes 55.
     */
    private static final float[] nightMatrix = new float[]{-1.0F, 0.0F,
                                                           0.0F,
                                                           0.0F, 255.0F, 0.0F, -1.0F,
                                                           0.0F,
                                                           0.0F, 255.0F, 0.0F, 0.0F,
                                                           -1.0F,
                                                           0.0F, 255.0F, 0.0F, 0.0F,
                                                           0.0F, 1.0F, 0.0F};
    /**
     * Read once in the constructor; while true, siteKeyFor always returns "", so navigations are
     * never split into new views.
     */
    private boolean pageCacheEnabled = false;
    private Activity activity;
    private VideoEnabledWebView webView;
    /**
     * Both stay null until ensureStacks runs, and every reader checks for null first. backStack
     * holds hidden earlier views with the newest last, and forwardStack holds views left by goBack
     * with the newest last.
     */
    private List<VideoEnabledWebView> backStack, forwardStack;
    /**
     * One Paint shared by every setLayerType call, so the filter set by applyColorMode applies to
     * the layer chosen next.
     */
    private Paint paint = new Paint();
    private BrowserController browserController;
    private FullScreenHost toolbarController;
    /**
     * Stays null until the end of the constructor, which creates it.
     */
    private Handler uiHandler = null;

    /**
     * Keys are host plus path with a trailing slash, as siteKeyFor builds them; the values are
     * short site labels.
     */
    private static HashMap<String, String> siteNames = null;

    /**
     * Last navigation source: 0 idle, 1 returnToHome, 2 goBack, 3 goForward, 4 loadUrl.
     * getThemeMode reports it, onPageFinished resets 2 and 3 to 0, and shouldOverrideUrl keeps
     * forward history while it is 2 or 3.
     */
    int navState = 0;

    private HomePageView homePageView;
    private boolean firstResume = true;

    /**
     * openUrlInNewWindow destroys the oldest view once the stack passes this size, so adding a
     * seventh view leaves six.
     */
    private static final int MAX_BACK_STACK = 6;

    /**
     * Fills the static map only once, even when several instances are created.
     */
    private static void initSiteNames() {
        if (siteNames == null) {
            siteNames = new HashMap<>();
            siteNames.put("m.toutiao.com/", "toutiao");
            siteNames.put("m.toutiao.com/search/", "toutiao");
            siteNames.put("m.weibo.cn/", "weibo");
        }
    }

    private static String siteNameFor(String url) {
        String result = null;
        if (siteNames != null) {
            result = siteNames.get(url);
        }
        if (result == null) {
            result = "";
        }
        return result;
    }

    private String siteKeyFor(String url) {
        String key = "";
        if (!pageCacheEnabled) {
            if (url != null) {
                try {
                    boolean isTaobao = url.contains(".taobao.com") || url.contains(".tmall.com");
                    if (isTaobao) {
                        URL url1 = new URL(url);
                        key = url1.getHost() + (url1.getPath().isEmpty() ? "/" : url1.getPath());
                    } else if (url.contains("toutiao") || url.contains("weibo")) {
                        URL url1 = new URL(url);
                        key = url1.getHost() + (url1.getPath().isEmpty() ? "/" : url1.getPath());
                        if (siteNames != null) {
                            if (!siteNames.containsKey(key)) {
                                key = "";
                            }
                        }
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        }
        return key;
    }

    /**
     * The last URL requested through loadUrl or shouldOverrideUrl. reloadPage uses it, and
     * getCurrentUrl reports it until the view has received a title.
     */
    private String currentUrl = "";

    /**
     * True from the start of a load until onPageFinished for the current view, or until goBack
     * swaps views.
     */
    private boolean pendingLoad = false;

    public static boolean debugFlag = false;
    /**
     * One-shot flag: set when a router URL is loaded by hand, so the next shouldOverrideUrl call
     * takes the normal branch and clears it.
     */
    boolean urlHandled = false;

    @SuppressLint("NewApi")
    public WebPageManager(Activity activity, String url, HomePageView homePageView) {

        // The site map must exist before any navigation is tested, and the view is created here
        // before its settings are applied.
        initSiteNames();

        this.activity = activity;
        this.pageCacheEnabled = AppPreferences.isPageCacheEnabled();

        webView = new VideoEnabledWebView(activity, this);

        if (pageCacheEnabled) {
            webView.setEnablePageCache(true);
        }

        gestureDetector = new GestureDetector(this.activity, new GestureHandler());
        webView.setOnTouchListener(new TouchHandler());

        this.homePageView = homePageView;

        String packageName = activity.getPackageName();

        // Starts a tab that opens on about:blank in the blank state instead of the default web
        // state.
        if (url != null) {
            if (url.startsWith("about:blank")) {
                pageState = STATE_BLANK;
            }
        }

        // The activity must implement both interfaces; a failed cast on either one is rethrown
        // with the same message.
        try {
            this.browserController = (BrowserController) activity;
            this.toolbarController = (FullScreenHost) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement BrowserController");
        }

        loadSettings(activity);

        // A non-null URL made only of whitespace loads nothing. A null URL loads the saved home
        // page, and "about:home" is shown as about:blank.
        if (url != null) {
            if (!url.trim().isEmpty()) {
                webView.loadUrl(url);
            }
        } else {
            if (homeUrl.startsWith("about:home")) {
                webView.loadUrl("about:blank");
            } else {
                webView.loadUrl(homeUrl);
            }
        }

        // Handler() binds to the looper of the constructing thread, so this object must be created
        // on a looper thread. It is created last; until then dispatchMessage drops messages.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The codes come from dispatchMessage and onProgress; codes not listed here are
                // ignored.
                switch (msg.what) {
                case 0x100:
                    // Sends the page's body HTML, wrapped in body tags, back to the script
                    // interface that the page exposes as window._VideoEnabledWebView.
                    runJavascript("javascript:" + "window._VideoEnabledWebView.getHtmlBodyLength('<body>'+document.getElementsByTagName('body')[0].innerHTML+'</body>');");
                    break;
                case 0xFF:
                // Leaves the loading state only if the tab is still loading; onProgress sends
                // 0x101 on each update above 40.
                case 0x101: {
                    if (pageState == WebPageManager.STATE_LOADING) {
                        showWebPage();
                    }
                    break;
                }
                case 0x102:
                    String injectScript = "javascript:" + AppConfig2.getInjectScript();
                    runJavascript(injectScript);
                    break;
                case 0x103:
                    String adControlJs = AppPreferences.getAdsControlJs();
                    // An ad-control script saved in the preferences takes priority, and the
                    // built-in ad filter is used only when none is stored.
                    injectScript = "javascript:" + (TextUtils.isEmpty(adControlJs) ? AppConfig2.getAdFilter() : adControlJs);
                    runJavascript(injectScript);
                    break;
                case 0x104:
                    injectScript = "javascript:" + AppConfig2.getStatisticsScript();
                    runJavascript(injectScript);
                    break;
                case 0x105:

                    FullScreenPlayerView tabManager = browserController.getTabManager();
                    if (tabManager != null) {
                        // The replacement video script is injected only when initViews returns
                        // false and a non-empty script is configured.
                        if (!tabManager.initViews()) {
                            MediaPlayerJs mpj = AppPreferences.getMediaPlayerJs();
                            if (mpj != null && !TextUtils.isEmpty(mpj.getReplaceVideo())) {
                                injectScript = "javascript:" + mpj.getReplaceVideo();
                                runJavascript(injectScript);
                            }
                        }
                    }
                    break;
                case 0x118:
                    String videoUrl = msg.getData().getString("url");
                    tabManager = browserController.getTabManager();

                    // Plays only non-empty URLs whose scheme is not data, and only when a player
                    // view exists.
                    if (!TextUtils.isEmpty(videoUrl) && !Uri.parse(videoUrl).getScheme().equals("data") && tabManager != null) {
                        tabManager.playVideo(videoUrl);
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }

    @Override
    public void dispatchMessage(Message message) {
        CrashLogger.logDebug("Notify", "notifyMsg", message.toString());
        if (uiHandler != null) {
            uiHandler.sendMessage(message);
        }
    }


    /**
     * Posts to the UI thread and reads webView only when the task runs, so the script goes to
     * whichever view is current then, or nowhere if it has been destroyed.
     */
    private void runJavascript(final String s) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.evaluateJavascript(s, null);
                    }
                }
            });
    }


    /**
     * Marks the tab as showing a web page and notifies the controller so it can change the shown
     * view.
     */
    private void showWebPage() {
        pageState = STATE_WEB;
        if (browserController != null) {
            browserController.goBack();
        }
    }

    /**
     * Uses the view's own URL when none is given. On about:blank it enters the blank state;
     * otherwise it leaves a non-web state for web only if back navigation is possible. The
     * controller is called only when the state actually changes.
     */
    private void updateNavigationState(String theUrl) {
        if (theUrl == null || theUrl.trim().isEmpty()) {
            if (webView == null) {
                return;
            }
            theUrl = webView.getUrl();
        }
        if (theUrl != null) {
            if (theUrl.startsWith("about:blank")) {
                if (pageState != STATE_BLANK) {
                    pageState = STATE_BLANK;
                    browserController.goBack();
                    browserController.clearSession();
                }
            } else if (pageState != STATE_WEB && canGoBack()) {
                pageState = STATE_WEB;
                browserController.goBack();
                browserController.clearSession();
            }
        }
    }

    /* apply saved settings */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public synchronized void loadSettings(Context context) {
        // Mode 0 clears the filter, 1 inverts, 2 removes saturation and 3 does both; other saved
        // values leave the paint unchanged.
        prefs = context.getSharedPreferences("settings", 0);

        homeUrl = prefs.getString("home", "about:home");

        int renderMode = prefs.getInt("renderMode", 0);

        applyColorMode(renderMode);

    }


    public boolean isWebViewShown() {
        return this.webView != null && this.webView.isShown();
    }


    /**
     * Also hides the menu when the player view reports initViews true, and pauses the home page
     * view whatever state the tab is in.
     */
    public synchronized void pause() {
        if (this.webView != null) {
            this.webView.pauseTimers();
            this.webView.onHide();
            FullScreenPlayerView tabManager = browserController.getTabManager();
            if (tabManager != null) {
                if (tabManager.initViews()) {
                    browserController.hideMenu();
                }
            }
        }
        if (homePageView != null) {
            homePageView.pause();
        }
    }

    /**
     * The first resume after construction never resumes the home page view. Later resumes resume
     * it only in the blank state, when it is the view on screen.
     */
    public synchronized void resume() {
        if (this.webView != null) {
            this.webView.resumeTimers();
            this.webView.onShow();
        }

        if (firstResume) {
            firstResume = false;
        } else if (homePageView != null) {
            if (pageState == 0) {
                homePageView.resume();
            }
        }
    }

    private boolean customViewShown;

    public void setCustomViewShown(boolean customViewShown) {
        this.customViewShown = customViewShown;
        if (!this.customViewShown) {
            browserController.hideKeyboard();
        }
    }

    public boolean isCustomViewShown() {
        return customViewShown;
    }

    /**
     * Reports a fixed 100 while a view exists and 0 after it is destroyed; it does not read real
     * progress.
     */
    public int getLoadProgress() {
        return this.webView != null ? 100 : 0;
    }

    public synchronized void stopLoading() {
        if (this.webView != null) {
            this.webView.stopLoading();
        }
    }

    /* applying the renderView hardware mode */
    public void enableHardwareLayer() {
        // Layer changes pass the shared paint, so the filter last set by applyColorMode takes
        // effect on the view.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /* clears the renderView mode */
    public void clearLayer() {
        webView.setLayerType(View.LAYER_TYPE_NONE, paint);
    }

    /* applying the renderView software mode */
    public void enableSoftwareLayer() {
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
    }

    /**
     * Each filtered mode needs a hardware layer for the paint's filter to apply; mode 0 removes
     * both the filter and the layer.
     */
    public void applyColorMode(int colorModel) {
        switch (colorModel) {
        case 0:
            paint.setColorFilter(null);
            clearLayer();
            break;
        case 1:
            ColorMatrixColorFilter filterInvert = new ColorMatrixColorFilter(nightMatrix);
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
            ColorMatrix invertMatrix = new ColorMatrix();
            invertMatrix.set(nightMatrix);
            ColorMatrix grayMatrix = new ColorMatrix();
            grayMatrix.setSaturation(0);
            ColorMatrix concatMatrix = new ColorMatrix();
            // Under ColorMatrix.setConcat the second matrix applies first, so colors are first
            // made gray and then inverted.
            concatMatrix.setConcat(invertMatrix, grayMatrix);
            ColorMatrixColorFilter filterInvertGray = new ColorMatrixColorFilter(concatMatrix);
            paint.setColorFilter(filterInvertGray);
            enableHardwareLayer();
            break;
        }
    }

    public synchronized void pauseWebTimers() {
        if (this.webView != null) {
            this.webView.pauseTimers();
        }
    }

    public synchronized void resumeWebTimers() {
        if (this.webView != null) {
            this.webView.resumeTimers();
        }
    }

    public void requestWebFocus() {
        if (this.webView != null) {
            if (!this.webView.hasFocus()) {
                this.webView.requestFocus();
            }
        }
    }

    public void setWebVisibility(int visibility) {
        if (this.webView != null) {
            this.webView.setVisibility(visibility);
        }
    }

    public void clearWebCache(boolean includeDiskFiles) {
        if (this.webView != null) {
            this.webView.clearCache(includeDiskFiles);
        }
    }

    /**
     * The offline and loading states retry currentUrl through loadUrl, which returns early if the
     * view already has that URL. The web state reloads the view in place with mode 0, and the
     * blank state does nothing.
     */
    public synchronized void reloadPage() {
        if (pageState == STATE_OFFLINE || pageState == STATE_LOADING) {
            loadUrl(currentUrl);
        } else if (pageState == STATE_WEB && this.webView != null) {
            pendingLoad = true;
            this.webView.reload(0);
        }
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Destroys the stacked views but not the current view, and leaves both lists empty but
     * non-null.
     */
    public void clearAllWebViews() {
        if (forwardStack != null) {
            for (VideoEnabledWebView view : forwardStack) {
                destroyView(view);
            }
            forwardStack.clear();
        }
        if (backStack != null) {
            for (VideoEnabledWebView view : backStack) {
                destroyView(view);
            }
            backStack.clear();
        }
    }

    /**
     * Stops and hides the view, then destroys the stacked views, detaches it from its parent and
     * destroys it. After this webView is null, and the methods that guard against null do nothing.
     */
    public synchronized void destroyWebView() {
        if (this.webView != null) {
            this.webView.stopLoading();
            this.webView.onHide();
            this.webView.clearAnimation();
            this.webView.setVisibility(View.GONE);
            this.webView.removeAllViews();
            this.webView.clearHistory();

            clearAllWebViews();

            this.webView.destroyDrawingCache();

            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(this.webView);
            }
            this.webView.onDestroy();
            this.webView = null;
        }
    }

    /**
     * From a page, the tab opens a URL made unique by a timestamp. On a split site it opens it in
     * a new view, so the site's view stays on the back stack; otherwise the same view loads it. It
     * then switches to home. From home it toggles between pages 0 and 1 and logs an event when
     * going to page 1.
     */
    public void handleBack() {

        browserController.openNewTab();

        if (pageState != STATE_BLANK) {

            if (this.webView != null) {
                this.webView.stopLoading();

                if (!TextUtils.isEmpty(siteKeyFor(this.webView.getCurrentHistoryUrl()))) {
                    openUrlInNewWindow("about:blank?from=uone & time=" + System.currentTimeMillis());
                } else {
                    this.webView.loadUrl("about:blank?from=uone & time=" + System.currentTimeMillis());
                }
                this.webView.clearLastErrorUrl();

            }
            returnToHome();

        } else {
            if (homePageView.getCurrentIndex() == 0) {
                browserController.showMenu();
                homePageView.switchToPage(1);
                ThirdPartyStats.onEvent(activity, "ToDiscovery", "Name", "回到首页");
            } else {
                homePageView.switchToPage(0);
            }
        }
    }

    /**
     * The requested home page is selected here only when the current view loads the blank URL
     * itself. In the blank state the page changes only if it differs from the one shown.
     */
    public void navigateToIndex(int index) {

        browserController.openNewTab();

        if (pageState != STATE_BLANK) {

            if (this.webView != null) {
                this.webView.stopLoading();
                if (!TextUtils.isEmpty(siteKeyFor(webView.getCurrentHistoryUrl()))) {
                    openUrlInNewWindow("about:blank?from=uone & time=" + System.currentTimeMillis());
                } else {
                    this.webView.loadUrl("about:blank?from=uone & time=" + System.currentTimeMillis());
                    homePageView.switchToPage(index);
                }
                this.webView.clearLastErrorUrl();

            }
            returnToHome();

        } else {
            if (homePageView.getCurrentIndex() != index) {
                browserController.showMenu();
                homePageView.switchToPage(index);
            }
        }
    }

    /**
     * navState 1 makes onPageFinished skip updateNavigationState for the blank page loaded on the
     * way home.
     */
    public void returnToHome() {
        checkWebView();
        navState = 1;
        if (pageState != STATE_BLANK) {
            pageState = STATE_BLANK; //set home page
        }
        browserController.goBack();
        browserController.clearSession();
    }

    /**
     * Reaches the non-public getBridge method of XWalkView by reflection; any of the caught
     * reflection failures returns null. getUserAgent below uses the same access and returns "" on
     * failure.
     */
    public ContentViewCore getContentViewCore() {
        if (webView != null) {
            try {
                Method m = XWalkView.class.getDeclaredMethod("getBridge");
                m.setAccessible(true);
                XWalkViewBridge o = (XWalkViewBridge) m.invoke(this.webView);
                return o.getXWalkContentForTest();
            } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException |
                    InvocationTargetException e) {
            }
        }
        return null;
    }

    public String getUserAgent() {
        if (webView != null) {
            try {
                Method m = XWalkView.class.getDeclaredMethod("getBridge");
                m.setAccessible(true);
                XWalkViewBridge o = (XWalkViewBridge) m.invoke(this.webView);
                return o.getSettings().getUserAgentString();
            } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException |
                    InvocationTargetException e) {
            }
        }
        return "";
    }

    /**
     * Three cases. Example: the current view C has no history and backStack holds [A, B]. C moves
     * to forwardStack, B becomes current and is resumed, and backStack becomes [A]. In-view
     * history keeps navState 2 until onPageFinished, while a swap resets it at once. In the
     * remaining cases pageState ends as STATE_WEB.
     */
    public synchronized void goBack() {
        navState = 2;
        if (hasBackHistory()) {
            updateToolbar();
            this.webView.goBack();
        } else if (backStack != null && backStack.size() > 0) {
            updateToolbar();
            // backStack already exists here; this makes sure forwardStack exists so the view being
            // left is kept.
            ensureStacks();

            this.webView.stopLoading();
            pendingLoad = false;

            this.webView.pauseTimers();
            this.webView.onHide();

            if (forwardStack != null) {
                forwardStack.add(this.webView);
            }

            if (backStack.size() > 0) {
                this.webView = backStack.get(backStack.size() - 1);
                this.webView.resumeTimers();
                this.webView.onShow();
                backStack.remove(backStack.size() - 1);

                // A restored view that shows a real page takes the tab out of the blank state.
                if (pageState == STATE_BLANK && !this.webView.getUrl().contains("about:blank")) {
                    pageState = STATE_WEB;
                }

            }
            updateNavigationState(null);
            navState = 0;
            return;
        }
        if (pageState != STATE_WEB) {
            pageState = STATE_WEB;
        }
    }

    /**
     * Mirrors goBack: with no in-view forward history, the newest view in forwardStack becomes
     * current and the view being left is pushed onto backStack.
     */
    public synchronized void goForward() {
        navState = 3;
        if (hasForwardHistory()) {
            updateToolbar();
            this.webView.goForward();
        } else if (canGoForward()) {
            updateToolbar();
            ensureStacks();

            this.webView.pauseTimers();
            this.webView.onHide();

            if (backStack != null) {
                backStack.add(this.webView);
            }

            if (forwardStack.size() > 0) {
                this.webView = forwardStack.get(forwardStack.size() - 1);
                this.webView.resumeTimers();
                this.webView.onShow();
                forwardStack.remove(forwardStack.size() - 1);
            }
            updateNavigationState(null);
            navState = 0;
            return;
        }
        if (pageState != STATE_WEB) {
            pageState = STATE_WEB;
        }
    }

    /**
     * True when the view has history or an earlier view is stacked; updateNavigationState uses
     * this to leave non-web states.
     */
    public boolean canGoBack() {
        return hasBackHistory() || (backStack != null && backStack.size() > 0);
    }

    private boolean hasBackHistory() {
        return this.webView != null && webView.canGoBack();
    }

    public boolean canGoForward() {
        return hasForwardHistory() || (forwardStack != null && forwardStack.size() > 0);
    }

    public boolean isPendingLoad() {
        return pendingLoad;
    }

    private boolean hasForwardHistory() {
        return this.webView != null && webView.canGoForward();
    }

    public VideoEnabledWebView getWebView() {
        return this.webView;
    }

    public Bitmap getTitleIcon() {
        return webView.getTitleClass().getFavicon();
    }

    public void setHomeActive(boolean active) {
        pageState = active ? STATE_WEB : STATE_BLANK;
    }

    /**
     * Forward history is cleared even when the call then returns early because the view already
     * has the URL, compared without case. Offline, nothing loads and the offline state is shown. A
     * javascript: URL keeps the web state, and any other URL enters the loading state.
     * setShouldOpenNew(true) lets the next navigation in this view be split.
     */
    public synchronized void loadUrl(String url) {

        if (this.webView != null) {

            clearForwardHistory();

            if (webView != null) {
                String currentUrl = webView.getUrl();
                if (currentUrl != null && currentUrl.equalsIgnoreCase(url)) {
                    return;
                }
            }

            navState = 4;
            currentUrl = url;

            webView.setTitleReceived(false);

            if (NetworkUtil.getNetworkType(activity) == -1) {
                pageState = STATE_OFFLINE;
                browserController.goBack();
            } else {
                this.webView.loadUrl(url);
                webView.setShouldOpenNew(true);
                if (url.startsWith("javascript")) {
                    pageState = STATE_WEB;
                } else {
                    pageState = STATE_LOADING;
                    pendingLoad = true;
                }
            }
        }

    }

    public synchronized void invalidateWebView() {
        if (this.webView != null) {
            this.webView.invalidate();
        }
    }

    /**
     * Outside the web state it returns the fixed home title. In the web state it uses the page
     * title once one is received, otherwise the URL.
     */
    public String getCurrentTitle() {

        String title = "首页";
        if (pageState == STATE_WEB) {
            title = this.webView.isTitleReceived() ? this.webView.getTitleClass().getTitle() :
                    this.getCurrentUrl();
        }
        return title;
    }

    /**
     * Until a title arrives the view's URL may not be final, so the last requested URL is returned
     * instead.
     */
    public String getCurrentUrl() {
        return webView != null && this.webView.isTitleReceived() ? this.webView.getUrl() :
                this.currentUrl;
    }

    public HomePageView getHomePageView() {
        return this.homePageView;
    }

    /**
     * Also changes visibility: the web view is shown in the web state and hidden in every other
     * state, where the factory supplies the page for that state.
     */
    public View getCurrentView() {
        View view;
        if (pageState == STATE_WEB) {
            if (this.webView != null && !this.webView.isShown()) {
                this.webView.setVisibility(View.VISIBLE);
            }
            view = this.webView;
        } else {
            if (this.webView != null && this.webView.isShown()) {
                this.webView.setVisibility(View.INVISIBLE);
            }
            view = HomePageViewFactory.getPageView(pageState);
        }
        return view;
    }

    public boolean isWebPageShown() {
        return pageState == WebPageManager.STATE_WEB;
    }

    @Override
    public int getDisplayMode() {
        return pageState;
    }

    private void checkWebView() {
        if (this.webView != null) {
        }
    }

    public boolean isOffline() {
        return this.pageState == STATE_OFFLINE;
    }


    public void onChildVisibility(int visibility, View childView) {

        if (visibility == View.VISIBLE) {
            if (childView != null) {
                if (!childView.isShown()) {
                }
            }
        }
    }

    /**
     * Enters full screen only when the preference is on and the tab is not blank; otherwise it
     * exits full screen and turns night mode off.
     */
    public void updateToolbar() {
        if (browserController != null) {
            if (AppPreferences.isFullScreenEnabled() && pageState != 0) {
                browserController.goForward();
                toolbarController.enterFullScreen();
            } else {
                browserController.setNightMode(false);
                toolbarController.exitFullScreen();
            }
        }
    }


    /**
     * Returning null lets the request load normally. App-scheme URLs get a bundled PNG, or null if
     * the asset cannot be opened. With runtime mode on, ad URLs get a response with no data.
     */
    @Override
    public WebResourceResponse interceptRequest(XWalkView view, String url) {
        WebResourceResponse response = null;
        if (url.startsWith("qiyimobile://") || url.startsWith("imgotv://player")) {
            try {
                InputStream inputStream =
                        activity.getAssets().open("icon_failed.png");
                response = new WebResourceResponse("image/png", "UTF-8", inputStream);
            } catch (IOException e) {
                e.printStackTrace();
                response = null;
            }
        } else if (AppPreferences.isRuntimeModeOn()) {
            if (AdFilterUtil.isAdUrl(url)) {
                response = new WebResourceResponse(null, null, null);
            }
        }

        return response;
    }


    //*****DETECTION SCROLL DIRECTIOR*********
    private void handleScroll(float starty, float endy, float startx, float endx) {
        if (isSteepScroll(starty, endy, startx, endx)) {
            browserController.openNewTab();
        } else {
            browserController.saveSession();
        }
    }

    /**
     * Measures the drag angle from vertical. Example: dx 30 and dy 10 downward give atan(3), about
     * 71.6 degrees, so true. dx 10 and dy 30 downward give 18.4 degrees, so false. Any upward drag
     * is true. A zero dy with nonzero dx gives 90 degrees, while no movement at all gives NaN and
     * false.
     */
    private boolean isSteepScroll(float starty, float endy, float startx, float endx) {
        double angle = Math.toDegrees(Math.atan(Math.abs(endx - startx) / Math.abs(endy - starty)));
        return angle > 45 || endy - starty < 0;
    }
    //*****DETECTION SCROLL DIRECTIOR*********

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        /**
         * A double tap turns off the long-press popup until the next show-press turns it on again.
         */
        private boolean longPressEnabled = true;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Both the scroll direction and the full-screen choice are decided again on every
            // scroll event.
            handleScroll(e1.getY(), e2.getY(), e1.getX(), e2.getX());

            if (AppPreferences.isFullScreenEnabled() && pageState != 0) {
                browserController.goForward();
                toolbarController.enterFullScreen();
            } else {
                browserController.setNightMode(false);
                toolbarController.exitFullScreen();
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (longPressEnabled) {
                browserController.showPopupAt((int) e.getRawX(), (int) e.getRawY());
            }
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
    }

    @Override
    public void onVisitedUrl(XWalkView view, String url) {
    }

    /**
     * Callbacks from stacked views are ignored. The title falls back to the URL when the page
     * gives none, and history records getCurrentTitle, which uses the URL until a title has been
     * received.
     */
    @Override
    public void onPageFinished(XWalkView view, String url) {
        if (view == this.webView) {

            pendingLoad = false;
            if (navState == 2 || navState == 3) {   //invoked by goBack/goForward
                if (NetworkUtil.getNetworkType(activity) != -1) {   //online
                    currentUrl = url;
                }
                navState = 0;
            }

            if (view.isShown()) {
                view.invalidate();
            }
            // Skipped while returning home, so the blank page loaded by returnToHome does not
            // repeat the state change.
            if (navState != 1 && url.startsWith("about:blank")) {
                updateNavigationState(null);
            }

            if (view.getTitle() != null && !view.getTitle().isEmpty()) {
                this.webView.getTitleClass().setTitle(view.getTitle());
            } else {
                this.webView.getTitleClass().setTitle(url);
            }
            if (browserController != null) {
                browserController.addHistory(getCurrentTitle(), url);
                browserController.hideKeyboard();
            }
        }
    }

    /**
     * Every update above 40 sends 0x101, and the handler acts only while the tab is still loading,
     * so the page is revealed before it finishes.
     */
    @Override
    public void onProgress(XWalkView view, int progress) {
        if (isWebViewShown()) {
            browserController.updateProgress(progress);
        }
        if (progress > 40) {
            Message msg = new Message();
            msg.what = 0x101;
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public int getThemeMode() {
        return navState;
    }

    @Override
    public void onPageStarted(XWalkView view, String url) {
        // The activity must be a BaseActivity; otherwise the cast throws.
        BaseActivity baseActivity = (BaseActivity) this.activity;
        baseActivity.setCurrentUrl(url);
    }

    private class TouchHandler implements View.OnTouchListener {

        int lastAction;

        /**
         * Returns false so the view still gets the event. Coordinates are divided by the display's
         * DIP scale before the hit test; at scale 3.0, x = 300 px becomes 100. Action 1 is
         * ACTION_UP, which allows the next navigation to be split.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (v != null && !v.hasFocus()) {
                v.requestFocus();
            }

            if (getCurrentView() instanceof VideoEnabledWebView) {
                int x, y;
                Context appContext = BrowserApp.getAppContext();
                DeviceDisplayInfo info = DeviceDisplayInfo.create(appContext);
                double scale = info.getDIPScale();
                x = (int) (event.getX() / scale);
                y = (int) (event.getY() / scale);
                ((VideoEnabledWebView) getCurrentView()).requestNewHitTestDataAt(x, y);
            }

            browserController.reload();
            this.lastAction = event.getAction();
            if (this.lastAction == 1) {
                webView.setShouldOpenNew(true);
            }
            gestureDetector.onTouchEvent(event);
            return false;
        }
    }

    private void ensureStacks() {
        if (backStack == null) {
            backStack = new ArrayList<>();
        }
        if (forwardStack == null) {
            forwardStack = new ArrayList<>();
        }
    }

    /**
     * Precondition: webView is non-null. The new view starts with shouldOpenNew false, so its own
     * first navigation cannot be split again before a touch-up or loadUrl sets it back. If
     * backStack is null, the old view is destroyed and is not kept.
     */
    private boolean openUrlInNewWindow(String url) {
        clearForwardHistory();

        // The old view is kept in a local so that, without a back stack, it can be destroyed after
        // the new view exists.
        VideoEnabledWebView oldView = this.webView;
        if (backStack != null) {
            backStack.add(this.webView);
            if (backStack.size() > MAX_BACK_STACK) { //keep max N back stack items
                destroyView(backStack.get(0));
                backStack.remove(0);
            }
        }

        this.webView.pauseTimers();
        this.webView.onHide();
        // The new view has no parent here; the caller notifies the controller after this returns.
        this.webView = new VideoEnabledWebView(this.activity, this);
        this.webView.setOnTouchListener(new TouchHandler());
        this.webView.setShouldOpenNew(false);
        this.webView.loadUrl(url);
        if (backStack == null) {
            destroyView(oldView);
        }
        return true;
    }

    /**
     * Counts stacked views only; the current view is not included.
     */
    public int getStackSize() {
        int result = 0;
        if (backStack != null) {
            result += backStack.size();
        }
        if (forwardStack != null) {
            result += forwardStack.size();
        }
        return result;
    }

    /**
     * Removes each entry after the current one, one at a time, and stops if a removal fails, which
     * would otherwise loop forever. It needs a non-null webView, then destroys every
     * forward-stacked view.
     */
    public void clearForwardHistory() {
        while (webView.canGoForward()) {
            int idx = webView.getCurrentHistoryEntryIndex();
            if (!webView.removeHistoryEntryAtIndex(idx + 1)) {
                break; //remove failed
            }
        }

        if (forwardStack != null) {
            for (VideoEnabledWebView view : forwardStack) {
                destroyView(view);
            }
            forwardStack.clear();
        }
    }

    @Override
    public boolean shouldOverrideUrl(XWalkView view, String theUrl) {

        String currentUrl1 = view.getCurrentHistoryUrl();

        if (currentUrl1 == null) {
            currentUrl1 = "";
        }

        boolean handled = false;
        if (view == webView && webView.getShouldOpenNew() && !theUrl.startsWith("intent://") &&
            !theUrl.contains("alipay.com")) {
            String currentSite = siteKeyFor(currentUrl1);
            String nextSite = siteKeyFor(theUrl);
            if (!TextUtils.isEmpty(currentSite) || !TextUtils.isEmpty(nextSite)) {
                if (!currentSite.equalsIgnoreCase(nextSite)) {
                    ensureStacks();
                    openUrlInNewWindow(theUrl);
                    browserController.goBack();
                    return true;
                }
            }
        }

        if (!urlHandled && webView.isWeiboRouterUrl(theUrl)) {
            webView.loadUrl(theUrl);
            urlHandled = true;
            handled = true;
        } else {

            if (urlHandled) {
                urlHandled = false;
            }

            // Navigations caused by goBack or goForward keep forward history; all others drop it.
            if (navState != 2 && navState != 3) {
                clearForwardHistory();
            }

            // Only the first navigation after a touch-up or loadUrl may be split; later redirects
            // stay in this view.
            webView.setShouldOpenNew(false);
            webView.setTitleReceived(false);
            currentUrl = theUrl;

            String scheme = Uri.parse(theUrl).getScheme();

            if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
                webView.setVideoHooked(false);
            }
            updateToolbar();

            if (!theUrl.startsWith("about:blank")) {
                pendingLoad = true;
                browserController.clearSession();
            }

            // Offline, the URL is blocked by returning true and the offline page is shown instead.
            if (NetworkUtil.getNetworkType(activity) == -1) {
                pageState = STATE_OFFLINE;
                browserController.goBack();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Same teardown as destroyWebView for a single view, without touching the stacks or the
     * webView field.
     */
    private void destroyView(VideoEnabledWebView view) {
        if (view != null) {
            view.stopLoading();
            view.onHide();
            view.clearAnimation();
            view.setVisibility(View.GONE);
            view.removeAllViews();
            view.clearHistory();

            view.destroyDrawingCache();

            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            view.onDestroy();

        }
    }

    /**
     * Sets the state directly, with none of the controller calls that updateNavigationState makes.
     */
    public void setPageState(int pageState) {
        this.pageState = pageState;
    }

    /**
     * Hands the tab the controller again, as when the browser screen comes back.
     */
    public void setBrowserController(BrowserController browserController) {
        this.browserController = browserController;
    }

    public void refreshWebView() {
        if (this.webView != null) {
            this.webView.clearLastErrorUrl();
        }
    }

}
