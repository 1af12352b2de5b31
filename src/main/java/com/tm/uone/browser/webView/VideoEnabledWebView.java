/*
 * Wraps a Crosswalk XWalkView as a browser tab that plays video, keeps its page title and favicon,
 * and passes page events to a host. The constructor taking a BrowserWebCallback builds a working
 * tab. It casts the context to BrowserController, installs VideoUIClient and VideoResourceClient,
 * registers the JavaScript bridge and applies engine settings fetched through reflection. The two
 * inner clients receive engine events and forward them to BrowserController and the callback. They
 * share the pendingJump and loadingPending flags, which are set when a navigation is checked.
 * Back-key handling in full screen, load-error retries and the dialog for jumping to another app
 * live on the view itself.
 */
package com.tm.uone.browser.webView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

import com.tm.uone.BrowserApp;
import com.tm.uone.BrowserController;
import com.tm.uone.R;
import com.tm.uone.UrlTracker;
import com.tm.uone.browser.UrlOverrideHandler;
import com.tm.uone.browser.VideoJsInterface;
import com.tm.uone.config.AppConfig2;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.download.DownloadHandler;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.widgets.SmsOrderDialog;
import com.tm.uone.player.FullScreenPlayerView;
import com.tm.uone.setting.SettingsObservable;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.NetworkUtil;
import com.tm.uone.util.UoneConstants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.chromium.content.browser.ContentVideoView;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkSettings;
import org.xwalk.core.internal.XWalkViewBridge;

public class VideoEnabledWebView  extends XWalkView {


    /**
     * Holds the tab's title and favicon. A new tab starts with the decoded default icon and the
     * new-tab string, and setFavicon and setTitleAndFavicon store the default whenever they are
     * given a null icon.
     */
    public static class PageTitle {
        private Bitmap favicon;
        private String title;
        private Bitmap defaultFavicon;

        public PageTitle(final Context context) {
            defaultFavicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.smali_icon);
            favicon = defaultFavicon;
            title = context.getString(R.string.action_new_tab);
        }

        @SuppressWarnings("unused")
        public void setFavicon(final Bitmap icon) {
            favicon = icon;
            if (favicon == null) {
                favicon = defaultFavicon;
            }
        }

        /**
         * Maps a null title to "", so getTitle does not return null after this call.
         */
        @SuppressWarnings("unused")
        public void setTitle(final String webTitle) {
            if (webTitle == null) {
                title = "";
            } else {
                title = webTitle;
            }
        }

        /**
         * Unlike setTitle, stores the title exactly as given, so a null title stays null here.
         */
        @SuppressWarnings("unused")
        public void setTitleAndFavicon(final String webTitle, final Bitmap icon) {
            title = webTitle;
            favicon = icon;
            if (favicon == null) {
                favicon = defaultFavicon;
            }
        }

        @SuppressWarnings("unused")
        public String getTitle() {
            return title;
        }

        @SuppressWarnings("unused")
        public Bitmap getFavicon() {
            return favicon;
        }
    }

    private BrowserController browserController;

    /**
     * Kept only for callers through isVideoHooked and setVideoHooked; nothing in this class
     * changes it.
     */
    private boolean videoHooked = false;

    private PageTitle pageTitle;
    /**
     * Set to true by onReceivedTitle; callers reset it through setTitleReceived.
     */
    private boolean titleReceived = false;
    private boolean shouldOpenNew = false;

    private String userAgent;

    /**
     * Set by every shouldOverrideUrlLoading call and read in onPageLoadStopped, which clears it
     * only when the Hmjs flag is 1.
     */
    private boolean pendingJump = false;

    /**
     * Set together with pendingJump; while it is true, onProgressChanged forwards progress to the
     * callback, and a report of 100 clears it.
     */
    private boolean loadingPending = false;

    private UrlOverrideHandler urlHandler;

    /**
     * Set only by the callback constructor and used for dialogs and for starting intents.
     */
    private Context context;

    /**
     * Created on first use by showJumpDialog and reused on later calls.
     */
    private SmsOrderDialog jumpDialog;

    /**
     * Null when getBridgeSettings fails, in which case configureSettings applies nothing.
     */
    private XWalkSettings settings;

    private VideoJsInterface jsBridge;

    private BrowserWebCallback callback;

    public void setShouldOpenNew(boolean value) {
        shouldOpenNew = value;
    }

    public boolean getShouldOpenNew() {
        return shouldOpenNew;
    }

    /**
     * The layout constructors set only browserController; the callback, page title, clients and
     * settings are set up by the callback constructor alone.
     */
    public VideoEnabledWebView(final Context context, final AttributeSet attrs) {
        super(context,attrs);
        try {
            this.browserController = (BrowserController) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement BrowserController");

        }
    }


    /**
     * defStyle is not passed on; super receives only the context and attrs.
     */
    public VideoEnabledWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context,attrs);
        try {
            this.browserController = (BrowserController) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement BrowserController");

        }
    }

    /**
     * The context must implement BrowserController, or a ClassCastException naming the context is
     * thrown. It must also be an Activity, because the resource client below receives it cast to
     * Activity.
     */
    public VideoEnabledWebView(final Context context, BrowserWebCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        // The title holder decodes its default icon and title string from the application context,
        // not from this view's context.
        pageTitle = new PageTitle(BrowserApp.getAppContext());
        try {
            this.browserController = (BrowserController) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement BrowserController");

        }
        this.configureView();
        VideoUIClient mVideoUIClient = new VideoUIClient(this,context);
        setUIClient(mVideoUIClient);
        this.setDownloadListener(new DownloadHandler(context));
        VideoResourceClient mVideoResourceClient = new VideoResourceClient(this,(Activity) context);
        setResourceClient(mVideoResourceClient);
        urlHandler = new UrlOverrideHandler(browserController);
        ensureJsBridge();
        configureSettings();
    }
    @SuppressWarnings("TryWithIdenticalCatches")
    private XWalkSettings getBridgeSettings() {
        try {
            java.lang.reflect.Method m = XWalkView.class.getDeclaredMethod("getBridge");
            m.setAccessible(true);
            XWalkViewBridge bridge = (XWalkViewBridge) m.invoke(this);
            return bridge.getSettings();
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return  null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }

    }

    @SuppressLint("NewApi")
    public void configureView() {
        setDrawingCacheBackgroundColor(0);
        setFocusableInTouchMode(true);
        setFocusable(true);
        setAnimationCacheEnabled(false);
        setDrawingCacheEnabled(true);
        setBackgroundColor(BrowserApp.getAppContext().getResources().getColor(android.R.color.white));
        if (UoneConstants.SDK_VERSION >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(null);
            getRootView().setBackground(null);
        } else {
            //noinspection deprecation
            setBackgroundDrawable(null);
            //noinspection deprecation
            getRootView().setBackgroundDrawable(null);
        }
        setWillNotCacheDrawing(false);
        setAlwaysDrawnWithCacheEnabled(true);
        setScrollbarFadingEnabled(true);
        setSaveEnabled(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {

        settings = getBridgeSettings();

        if(settings != null) {
            String ua = settings.getUserAgentString();
            // userAgent stays empty when the original string has no slash, and an empty value is
            // neither applied nor stored.
            userAgent = "";
            // The marker goes in front of the last slash segment. For "A/1 B/2" the last slash is
            // at index 5, so mark is "/2" and markU is "A/1 B U ONE", giving "A/1 B U ONE/2".
            int indexToInject = ua.lastIndexOf("/");
            if (indexToInject != -1) {
                String mark = ua.substring(indexToInject, ua.length());
                String markU = ua.substring(0, indexToInject) + " U ONE";
                userAgent = markU + mark;
            }
            if (!userAgent.isEmpty()) {
                settings.setUserAgentString(userAgent);
                // The modified agent string is also handed to AppConfig2.setDataPath.
                AppConfig2.setDataPath(userAgent);
            }
            settings.setDomStorageEnabled(true);

            settings.setAppCacheEnabled(true);
            String appCachePath = BrowserApp.getAppContext()
                    .getCacheDir()
                    .toString();
            settings.setAppCachePath(appCachePath);
            // Remote debugging is on only when the app is built with the debuggable flag.
            XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING,
                    (BrowserApp.getAppContext().getApplicationInfo().flags
                            & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            // The session flag chooses between the two cache modes below.
            if (AppPreferences.isSessionFlag()) {
                // default cache mode
                settings.setCacheMode(-1);
            } else {
                // no cache
                settings.setCacheMode(2);
            }

            settings.setAllowFileAccess(true);
            settings.setDatabaseEnabled(true);
            settings.setGeolocationEnabled(true);
            settings.setSaveFormData(true);
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportMultipleWindows(false);
            settings.setUseWideViewPort(true);
            settings.setAllowScriptsToCloseWindows(false);
            // Every tab built this way registers its own settings object with the shared
            // SettingsObservable.
            SettingsObservable.getInstance().register(settings);
        }

    }

    /**
     * True only for URLs that start with the given router prefix; null gives false.
     */
    public boolean isWeiboRouterUrl(String newUrl) {

        if (newUrl == null) {
            return false;
        }

        return newUrl.startsWith("http://m.weibo.cn/index/router");
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        return url;
    }

    /**
     * Makes sure the JS bridge exists, then loads only when the requested URL differs from the
     * current one ignoring case, so asking again for the shown page does not reload it.
     */
    public void loadUrl(String url) {

        this.ensureJsBridge();
        String before = getUrl();
        if (before == null || !before.equalsIgnoreCase(url)) {
            super.load(url,null);
        }
    }
    /**
     * Like loadUrl but without the same-URL check, so it always calls load.
     */
    public void loadUrlWithHeaders( String url,  Map<String, String> extraHeaders) {
        this.ensureJsBridge();
        super.load(url,null);
    }

    /**
     * Creates and registers the bridge once per view under the name "_VideoEnabledWebView", which
     * page scripts use to reach it; repeat calls from the load methods do nothing.
     */
    public void ensureJsBridge() {
        if (jsBridge == null) {
            jsBridge = new VideoJsInterface(this.browserController);
            jsBridge.setRelatedView(this);
            addJavascriptInterface(jsBridge, "_VideoEnabledWebView");
        }
    }


    /**
     * Receives engine UI events. Favicon and title go into pageTitle, page start goes to the
     * callback, full-screen and media-player events go to the controller, and every file-chooser
     * request goes to openFileChooser.
     */
    public class VideoUIClient extends XWalkUIClient implements
            MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener{
        private boolean videoPending;

        Context context;

        public VideoUIClient(XWalkView view,Context context) {
            super(view);
            this.context = context;
        }


        public boolean isVideoPending() {
            return videoPending;
        }

        /**
         * Both the icon and the title callbacks also hide the keyboard through the controller.
         */
        @Override
        public void onReceivedIcon(final XWalkView view, final String url, final Bitmap icon) {
            pageTitle.setFavicon(icon);
            browserController.hideKeyboard();
        }

        @Override
        public void onReceivedTitle(final XWalkView view, final String title) {
            // An empty title is replaced by the page URL.
            if(!TextUtils.isEmpty(title)) {
                pageTitle.setTitle(title);
            } else {
                pageTitle.setTitle(view.getUrl());
            }
            // Marked as received even when the URL fallback was used.
            titleReceived = true;
            browserController.hideKeyboard();
        }

        @Override
        public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
            // Acts only after shouldOverrideUrlLoading has set pendingJump. The flag is cleared
            // only when the Hmjs flag is 1, so otherwise it stays set for later stops.
            if (pendingJump && AppPreferences.getHmjsFlag() == 1) {
                Message msg = new Message();
                msg.what = 260;

                browserController.handleNewWindow(msg, view);
                pendingJump = false;
            }
            super.onPageLoadStopped(view, url, status);
        }

        @Override
        public void onPageLoadStarted(XWalkView view, String url) {
            // The callback learns of the start before the default handling runs.
            VideoEnabledWebView.this.callback.onPageStarted(view,url);
            super.onPageLoadStarted(view,url);

        }


        /**
         * Hands the gesture flag and result message to the controller's requestFocusUpdate and
         * reports the request as handled.
         */
        public boolean handleNewWindow(XWalkView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {


            browserController.requestFocusUpdate(isUserGesture, resultMsg);
            return true;
        }

        public void onViewDismissed(XWalkView view) {

        }

        /**
         * All three chooser entry points pass only the callback to the controller; accept type,
         * capture and multi-select arguments are not used.
         */
        @Override
        public void openFileChooser(XWalkView view,
                                    ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            browserController.openFileChooser(uploadMsg);
        }

        public void openUploadChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            browserController.openFileChooser(uploadMsg);
        }

        public void openUploadChooserWithType(ValueCallback<Uri>  uploadMsg, String mimeTypes,String selectMultiFiles) {
            browserController.openFileChooser(uploadMsg);
        }

        @Override
        public void onScaleChanged(XWalkView view, float oldScale, float newScale) {
            // Redraws only while the view is on screen.
            if (view.isShown()) {
                view.invalidate();
            }
            super.onScaleChanged(view,oldScale,newScale);
        }

        /**
         * Acts only when the controller's FullScreenPlayerView exists and its initViews returns
         * true. Entering full screen calls goForward when the controller can go back, then
         * toggleFullscreen. Leaving turns night mode off only when the controller cannot go back.
         * super runs in every case.
         */
        @Override
        @SuppressLint("NewApi")
        public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
            Log.i("tag","onFullscreenToggled:" + enterFullscreen);
            FullScreenPlayerView mFullScreenPlayerView = browserController
                    .getTabManager();
            if (mFullScreenPlayerView != null && mFullScreenPlayerView.initViews()) {
                if (enterFullscreen) {
                    if (browserController.canGoBack()) {
                        browserController.goForward();
                    }
                    browserController.toggleFullscreen();
                } else {
                    if (!browserController.canGoBack()) {
                        browserController.setNightMode(false);
                    }
                }
            }
            super.onFullscreenToggled(view,enterFullscreen);
        }

        @Override
        public boolean onCreateWindowRequested(XWalkView view, InitiateBy initiator, ValueCallback<XWalkView> callback) {

            return super.onCreateWindowRequested(view,initiator,callback);
        }



        /**
         * Returning false lets MediaPlayer go on to call onCompletion, as the OnErrorListener
         * contract specifies.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }


        /**
         * Hides the menu only when the full-screen player view exists and initViews returns true.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            FullScreenPlayerView mFullScreenPlayerView = browserController
                    .getTabManager();
            if (mFullScreenPlayerView != null
                    && mFullScreenPlayerView.initViews()) {
                browserController.hideMenu();
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
        }

        /**
         * Asks whether origin may use location, in the NightDialog style when night mode is on.
         * Both buttons answer with retain set to true, so the geolocation callback keeps either
         * choice.
         */
        public void showLocationPrompt(final String origin, final GeolocationPermissions.Callback callback) {

            AlertDialog.Builder alertDialogBuilder;
            if (AppPreferences.isNightModeEnabled()) {
                alertDialogBuilder = new AlertDialog.Builder(this.context, R.style.NightDialog);
            } else {
                alertDialogBuilder = new AlertDialog.Builder(this.context);
            }

            String text = origin;
            // Long origins are cut for display: a 60-character origin becomes its first 50
            // characters plus "...", 53 in all. origin must not be null.
            if (text.length() > 50) {
                text = text.subSequence(0, 50) + "...";
            }

            alertDialogBuilder.setTitle(this.context.getString(R.string.location));
            String resource = this.context.getString(R.string.message_location);
            alertDialogBuilder.setMessage(text + resource).setCancelable(true)
                    .setPositiveButton(this.context.getString(R.string.action_allow), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            callback.invoke(origin, true, true);
                        }
                    }).setNegativeButton(this.context.getString(R.string.action_dont_allow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    callback.invoke(origin, false, true);
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        public boolean isVideoActive(){
            return videoPending;
        }
    }




    // **************************************************************************
    // WEBVIEW CLIENT
    // **************************************************************************

    public  class VideoResourceClient extends XWalkResourceClient {
        /**
         * The Activity passed in by the outer constructor, used for dialogs, the network check and
         * starting email intents.
         */
        Context context;
        VideoResourceClient(XWalkView view,Context context) {
            super(view);
            this.context = context;
        }
        /**
         * Passes each history update and its reload flag to the full-screen player view when one
         * exists.
         */
        @Override
        public void doUpdateVisitedHistory(final XWalkView view, String url, boolean isReload) {

            FullScreenPlayerView mFullScreenPlayerView = browserController
                    .getTabManager();
            if (mFullScreenPlayerView != null) {
                mFullScreenPlayerView.setWebUrl(url, isReload);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {

            // The callback may supply its own response; null lets the engine load the resource
            // normally.
            WebResourceResponse response = callback.interceptRequest(view, url);
            if (response != null) {
                return response;
            }
            return null;
        }

        @Override
        public void onLoadFinished(final XWalkView view, final String url) {
            callback.onPageFinished(view,url);
        }



        /**
         * Shows the URL as the title only while this view is visible, and always hides the
         * keyboard.
         */
        @Override
        public void onLoadStarted(XWalkView view, String url) {

            if (VideoEnabledWebView.this.isShown()) {
                browserController.setTitle(url);
            }
            browserController.hideKeyboard();
            // -1: no network connection
            if (NetworkUtil.getNetworkType(context) == -1) {
                view.stopLoading();
            }
        }

        /**
         * Answers the engine's SSL callback only from the dialog buttons: Yes passes true and No
         * passes false.
         */
        @Override
        public void onReceivedSslError(XWalkView view, final ValueCallback<Boolean> callback, SslError error) {
            AlertDialog.Builder alertDialogBuilder ;
            if (AppPreferences.isNightModeEnabled()) {
                alertDialogBuilder = new AlertDialog.Builder(this.context, R.style.NightDialog);
            } else {
                alertDialogBuilder = new AlertDialog.Builder(this.context);
            }
            alertDialogBuilder.setTitle(this.context.getString(R.string.title_warning));
            alertDialogBuilder.setMessage(this.context.getString(R.string.message_untrusted_certificate))
                    .setCancelable(true)
                    .setPositiveButton(this.context.getString(R.string.action_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            callback.onReceiveValue(true);
                        }
                    })
                    .setNegativeButton(this.context.getString(R.string.action_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            callback.onReceiveValue(false);
                        }
                    });

            AlertDialog dialog = alertDialogBuilder.create();
            // These calls override the builder's setCancelable(true), so neither back nor an
            // outside touch can close the dialog without a choice.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // every certificate error is left to the user instead of being accepted silently
            dialog.show();


        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            boolean result = true;
            // Both flags are set for every URL, including ones the callback claims.
            pendingJump = true;
            loadingPending = true;

            if (!callback.shouldOverrideUrl(view,url)) {
                CrashLogger.logError("TAG",(Object) ("shouldOverrideUrlLoading url:" + url));
                if(AppPreferences.isSessionFlag()){
                    // URLs are recorded only when the session flag is set.
                    UrlTracker.getInstance().recordUrl(url);
                }

                if (browserController.isPrivateMode()) {

                    result =  super.shouldOverrideUrlLoading(view, url);
                } else if (url.startsWith("about:")) {

                    result =  super.shouldOverrideUrlLoading(view, url);

                } else if (url.startsWith("mailto:")) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent i = BrowserUtils.createEmailIntent(context, mailTo.getTo(),
                            mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                    context.startActivity(i);
                    view.reload(0);
                } else if (!url.startsWith("intent://")) {
                    // intent:// links are consumed without further handling
                    result = urlHandler.handleExternalUrl(url);
                    CrashLogger.logError("TAG", (Object) (" shouldOverrideUrlLoading result : " + result));
                }
            }
            return result;
        }

        /**
         * Retries a failing URL once. The first error for a URL reloads and remembers it, while a
         * second error for the same URL (compared ignoring case) or a null URL gets the default
         * handling. clearLastErrorUrl allows the next retry.
         */
        @Override
        public void onReceivedLoadError(final XWalkView view, final int errorCode, final String description, final String failingUrl) {
            if(failingUrl != null && !failingUrl.equalsIgnoreCase(lastErrorUrl)) {
                view.reload(0);
                lastErrorUrl = failingUrl;
            } else {
                super.onReceivedLoadError(view,errorCode,description,failingUrl);
            }
        }

        /**
         * Progress is forwarded only while loadingPending is set: after an override check, 30, 70
         * and 100 are passed on, and then nothing more until the next check.
         */
        @Override
        public void onProgressChanged(XWalkView view, int newProgress) {
            if (loadingPending) {
                callback.onProgress(view,newProgress);
                if (newProgress == 100) {
                    loadingPending = false;
                }
            }
        }

        /**
         * Runs for each frame's document. Message 259 always goes to the callback, and 261 follows
         * when the tab manager's initViews returns false.
         */
        @Override
        public void onDocumentLoadedInFrame(XWalkView view, long frameId) {

            Message msg = new Message();
            msg.what = 259;
            VideoEnabledWebView.this.callback.dispatchMessage(msg);

            if (!browserController.getTabManager().initViews()) {

                Log.e("test","onDocumentLoadedInFrame add MSG_INJECT_VIDEO_REPLACE_JS.......");
                Message msg1 = new Message();
                msg1.what = 261;
                VideoEnabledWebView.this.callback.dispatchMessage(msg1);
            }
            super.onDocumentLoadedInFrame(view,frameId);
        }
    }


    /**
     * Starts empty, so the first non-empty failing URL is retried.
     */
    private String lastErrorUrl = "";

    /**
     * Resets the retry memory, so the next error for any URL reloads once more.
     */
    public void clearLastErrorUrl() {
        if(lastErrorUrl != null) {
            lastErrorUrl = "";
        }
    }


    /**
     * Only the release of the back key is handled, and only while the full-screen player view
     * exists and initViews returns true. In full screen with a video view, it exits full screen,
     * turns night mode off, closes the tab and consumes the key.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        final int keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            final FullScreenPlayerView mFullScreenPlayerView = browserController
                    .getTabManager();
            if (mFullScreenPlayerView != null && mFullScreenPlayerView.initViews()) {
                final ContentVideoView contentVideoView = ContentVideoView
                        .getContentVideoView();
                if (this.hasEnteredFullscreen() && contentVideoView != null) {
                    contentVideoView.exitFullscreen(false);
                    browserController.setNightMode(false);
                    browserController.closeTab();
                    return true;
                } else if (contentVideoView == null) {
                    // With no video view the key is reported unhandled, and super is not called.
                    return false;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean isVideoHooked() {
        return videoHooked;
    }

    public void setVideoHooked(boolean value) {
        videoHooked = value;
    }

    /**
     * Null for views built with the layout constructors.
     */
    public PageTitle getTitleClass() {
        return pageTitle;
    }

    /**
     * Uses the same reflective getBridge call as getBridgeSettings and returns null on any
     * failure.
     */
    public XWalkViewBridge getXWalkViewBridge() {
        XWalkViewBridge bridge = null;
        try {
            java.lang.reflect.Method m = XWalkView.class.getDeclaredMethod("getBridge");
            m.setAccessible(true);
            bridge = (XWalkViewBridge) m.invoke(this);

        } catch (NoSuchMethodException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        } catch (InvocationTargetException e) {

        }
        return bridge;
    }
    public boolean isTitleReceived() {
        return titleReceived;
    }
    public void setTitleReceived(boolean value) {
        titleReceived = value;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the jump dialog only if it is not already showing; any exception, such as when no
     * dialog has been built yet, is logged instead of thrown.
     */
    public void showOrderPopup() {
        try {
            if (!jumpDialog.isShowing()) {
                jumpDialog.show();
            }
        } catch (Exception e) {
            CrashLogger.logError("orderPop",(Object) e.getMessage());
        }
    }

    /**
     * Builds the dialog once, then refreshes its content, padding and listeners on every call
     * before showing it. Each button reports its own label to the statistics service.
     */
    private void showJumpDialog(final Intent intent) {
        try {
            if(jumpDialog==null) {
                jumpDialog = new SmsOrderDialog(context);
            }
            jumpDialog.setContent(null,
                    context.getResources().getString(R.string.tip_jump_app),
                    "我已知悉",
                    context.getResources().getColor(R.color.applist_cpitem_desccolor),
                    "留在U玩",
                    context.getResources().getColor(R.color.titlebar_textcolor_press));
            jumpDialog.setTitlePadding(0, AppUtils.dpToPx(context, 20),0,AppUtils.dpToPx(context, 30));
            // The cancel button starts the given intent; a missing target activity is logged.
            jumpDialog.setCancelListener(new OnClickListener() {

                public void onClick(View v) {
                    ThirdPartyStats.onEvent(context, "Download", "goout", "我已知悉");
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        CrashLogger.logError("Lightning", (Object) "ActivityNotFoundException");
                    } finally {
                        // Dismissed in finally, so the dialog closes whether or not the activity
                        // started.
                        jumpDialog.dismiss();

                    }
                }
            });
            // The commit button only records the event and dismisses, leaving the user on the
            // page.
            jumpDialog.setCommitListener(new OnClickListener() {

                public void onClick(View v) {
                    ThirdPartyStats.onEvent(context, "Download", "goout", "留在U玩");
                    jumpDialog.dismiss();
                }
            });
            showOrderPopup();
        } catch (Exception e) {
            CrashLogger.logError("CommonDialog", (Object) e.getMessage());
        }
    }
}
