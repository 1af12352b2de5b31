/*
 * Runs the browser's main screen: a list of WebPageManager tabs shown one at a time in
 * contentFrame, a home page view, a bottom toolbar with a popup menu, a sliding user-center drawer
 * and a tab-switcher pager. onCreate sets up the views, and initPreferences then calls initBrowser
 * and loadHomePage, which builds the first tab through setLoadingIndicator and shows it with
 * switchTab. Tabs and other components call back through the BrowserController and FullScreenHost
 * overrides (loadUrl, updateProgress, dispatchEvent, goBack, clearSession and others), and many of
 * those events are queued on uiHandler. switchTab and goBack put the current tab's view into
 * contentFrame, and updateNavButtons and updateToolbarState then bring the toolbar and menu in
 * line with that tab. The state that all of these share is currentTab, the tabs list, the
 * "settings" preferences and flags such as isTabSwitcherShown and isLoadingSuppressed.
 */
package com.tm.uone;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebViewDatabase;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tm.uone.BrowserApp;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.browser.TabActivity;
import com.tm.uone.browser.webView.VideoEnabledWebView;
import com.tm.uone.browser.webView.WebPageManager;
import com.tm.uone.config.AppConfig2;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.database.BookmarkDao;
import com.tm.uone.database.HistoryDatabaseHelper;
import com.tm.uone.database.MessageDatabase;
import com.tm.uone.download.AppDownloadService;
import com.tm.uone.download.DownloadListener;
import com.tm.uone.download.DownloadManagementActivity;
import com.tm.uone.entity.BaseURLListItem;
import com.tm.uone.entity.HitTestResult;
import com.tm.uone.entity.JokeContent;
import com.tm.uone.entity.NewHomePageUnit;
import com.tm.uone.homepage.HomePageContentManager;
import com.tm.uone.homepage.HomePageFlags;
import com.tm.uone.homepage.HomePageTask;
import com.tm.uone.homepage.HomePageView;
import com.tm.uone.homepage.HomePageViewFactory;
import com.tm.uone.image.BitmapUtils;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.download.AppInstallReceiver;
import com.tm.uone.ordercenter.entity.TrafficUsageInfo;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.OrderCheckRequest;
import com.tm.uone.ordercenter.ui.BusinessActivity;
import com.tm.uone.ordercenter.widgets.CustomSwipeView;
import com.tm.uone.ordercenter.widgets.PageIndicatorView;
import com.tm.uone.player.FullScreenHost;
import com.tm.uone.player.FullScreenPlayerView;
import com.tm.uone.player.PlayerUtils;
import com.tm.uone.popwindow.AppUpdateDialog;
import com.tm.uone.popwindow.PopWindowManager;
import com.tm.uone.popwindow.UrlRouter;
import com.tm.uone.redpackage.RecommendRewardActivity;
import com.tm.uone.request.ConfigCheckTask;
import com.tm.uone.request.ShareInfoSaveRequest;
import com.tm.uone.request.StatusQueryTask;
import com.tm.uone.schedual.AlarmScheduler;
import com.tm.uone.setting.AboutUoneActivity;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.scheduler.TaskTimer;
import com.tm.uone.usercenter.AvatarActivity;
import com.tm.uone.usercenter.CleanDataActivity;
import com.tm.uone.usercenter.FeedBackActivity;
import com.tm.uone.usercenter.MessageCenterActivity;
import com.tm.uone.usercenter.NetTrafficMonitor;
import com.tm.uone.usercenter.TrafficHelpActivity;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.JsonUtils;
import com.tm.uone.util.NetworkUtil;
import com.tm.uone.util.UoneConstants;
import com.tm.uone.widgets.ChooseFontLayout;
import com.tm.uone.widgets.ClipboardDialog;
import com.tm.uone.widgets.DraggableWindow;
import com.tm.uone.widgets.ExitDialog;
import com.tm.uone.widgets.FavoritePopup;
import com.tm.uone.widgets.FeedbackDialog;
import com.tm.uone.widgets.MenuLayout;
import com.tm.uone.widgets.NightModeDialog;
import com.tm.uone.widgets.OutOfProvinceDialog;
import com.tm.uone.widgets.QrCodePopup;
import com.tm.uone.widgets.SmsOrderDialog;
import com.tm.uone.widgets.TabSwipeController;
import com.tm.uone.widgets.WebFloatingButton;
import com.tm.uone.widgets.WebViewLoadingLayout;
import com.tm.uone.widgets.slidingmenu.SlidingMenu;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;

import org.chromium.content_public.browser.NavigationEntry;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;

public class BrowserActivity extends BaseActivity implements BrowserController, FullScreenHost {

    /**
     * Serves two purposes. It is the request code for the web page file chooser started in
     * openFileChooser, and it is also the permission request code used by the feedback entry in
     * the drawer. onActivityResult and onRequestPermissionsResult each check it separately.
     */
    public static final int REQUEST_FILE_CHOOSER = 1;
    /**
     * initPreferences fills these static fields from PlayerUtils: the width gets the screen's long
     * side and the height its short side. They therefore hold landscape dimensions whatever the
     * current orientation is.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * A single shared MATCH_PARENT params object, built once in the static block. goBack uses it
     * for every view it adds to contentFrame.
     */
    private static ViewGroup.LayoutParams matchParams;
    /**
     * onCreate sets this to true and onDestroy sets it to false. Because it is static, any code
     * can check whether a BrowserActivity instance is currently alive.
     */
    public static boolean isActive;

    static {
        // This runs when the class loads, so the preference is set before this activity creates
        // any XWalkView. An exception here is ignored and startup continues.
        try {
            XWalkPreferences.setValue("animatable-xwalk-view", true);
        } catch (Exception e) {
        }
        matchParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        isActive = false;
    }

    /**
     * The floating control created by saveSession over the current web view. openNewTab hides it
     * and sets it back to null, so the next saveSession asks WebFloatingButton for a fresh
     * instance.
     */
    private WebFloatingButton videoController;
    /**
     * Holds a value only while the full-screen overlay window is up. enterFullScreen creates it
     * only when it is null, and exitFullScreen removes it and resets it to null, so null means no
     * overlay is shown.
     */
    private DraggableWindow fullScreenManager;
    private List<WebPageManager> tabs = new ArrayList<>(); // 浏览器标签集合
    /**
     * handleIntent fills this lazily from PopWindowManager.getInstance() the first time an intent
     * comes from "LoadActivity".
     */
    private PopWindowManager loadingPopup;

    private BookmarkDao bookmarkDb; // 书签数据库

    private Context appContext;
    private final int sdkVersion = android.os.Build.VERSION.SDK_INT;

    /**
     * handleIntent sets this to true after loading an http(s) URL delivered by an intent, and
     * every new tab created in setLoadingIndicator clears it. While it is true, closing the tab
     * that is on screen finishes the activity (see closeTab).
     */
    private boolean shouldCloseOnExit = false;
    /**
     * updateHistory fills this lazily on a background thread. onPause and onDestroy close it when
     * it is open.
     */
    private HistoryDatabaseHelper historyDb;
    /**
     * The private "settings" preferences file and one shared editor for it. Some writes call
     * commit, which is synchronous, and others call apply, which is asynchronous.
     */
    private SharedPreferences settings;
    private SharedPreferences.Editor settingsEditor;
    private Activity activity;
    private RelativeLayout mainBackground;
    private RelativeLayout toolBar;
    // slide menu
    private SlidingMenu slidingMenu;
    /**
     * Set by initSearchEngine. loadUrl2 appends the URL-encoded query to this prefix whenever the
     * typed text is judged to be a search.
     */
    private String searchUrl;
    private TextView loginText;
    private TextView orderText;
    private TextView topDivider;
    private TextView bottomDivider;
    private TextView msgNumText;
    private TextView feedbackNumText;

    private ImageView newVersionIcon;
    private RelativeLayout redPackageLayout;
    /**
     * A clipboard link dialog. Its dismiss listener resets this field to null, so showUpdateDialog
     * reuses a dialog that is still open instead of stacking a second one.
     */
    private ClipboardDialog updateDialog;
    private RelativeLayout feedbackLayout;
    private RelativeLayout checkVersionLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout exitLoginLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout cleanDataLayout;
    private RelativeLayout trafficLayout;

    private RelativeLayout placeholderLayout;
    private RelativeLayout msgCenterLayout;
    private FrameLayout msgNumFrame;
    private FrameLayout feedbackNumFrame;
    private LinearLayout hintResultLayout;
    private View popupContentView;
    private TextView completeText;
    /**
     * Created at the end of initPreferences. onKeyDown, switchTab(int) and onConfigurationChanged
     * use it, and getTabManager returns it.
     */
    public FullScreenPlayerView videoPlayerManager;

    // tab switcher
    private CustomSwipeView tabSwipeView;
    private PageIndicatorView pageIndicator;
    private View newTabWindow;
    private TabSwipeController tabSwitcher;
    /**
     * True while the tab-switcher pager is visible in place of mainLayout. showTabSwitcher sets it
     * and hideTabSwitcher clears it. onKeyDown and isLoading check it so they do not reattach a
     * tab behind the switcher.
     */
    private boolean isTabSwitcherShown = false;
    /**
     * showTabSwitcher computes the current tab's index here, and scrollToTabTask reads it later.
     */
    private int selectedTabIndex;

    // tool bar
    private ImageView avatarView;
    private ImageView homeButton;
    private ImageView addTabButton;
    private ImageView returnButton;
    private ImageView noTraceButton;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView menuButton;
    private TextView pageNumberText;
    private ImageView showPageButton;
    private FrameLayout showPageFrame;

    private MenuLayout menuLayout;
    private ChooseFontLayout chooseFontLayout;
    /**
     * Counts the tabs created so far. Only the first tab, created when the count is 0, has
     * resumeWebTimers called on it.
     */
    private int newTabCount;
    /**
     * The BrowserHandler that showPopupAt sends its x/y messages to.
     */
    private BrowserHandler messageHandler;
    /**
     * The "url" extra of the launching intent. loadHomePage passes it to the first tab. When it is
     * null, that tab gets a blank about: URL.
     */
    private String startUrl = null;
    private HomePageView homePageView;
    /**
     * The tab on screen. switchTab assigns it, and onKeyLongPress and exitApp reset it to null
     * before destroying the tabs. Several methods dereference it without a null check.
     */
    private WebPageManager currentTab;
    private ProgressBar progressBar;
    private FrameLayout contentFrame;
    private AppInstallReceiver appInstallReceiver = null;
    /**
     * Jokes parsed by loadJokeContent and kept for later calls to setLoadingJoke. It stays null
     * until a parse succeeds.
     */
    private JokeContent jokeContent = null;
    /**
     * Lets onResume skip its refresh work on the resume that directly follows onCreate, because
     * onCreate has already done that work.
     */
    private boolean isFirstResume = true;
    /**
     * Controls auto-hide of the toolbar. Message 262 and the idle timer in stopLoading2 hide the
     * toolbar only when this is true. clearSession skips its toolbar and full-screen handling when
     * it is true.
     */
    private boolean isAutoHideEnabled = false;
    /**
     * The one-shot timer scheduled when setNightMode(true) finishes its animation. Message 262
     * cancels it and resets it to null.
     */
    private TaskTimer autoHideTimer;
    /**
     * stopLoading2 starts idleTimer and records lastInteractionTime. The timer task compares the
     * current time against lastInteractionTime to decide whether 1500 ms have passed without a
     * newer call.
     */
    private TaskTimer idleTimer;
    private long lastInteractionTime;
    /**
     * goForward sets this to true when it adds FLAG_KEEP_SCREEN_ON. setNightMode clears the flag
     * and resets this to false, so the screen is kept on only while the toolbar is hidden.
     */
    private boolean isScreenKeptOn;
    private ShareHelper shareManager;
    /**
     * The first call to setNightMode only makes the toolbar visible, with no animation, and clears
     * this flag.
     */
    private boolean isFirstToolbarShow = true;
    /**
     * initPreferences loads this from the "isFindMoreVisit" preference, and showMenu sets it to
     * true and saves it. While it is false, updateHomeIcon may show the find-more home icon.
     */
    public boolean isFindMoreVisit = true;// 是否点击过跳转到发现页面
    /**
     * Set by toggleFullscreen and cleared by closeTab and goBack. While it is set,
     * updateProgress never shows the bar.
     */
    private boolean isLoadingSuppressed = false;
    /**
     * The pending upload callback from openFileChooser. onActivityResult calls it once, with null
     * when the pick was cancelled, and then resets it to null.
     */
    private ValueCallback<Uri> fileUploadCallback;

    // broadcast
    public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {
        /**
         * The receiver listens for connectivity changes. It starts AppDownloadService when the
         * device moves onto mobile data or onto an unknown network, and it logs traffic against
         * the network that was just left.
         */
        private static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

        /**
         * Registered on the application context, not the activity, so unregister must use the same
         * context. onCreate calls register and onDestroy calls unregister.
         */
        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CONNECTIVITY_ACTION);
            // Gives this receiver high priority among receivers of the same broadcast.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            BrowserApp.getAppContext().registerReceiver(this, filter);
        }

        public void unregister() {
            BrowserApp.getAppContext().unregisterReceiver(this);
        }

        /**
         * The outer fields networkType, networkOperator and wasWifiConnected hold the state from
         * the previous broadcast. onCreate seeds them, so the first broadcast is compared against
         * the state at startup.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CONNECTIVITY_ACTION)) {
                String networkType = BrowserUtils.getNetworkType2(BrowserApp.getAppContext());
                String operatorName = BrowserUtils.getExtraNetworkInfo(BrowserApp.getAppContext());
                boolean mobileNetwork = BrowserUtils.isMobileConnected(BrowserApp.getAppContext());
                // wasWifiConnected holds the previous isMobileConnected result. The branch
                // therefore fires only on a change into a mobile connection, for example false
                // followed by true. Staying on mobile (true followed by true) does not restart the
                // service.
                if (!wasWifiConnected && mobileNetwork) {
                    Intent downloadIntent = new Intent();
                    downloadIntent.setClass(BrowserApp.getAppContext(), AppDownloadService.class);
                    downloadIntent.putExtra("type", 9);
                    downloadIntent.putExtra("isNeedTip", true);
                    BrowserApp.getAppContext().startService(downloadIntent);
                } else if (networkType.equals("Unknown")) {
                    Intent downloadIntent = new Intent();
                    downloadIntent.setClass(BrowserApp.getAppContext(), AppDownloadService.class);
                    downloadIntent.putExtra("type", 9);
                    downloadIntent.putExtra("isNeedTip", false);
                    BrowserApp.getAppContext().startService(downloadIntent);
                }
                // Stores this broadcast's mobile state for the comparison in the next broadcast.
                wasWifiConnected = mobileNetwork;

                // Traffic is recorded under the network being left. For example, moving from wifi
                // to mobile records the traffic under the old wifi type and operator, and only
                // then are the fields replaced with the new values.
                if (!BrowserActivity.this.networkType.equals(networkType)) {
                    NetTrafficMonitor.getInstance().recordTraffic(BrowserActivity.this.networkType, networkOperator);
                    BrowserActivity.this.networkType = networkType;
                    networkOperator = operatorName;
                }
            }
        }
    }

    /**
     * Created and registered in onCreate, and unregistered in onDestroy when it is not null.
     */
    private NetworkChangeBroadcastReceiver networkReceiver = null;

    /**
     * Its single callback, onReady, is triggered from onActivityResult after a feedback image
     * (request code 44257) has been uploaded, once a listener is registered through
     * setTabChangeListener.
     */
    public interface AppReadyListener {
        void onReady();
    }

    private AppReadyListener tabChangeListener;
    /**
     * Snapshots of the network state, seeded in onCreate and updated by the receiver. onDestroy
     * records the final traffic against them.
     */
    private String networkType = "";
    private String networkOperator = "";
    private boolean wasWifiConnected = false;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the activity. Its messages come from refreshFeedbackCount (2), the auto-hide
     * timers (262), onCreate (270) and any event type passed to dispatchEvent.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // The unread feedback count from refreshFeedbackCount. For example, 0 hides the
                // badge, 5 shows "5" and 120 shows the three-dot placeholder.
                case 2: {
                    int msgCount = (Integer) msg.obj;
                    if (msgCount > 0) {
                        feedbackNumFrame.setVisibility(View.VISIBLE);
                        if (msgCount > 99) {
                            feedbackNumText.setText("•••");
                        } else {
                            feedbackNumText.setText(String.valueOf(msgCount));
                        }
                    } else {
                        feedbackNumFrame.setVisibility(View.GONE);
                    }
                    break;
                }
                // Constructs an OutOfProvinceDialog with the activity context.
                case 6:
                    new OutOfProvinceDialog(appContext);
                    break;
                // Posted by the auto-hide timer. When auto-hide is on, it hides the toolbar
                // through goForward. The timer is then cancelled and dropped, so the next
                // setNightMode(true) schedules a fresh one.
                case 262:
                    if (isAutoHideEnabled) {
                        goForward();
                    }
                    if (autoHideTimer != null) {
                        autoHideTimer.cancel();
                        autoHideTimer = null;
                    }
                    break;
                // msg.obj must be a Boolean. Any other type throws a ClassCastException here.
                case 263:
                    setNightMode((Boolean) msg.obj);
                    break;
                // msg.obj must be the NewHomePageUnit that the home page should open.
                case 266:
                    homePageView.openAppFromHome((NewHomePageUnit) msg.obj);
                    break;
                // Sent once from onCreate with a 1000 ms delay. It sets up WeChat sharing, sets
                // the no-trace icons from the saved "isNotraceBrowsing" preference and refreshes
                // the back and forward buttons.
                case 270:
                    shareManager.setupWeixin();

                    if (settings.getBoolean("isNotraceBrowsing", false)) {// 无痕浏览
                        enableNoTrace();
                    } else {
                        disableNoTrace();
                    }
                    updateNavButtons();
                    break;
                default:
                    break;
            }

            // Every message, handled or not, is also passed to the base Handler.
            super.handleMessage(msg);
        }

    };

    /**
     * onCreate registers this with BrowserApp.setHomepage. The first global layout of contentFrame
     * calls onStart.
     */
    private HomePageTask homePageListener = new HomePageTask() {

        @Override
        public void onStart() {
            PopWindowManager.getInstance().showOrderSuccessPopup(appContext);
            // The refresh goes through two posts, one to the decor view and then one to uiHandler.
            // refreshHomeTask therefore runs only after onStart and the messages already queued at
            // that point have been handled.
            getWindow().getDecorView().post(new Runnable() {

                @Override
                public void run() {
                    uiHandler.post(refreshHomeTask);
                }
            });
        }

        @Override
        public void onRefresh() {
            refreshUi();
        }

        // Uses currentTab without a null check, so onStop must only be called after the first tab
        // exists.
        @Override
        public void onStop() {
            HomePageView homeTab = currentTab.getHomePageView();
            if (homeTab != null) {
                homeTab.onChannelLoad();
            }
            updateMsgBadge();
        }

    };
    /**
     * A single listener for every toolbar, menu and drawer view bound in bindClickListeners. The
     * branch is chosen by view id, and unknown ids do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                // The background view behind the drawer: tapping it closes an open drawer.
                case R.id.main_background:
                    if (SlidingMenu.menuOpen) {
                        slidingMenu.closeMenu();
                    }
                    break;
                // Goes back one page in the tab's history and then runs the shared refresh
                // sequence in resetTabState.
                case R.id.btn_back:
                    ThirdPartyStats.trackEvent(activity, "HomeEvent", "Toolbar", "后退");
                    resetTabState();
                    break;
                // updateNavButtons gives the forward button a pause icon while a page is loading,
                // so the same button stops the load instead of going forward.
                case R.id.btn_next:
                    if (currentTab.isPendingLoad()) {
                        ThirdPartyStats.trackEvent(activity, "HomeEvent", "Toolbar", "停止加载");
                        currentTab.getWebView().stopLoading();
                    } else {
                        ThirdPartyStats.trackEvent(activity, "HomeEvent", "Toolbar", "前进");
                        currentTab.goForward();
                    }
                    // After the stop or forward step, goBack attaches the tab's current view to
                    // contentFrame, clearSession brings the toolbar and full-screen state in line,
                    // and reload closes the popup menu.
                    goBack();
                    clearSession();
                    reload();
                    onMenuDismissed();
                    updateToolbarState();
                    break;
                // The menu button's tag is a Boolean: false while the popup menu is closed and
                // true while it is open (showMenu2, reload and hideMenuLayout keep it updated).
                // While the font layout is showing, a tap dismisses that layout instead.
                case R.id.btn_menu:
                    ThirdPartyStats.trackEvent(activity, "HomeEvent", "Toolbar", "主菜单");
                    updateToolbarState();
                    if (chooseFontLayout == null) {
                        // The tag must have been set (findViews sets false) before the first tap.
                        // equals on a null tag would throw.
                        if (menuButton.getTag().equals(false)) {
                            showMenu2();
                        } else {
                            reload();
                        }
                    } else {
                        if (menuButton.getTag().equals(false) && !chooseFontLayout.isShowing()) {
                            showMenu2();
                        } else if (chooseFontLayout.isShowing()) {
                            onMenuDismissed();
                        } else {
                            reload();
                        }
                    }
                    break;
                // Tells the tab to handle its own back step, may show the first-run guide, shows
                // the toolbar without auto-hide through setNightMode(false), and closes the menu.
                case R.id.btn_homepage:
                    ThirdPartyStats.trackEvent(activity, "HomeEvent", "Toolbar", "回到首页");
                    hideSlidingMenu();
                    currentTab.handleBack();
                    showFirstGuide();
                    setNightMode(false);
                    reload();
                    onMenuDismissed();
                    updateToolbarState();
                    break;
                // Opens the tab switcher. Drawer swiping stays disabled until goBack, reload or
                // hideMenuLayout enables it again on the home page.
                case R.id.btn_showpage:
                    ThirdPartyStats.trackEvent(activity, "HomeEvent", "Toolbar", "多标签");
                    onMenuShown();
                    hideMenuLayout();
                    showTabSwitcher();
                    slidingMenu.setSildeDisable(true);
                    break;
                // The "complete" button that ends home-page edit mode. It refreshes the channels
                // and then hides itself.
                case R.id.tv_complete:
                    if (homePageView != null) {
                        homePageView.onChannelRefresh();
                    }
                    setBottomBarVisibility(View.GONE);
                    break;

                // Menu onClick
                case R.id.menu_notrace:
                    // No-trace state lives only in the "isNotraceBrowsing" preference.
                    // enableNoTrace and disableNoTrace write it and swap the icons, and the page
                    // indicator receives the same flag.
                    ThirdPartyStats.trackEvent(activity, "HomeEvent", "Operation", "无痕浏览");
                    if (settings.getBoolean("isNotraceBrowsing", false)) {
                        disableNoTrace();
                        BrowserUtils.showToast(BrowserActivity.this, "无痕模式已关闭");
                        pageIndicator.setNoTranceFlag(false);
                    } else {
                        enableNoTrace();
                        BrowserUtils.showToast(BrowserActivity.this, "已启动无痕模式");
                        pageIndicator.setNoTranceFlag(true);
                    }
                    // Redraws the switcher items so their no-trace look changes at once. Setting
                    // the selected page to itself repaints the indicator.
                    if (tabs != null && tabSwitcher != null) {
                        tabSwitcher.refresh();
                        pageIndicator.setSelectedPage(pageIndicator.getSelectedPage());
                    }
                    break;
                // With a null URL, setLoadingIndicator opens a blank tab and switches to it. It
                // shows a toast instead when the tab limit has been reached.
                case R.id.menu_addtab:
                    ThirdPartyStats.trackEvent(activity, "HomeEvent", "Toolbar", "新建标签");
                    setLoadingIndicator(null, true);
                    updateNavButtons();
                    break;
                // Simulates the back key with a null event. Every back path in onKeyDown returns
                // true before super is reached, so the null event is never passed to super.
                case R.id.menu_return:
                    onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    break;
                // 个人中心侧滑菜单点击事件
                case R.id.rlv_redpackage:
                    // Clears the "isFirstStart" preference before opening the reward screen.
                    ThirdPartyStats.trackEvent(appContext, "NavigationDrawer", "Name", "推荐有奖");
                    settingsEditor.putBoolean("isFirstStart", false);
                    settingsEditor.commit();
                    // Each flag is toggled only when it is in the opposite state, so after this
                    // block bit 4 is clear and bit 3 is clear whatever they were before.
                    if (HomePageFlags.isBit4Set()) {
                        HomePageFlags.toggleBit4();
                    }
                    if (!HomePageFlags.isBit3Clear()) {
                        HomePageFlags.toggleBit3();
                    }
                    Intent redpackageIntent = new Intent(BrowserActivity.this, RecommendRewardActivity.class);
                    startActivity(redpackageIntent);
                    break;
                // Clears HomePageFlags bit 2 when it is set, then opens the message center.
                case R.id.rlv_msgcenter:
                    ThirdPartyStats.trackEvent(appContext, "NavigationDrawer", "Name", "我的消息");
                    if (HomePageFlags.isBit2Set()) {
                        HomePageFlags.toggleBit2();
                    }
                    Intent msgIntent = new Intent(BrowserActivity.this, MessageCenterActivity.class);
                    startActivity(msgIntent);
                    break;

                case R.id.rlv_feedback:
                    ThirdPartyStats.trackEvent(appContext, "NavigationDrawer", "Name", "意见反馈");
                    // Feedback opens only when all three permissions are already granted.
                    // Otherwise all three are requested with REQUEST_FILE_CHOOSER, and
                    // onRequestPermissionsResult opens feedback when the first result, for CAMERA,
                    // is granted.
                    if (ContextCompat.checkSelfPermission(BrowserApp.getAppContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat
                            .checkSelfPermission(BrowserApp.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(BrowserApp.getAppContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        Intent feedbackIntent = new Intent(BrowserActivity.this, FeedBackActivity.class);
                        startActivity(feedbackIntent);
                    } else {
                        ActivityCompat
                                .requestPermissions(
                                        BrowserActivity.this,
                                        new String[]{Manifest.permission.CAMERA,
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_FILE_CHOOSER);
                    }
                    break;
                // Opens the traffic help screen.
                case R.id.rlv_traffic_remainder:
                    ThirdPartyStats.trackEvent(appContext, "NavigationDrawer", "Name", "流量监控");
                    Intent trafficIntent = new Intent(BrowserActivity.this, TrafficHelpActivity.class);
                    startActivity(trafficIntent);
                    break;
                case R.id.rlv_check_version:// 检查更新
                    ThirdPartyStats.trackEvent(appContext, "NavigationDrawer", "Name", "检查更新");
                    // NetworkUtil.getNetworkType returning -1 is taken to mean no connection. A
                    // toast is shown and no update check starts.
                    if (NetworkUtil.getNetworkType(BrowserActivity.this) == -1) {
                        BrowserUtils.showToast(BrowserActivity.this, R.string.check_version_failed_network_issue);
                    } else {
                        new AppUpdateDialog(BrowserActivity.this, true).checkVersion();
                    }
                    break;
                // Tapping the user name opens the login flow (userType 1) only when nobody is
                // logged in. Otherwise it does nothing.
                case R.id.img_login:// 用户名、登录
                    ThirdPartyStats.trackEvent(appContext, "NavigationDrawer", "Name", "登录");
                    if (!UserInfo.isLogin()) {
                        Intent intent = new Intent(BrowserActivity.this, BusinessActivity.class);
                        intent.putExtra("userType", 1);
                        startActivity(intent);
                    }
                    break;
                // The order state only changes the event label. BusinessActivity opens in both
                // cases.
                case R.id.tv_order:// 套餐使用中、开通流量包
                    if (UserInfo.isOrdered()) {
                        ThirdPartyStats.trackEvent(appContext, "NavigationDrawer", "Name", "套餐使用中");
                    } else {
                        ThirdPartyStats.trackEvent(appContext, "NavigationDrawer", "Name", "开通流量包");
                    }
                    Intent orderIntent = new Intent(BrowserActivity.this, BusinessActivity.class);
                    startActivity(orderIntent);
                    break;
                case R.id.rlv_clean_data:// 清除数据
                    ThirdPartyStats.trackEvent(appContext, "NavigationDrawer", "Name", "清除数据");
                    Intent cleanDataIntent = new Intent(BrowserActivity.this, CleanDataActivity.class);
                    startActivity(cleanDataIntent);
                    break;
                case R.id.rlv_about_uone:
                    ThirdPartyStats.trackEvent(appContext, "NavigationDrawer", "Name", "关于U玩");
                    Intent aboutIntent = new Intent(BrowserActivity.this, AboutUoneActivity.class);
                    startActivity(aboutIntent);
                    break;
                // Does nothing when nobody is logged in. An ordered user must confirm in an
                // ExitDialog first, and an unordered user is logged out immediately.
                case R.id.rlv_exit_login:// 退出登录
                    if (UserInfo.isLogin()) {
                        // 已开通业务
                        if (UserInfo.isOrdered()) {
                            final ExitDialog exitDialog = new ExitDialog(BrowserActivity.this);
                            exitDialog.setExitText(R.string.action_logout1);
                            exitDialog.setCancelText(R.string.cancel);
                            exitDialog.setExitTextColor(BrowserActivity.this.getResources().getColor(
                                    R.color.download_grey_color));
                            exitDialog.setMessage(R.string.action_logout_warning);
                            exitDialog.setExitListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Confirming logs out, closes the drawer and dismisses the
                                    // dialog.
                                    ThirdPartyStats.trackEvent(BrowserActivity.this, "RemindPop1", "Logout", "登出");
                                    logout();
                                    slidingMenu.closeMenu();
                                    exitDialog.dismissDialog();
                                }
                            });
                            exitDialog.setCancelListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ThirdPartyStats.trackEvent(BrowserActivity.this, "RemindPop1", "Logout", "取消");
                                    exitDialog.dismissDialog();
                                }
                            });
                        } else {
                            // 未开通业务
                            logout();
                        }

                    }
                    break;
                // A logged-in user picks a new avatar image. Anyone else is sent to login.
                case R.id.avatar:
                    ThirdPartyStats.trackEvent(appContext, "NavigationDrawer", "Name", "头像");
                    // Tries ACTION_PICK first and falls back to ACTION_GET_CONTENT. If neither can
                    // be resolved, nothing happens. The result comes back to onActivityResult with
                    // request code 11822.
                    if (UserInfo.isLogin()) {
                        try {
                            Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
                            getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(getAlbum, 11822);
                        } catch (ActivityNotFoundException ex) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(intent, 11822);
                            } catch (ActivityNotFoundException ignored) {
                            }
                        }
                    } else {
                        Intent intent = new Intent(BrowserActivity.this, BusinessActivity.class);
                        intent.putExtra("userType", 1);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posted through homePageListener.onStart. It refreshes the home view and its header and
     * updates the home icon, and it does nothing before homePageView exists.
     */
    private Runnable refreshHomeTask = new Runnable() {

        @Override
        public void run() {
            if (homePageView != null) {
                homePageView.setInitApp(false);
                homePageView.refreshView(false);
                homePageView.refreshHeader();
                updateHomeIcon();
            }
        }
    };
    /**
     * Posted by showTabSwitcher when the switcher is created for the first time with a non-zero
     * selection, so the scroll runs after the current message has finished.
     */
    private Runnable scrollToTabTask = new Runnable() {

        @Override
        public void run() {
            tabSwitcher.setCurrentPosition(selectedTabIndex);
        }
    };

    /**
     * Posted by onTrimMemory after the web views have been cleared, so clearSession runs again on
     * the next turn of the main loop.
     */
    private Runnable updateUiTask = new Runnable() {

        @Override
        public void run() {
            clearSession();
        }

    };

    /**
     * The order matters here: listeners and startUrl must be in place before initViews builds the
     * first tab, and handleIntent needs that tab to exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        // Registers the home-page lifecycle listener that the one-shot layout listener below looks
        // up.
        BrowserApp.setHomepage(homePageListener);
        initializeApp();

        // On one specific device brand, API 14 and above, the navigation bar is hidden.
        String manufactor = Build.BRAND.toLowerCase();
        if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && manufactor.equals("meizu")) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // startUrl has to be read before initViews, because loadHomePage passes it to the first
        // tab.
        Intent initIntent = getIntent();
        if (initIntent != null) {
            Bundle extra = initIntent.getExtras();
            if (extra != null) {
                startUrl = extra.getString("url");
            }
        }

        initViews();
        updateAvatar();
        // Listens for package added, replaced and removed broadcasts. onDestroy unregisters it.
        appInstallReceiver = new AppInstallReceiver();
        IntentFilter appInstallFilter = new IntentFilter();
        appInstallFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appInstallFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        appInstallFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appInstallFilter.addDataScheme("package");
        registerReceiver(appInstallReceiver, appInstallFilter);

        // When BrowserApp reports that its update is ready, the user and order info is reloaded.
        BrowserApp.setHotUpdateCallback(new BrowserApp.HotUpdateCallback() {

            @Override
            public void onReady() {
                loadUserInfo();
            }
        });

        // The same "url" extra has already seeded the first tab. Here it is routed again by
        // scheme, and "LoadActivity" launches also show the pop-ups.
        handleIntent(getIntent());

        // Queues message 270 with a one-second delay (see the handler).
        if (uiHandler != null) {
            Message msg = Message.obtain();
            msg.what = 270;
            uiHandler.sendMessageDelayed(msg, 1000);
        }

        // A one-shot listener: it removes itself on the first layout and then whitens the window
        // background and starts the home page.
        contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                contentFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (BrowserApp.getHomepage() != null) {
                    ((BrowserActivity) appContext).getWindow().getDecorView()
                            .setBackgroundDrawable(getResources().getDrawable(R.color.white));
                    BrowserApp.getHomepage().onStart();
                }
            }
        });

        // Snapshots the network state, so the receiver's first broadcast compares against the
        // state at startup.
        networkType = BrowserUtils.getNetworkType2(BrowserApp.getAppContext());
        networkOperator = BrowserUtils.getExtraNetworkInfo(BrowserApp.getAppContext());
        wasWifiConnected = BrowserUtils.isMobileConnected(BrowserApp.getAppContext());

        // Registered on the application context. onDestroy unregisters it.
        networkReceiver = new NetworkChangeBroadcastReceiver();
        networkReceiver.register();
        // Restores the saved full-screen preference before the first frame.
        if (AppPreferences.isFullScreenEnabled()) {
            DraggableWindow.enterFullscreen(this);
        }
        // Service type 0 is sent once at creation, and onDestroy sends type 10.
        Intent intentService = new Intent();
        intentService.setClass(BrowserApp.getAppContext(), AppDownloadService.class);
        intentService.putExtra("type", 0);
        BrowserApp.getAppContext().startService(intentService);
    }

    /**
     * Starts the app-wide checks and the order task before any view is built.
     */
    private void initializeApp() {
        AppTaskLauncher.initBrowserChecks();
        AppTaskLauncher.startOrderTask();
    }

    public String getStartUrl() {
        return startUrl;
    }

    /**
     * Both outcomes refresh the drawer and home page. Only a successful user-info response goes on
     * to sync config and status.
     */
    public void loadUserInfo() {
        OrderCheckRequest request = new OrderCheckRequest(OrderCenterPrefs.getPhoneNum());
        request.setCallback(new OrderCheckRequest.OrderCheckCallback() {

            @Override
            public void onUserInfo(UserInfo userInfo) {
                refreshUserInfo();
                syncAppConfig();
            }

            @Override
            public void onFailure(int code, String message) {
                refreshUserInfo();
            }
        });
        request.executeTask();
    }

    /**
     * ConfigCheckTask is started without waiting for a result. StatusQueryTask refreshes traffic
     * and the home page on success and ignores failures.
     */
    private void syncAppConfig() {
        ConfigCheckTask checker = new ConfigCheckTask();
        checker.executeTask(new Void[0]);

        StatusQueryTask statusQueryTask = new StatusQueryTask();
        statusQueryTask.setCallback(new StatusQueryTask.StatusQueryCallback() {

            @Override
            public void onStatusUpdated() {
                refreshUi();
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
        statusQueryTask.sendRequest();
    }

    /**
     * setContentView must come before findViews, and findViews before initPreferences, because
     * initPreferences ends by creating and showing the first tab in these views. handleIntent and
     * onResume call this again when there is no current tab, which rebuilds the layout and empties
     * the tab list.
     */
    synchronized private void initViews() {
        setContentView(R.layout.activity_main);
        findViews();
        initPreferences();
        bindClickListeners();
    }


    /**
     * clickListener must be able to handle each view bound here. A bound view whose id has no case
     * does nothing.
     */
    private void bindClickListeners() {
        mainBackground.setOnClickListener(clickListener);
        loginText.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        redPackageLayout.setOnClickListener(clickListener);

        feedbackLayout.setOnClickListener(clickListener);
        msgCenterLayout.setOnClickListener(clickListener);
        aboutLayout.setOnClickListener(clickListener);
        trafficLayout.setOnClickListener(clickListener);
        checkVersionLayout.setOnClickListener(clickListener);
        cleanDataLayout.setOnClickListener(clickListener);
        exitLoginLayout.setOnClickListener(clickListener);
        homeButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        forwardButton.setOnClickListener(clickListener);
        menuButton.setOnClickListener(clickListener);
        showPageButton.setOnClickListener(clickListener);
        addTabButton.setOnClickListener(clickListener);
        returnButton.setOnClickListener(clickListener);
        noTraceButton.setOnClickListener(clickListener);
        orderText.setOnClickListener(clickListener);
        completeText.setOnClickListener(clickListener);
    }

    /**
     * Also sets appContext, activity and messageHandler, which later code depends on, so every
     * part of the activity that uses them has to run after this.
     */
    private void initPreferences() {
        TypedValue tv = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.numberColor, tv, true);
        settings = getSharedPreferences("settings", 0);
        settingsEditor = settings.edit();
        appContext = this;
        // Re-running initViews empties the tab list before a new first tab is created.
        if (tabs != null) {
            tabs.clear();
        } else {
            tabs = new ArrayList<WebPageManager>();
        }
        bookmarkDb = BookmarkDao.getInstance(BrowserApp.getAppContext());
        // A one-time import of the older bookmark store, guarded by "oldBookmarksImported".
        boolean isOldBookmarksImported = settings.getBoolean("oldBookmarksImported", false);

        if (!isOldBookmarksImported) {
            List<BaseURLListItem> oldBookmarks = BrowserUtils.loadBookmarks(this);
            List<BaseURLListItem> list = new ArrayList<>();
            // Merging keeps old bookmarks whose URL is not already stored and puts them before the
            // current list. For example, old [A, B] and current [B, C] give [A, B, C].
            if (oldBookmarks != null && oldBookmarks.size() > 0) {
                List<BaseURLListItem> curBookmarks = bookmarkDb.getBookmarks(false);
                if (curBookmarks != null && curBookmarks.size() > 0) {
                    for (BaseURLListItem item : oldBookmarks) {
                        boolean notExisting = true;
                        for (BaseURLListItem cur : curBookmarks) {
                            if (TextUtils.equals(item.getUrl(), cur.getUrl())) {
                                notExisting = false;
                                break;
                            }
                        }
                        if (notExisting) {
                            list.add(item);
                        }
                    }
                    list.addAll(curBookmarks);
                    oldBookmarks = list;
                }
            } else {
                // When the old store is null or empty, replaceAll receives an empty list.
                oldBookmarks = list;
            }
            bookmarkDb.replaceAll(oldBookmarks);
            // Marks the import as done so it runs only once.
            settingsEditor.putBoolean("oldBookmarksImported", true).apply();
        }
        activity = this;
        // showPopupAt sends messages to this handler.
        messageHandler = new BrowserHandler(this);

        AppConfig2.loadSettings((Context) this);
        AppConfig2.updateScreenMetrics(this);

        // The search prefix is set before initBrowser, so the first tab can already turn search
        // text into a URL.
        initSearchEngine();
        initBrowser();

        // Below API 19, the legacy icon database is opened in a private "icons" directory.
        if (sdkVersion < 19) {
            final File iconDir = getDir("icons", Context.MODE_PRIVATE);
            WebIconDatabase.getInstance().open(iconDir.getPath());
        }
        // Reads the saved discover-visit flag that updateHomeIcon checks.
        isFindMoreVisit = settings.getBoolean("isFindMoreVisit", false);
        screenWidth = PlayerUtils.getLongSide((Activity) appContext);
        screenHeight = PlayerUtils.getShortSide((Activity) appContext);
        // Created last, after the screen size has been calculated.
        videoPlayerManager = new FullScreenPlayerView(this);
    }

    /**
     * Fills every view field from activity_main. It must run after setContentView and before
     * anything touches these fields.
     */
    private void findViews() {
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        progressBar = (ProgressBar) findViewById(R.id.activity_bar);
        // Raises the progress bar above its siblings so it draws over the page content.
        progressBar.bringToFront();
        // slider
        slidingMenu = (SlidingMenu) findViewById(R.id.main_contentview);
        loginText = (TextView) findViewById(R.id.img_login);
        avatarView = (ImageView) findViewById(R.id.avatar);
        topDivider = (TextView) findViewById(R.id.line1);
        bottomDivider = (TextView) findViewById(R.id.line2);
        orderText = (TextView) findViewById(R.id.tv_order);
        checkVersionLayout = (RelativeLayout) findViewById(R.id.rlv_check_version);
        cleanDataLayout = (RelativeLayout) findViewById(R.id.rlv_clean_data);
        redPackageLayout = (RelativeLayout) findViewById(R.id.rlv_redpackage);
        msgCenterLayout = (RelativeLayout) findViewById(R.id.rlv_msgcenter);
        msgNumFrame = (FrameLayout) findViewById(R.id.rl_msgnum);
        feedbackNumFrame = (FrameLayout) findViewById(R.id.rl_feedbacknum);
        msgNumText = (TextView) findViewById(R.id.tv_msgnum);
        feedbackNumText = (TextView) findViewById(R.id.tv_feedbacknum);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rlv_feedback);
        aboutLayout = (RelativeLayout) findViewById(R.id.rlv_about_uone);
        trafficLayout = (RelativeLayout) findViewById(R.id.rlv_traffic_remainder);
        exitLoginLayout = (RelativeLayout) findViewById(R.id.rlv_exit_login);
        mainBackground = (RelativeLayout) findViewById(R.id.main_background);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        // The tab switcher starts hidden, and the flag is reset to match.
        newTabWindow = (View) findViewById(R.id.newtabwindow);
        newTabWindow.setVisibility(View.GONE);
        isTabSwitcherShown = false;
        tabSwipeView = (CustomSwipeView) findViewById(R.id.view_recycler);
        pageIndicator = (PageIndicatorView) findViewById(R.id.pageindicator);
        tabSwipeView.setIndicator(pageIndicator);
        // navigation
        addTabButton = (ImageView) findViewById(R.id.menu_addtab);
        returnButton = (ImageView) findViewById(R.id.menu_return);
        noTraceButton = (ImageView) findViewById(R.id.menu_notrace);
        newVersionIcon = (ImageView) findViewById(R.id.iv_new_version_icon);

        toolBar = (RelativeLayout) findViewById(R.id.tool_bar);
        homeButton = (ImageView) findViewById(R.id.btn_homepage);
        backButton = (ImageView) findViewById(R.id.btn_back);
        forwardButton = (ImageView) findViewById(R.id.btn_next);
        menuButton = (ImageView) findViewById(R.id.btn_menu);
        // The menu button's open/closed tag starts at false. clickListener compares it with
        // equals, so it must never be null.
        menuButton.setTag(false);
        pageNumberText = (TextView) findViewById(R.id.txt_pagenumber);
        // Shows the tab count at this point. setLoadingIndicator and hideTabSwitcher update it
        // when tabs are added.
        pageNumberText.setText(String.valueOf(tabs.size()));
        showPageButton = (ImageView) findViewById(R.id.btn_showpage);
        showPageFrame = (FrameLayout) findViewById(R.id.flv_showpage);

        completeText = (TextView) findViewById(R.id.tv_complete);
        // margin
        int margin = AppConfig2.margin;
        // AppConfig2.margin of 0 keeps the toolbar height from the layout. Any other value becomes
        // its height in pixels.
        if (margin != 0) {
            android.widget.RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolBar.getLayoutParams();
            lp.height = margin;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            toolBar.setLayoutParams(lp);
        }
    }

    /**
     * Clears the stored phone numbers and updates the user status, then refreshes the drawer, home
     * page and config, and closes every ExitDialog.
     */
    private void logout() {
        ThirdPartyStats.trackEvent(appContext, "NavigationDrawer", "Name", "退出账号");
        OrderCenterPrefs.setRawPhoneNum("");
        OrderCenterPrefs.setSmsInputPhoneNum("");
        // A status of 0 stays 0, and any other value becomes 1. For example, a status of 2 is
        // saved as 1.
        if (OrderCenterPrefs.getUserStatus() == 0) {
            OrderCenterPrefs.setUserStatus(0);
        } else {
            OrderCenterPrefs.setUserStatus(1);
        }

        syncAppConfig();
        refreshUserInfo();
        // The traffic alarm is cancelled only when the traffic display flag is 1.
        if (OrderCenterPrefs.getLimitTrafficDisplay() == 1) {
            AlarmScheduler.getInstance().cancelAlarm();
        }
        ExitDialog.dismissAll();
    }

    /**
     * Rebuilds the drawer's user area from UserInfo and OrderCenterPrefs: avatar, message and
     * feedback badges, update icon, order label and colors, traffic row and login line.
     */
    public void refreshUserInfo() {
        updateAvatar();
        refreshHomePage();
        updateMsgBadge();
        refreshFeedbackCount();
        setNewVersionIcon(newVersionIcon, AppPreferences.isNeedUpdateVersion());
        if (UserInfo.isOrdered()) {
            String hiText;

            Drawable drawable = getResources().getDrawable(R.mipmap.image_hi);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            orderText.setCompoundDrawables(drawable, null, null, null);

            // The server-provided label is used when it is present. An empty one falls back to the
            // string resource.
            hiText = OrderCenterPrefs.getOrderedText();
            if (TextUtils.isEmpty(hiText)) {
                orderText.setText(getResources().getString(R.string.package_inuse));
            } else {
                orderText.setText(hiText);
            }

            orderText.setTextColor(getResources().getColor(R.color.menu_slide_ordered));
            topDivider.setBackgroundDrawable(getResources().getDrawable(R.color.slide_menu_line_order));
            bottomDivider.setBackgroundDrawable(getResources().getDrawable(R.color.slide_menu_line_order));
            // The traffic row is shown only to ordered users whose traffic display flag is 1.
            if (OrderCenterPrefs.getLimitTrafficDisplay() == 1) {
                trafficLayout.setVisibility(View.VISIBLE);
                updateTrafficUsage();
            } else {
                trafficLayout.setVisibility(View.GONE);
            }
        } else {

            Drawable drawable = getResources().getDrawable(R.mipmap.image_star);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            orderText.setCompoundDrawables(drawable, null, null, null);

            String starText;
            starText = OrderCenterPrefs.getUnorderedText();
            if (TextUtils.isEmpty(starText)) {
                orderText.setText(getResources().getString(R.string.enter_order));
            } else {
                orderText.setText(starText);
            }

            orderText.setTextColor(getResources().getColor(R.color.menu_slide_unorder));
            topDivider.setBackgroundDrawable(getResources().getDrawable(R.color.slide_menu_line));
            bottomDivider.setBackgroundDrawable(getResources().getDrawable(R.color.slide_menu_line));
            trafficLayout.setVisibility(View.GONE);
        }

        // Logged-in users see their phone number and the logout row. Everyone else sees an
        // underlined login link.
        if (UserInfo.isLogin()) {
            exitLoginLayout.setVisibility(View.VISIBLE);
            loginText.setText(OrderCenterPrefs.getPhoneNum());
        } else {
            exitLoginLayout.setVisibility(View.GONE);
            loginText.setText(Html.fromHtml("<u>登录</u>"));
        }
    }

    /**
     * Recounts unread messages only when the database is marked dirty, then clears that mark, so
     * repeated calls are cheap until new messages arrive.
     */
    public void updateMsgBadge() {
        MessageDatabase messageDb = MessageDatabase.getInstance();
        if (messageDb.isDirty()) {
            int msgCount = messageDb.countUnread();
            messageDb.setDirty(false);
            if (msgCount > 0) {
                msgNumFrame.setVisibility(View.VISIBLE);
                // The same display rule as the feedback badge: above 99 shows the placeholder, and
                // 0 hides the frame.
                if (msgCount > 99) {
                    msgNumText.setText("•••");
                } else {
                    msgNumText.setText(String.valueOf(msgCount));
                }
            } else {
                msgNumFrame.setVisibility(View.GONE);
            }
        }
    }

    public void refreshHomePage() {
        if (homePageView != null) {
            homePageView.onHomeEditStart();
        }
    }

    public void refreshUi() {
        updateTrafficUsage();
        if (homePageView != null) {
            homePageView.onHomeEditEnd();
        }
    }

    /**
     * Enables or disables menu items and the home icon to match what is shown. Display mode 0 is
     * the home page, and any other mode is a web page.
     */
    private void updateToolbarState() {
        if (toolBar == null) {
            return;
        }
        // Having no tab is handled like the home page. Menu item 0 is disabled there.
        if (currentTab == null || currentTab.getDisplayMode() == 0) {
            if (menuLayout != null) {
                hidePrimaryIndicator();
            }
            // On the first home page index, the home icon may show the find-more image and menu
            // item 2 is disabled. Other indexes enable item 2 only while a channel is shown.
            if (homePageView != null && homePageView.getCurrentIndex() == 0) {
                updateHomeIcon();
                hideStatusIndicator();
            } else {
                resetHomeIcon();

                if (homePageView != null && homePageView.isChannelShown()) {
                    showStatusIndicator();
                } else {
                    hideStatusIndicator();
                }
            }

        } else {
            // On a web page, items 0 and 2 are both enabled and the home icon is reset.
            if (menuLayout != null) {
                showPrimaryIndicator();
                showStatusIndicator();
            }
            resetHomeIcon();
        }
    }

    synchronized public void initBrowser() {
        loadHomePage();
    }

    /**
     * Creates the home view once through the factory, then opens the first tab with startUrl and
     * gives it focus.
     */
    public void loadHomePage() {

        // Records the drawer as closed.
        SlidingMenu.menuOpen = false;
        if (homePageView == null) {
            HomePageViewFactory.init(this, this);
            homePageView = (HomePageView) HomePageViewFactory.getPageView(0);
        }
        setLoadingIndicator(startUrl, true);
    }

    /**
     * Fixes the search prefix that loadUrl2 uses and then calls the empty onInitComplete hook.
     */
    public void initSearchEngine() {
        searchUrl = "http://www.baidu.com/s?wd=";
        onInitComplete();
    }

    public void onInitComplete() {

    }

    /*
     * Allows the back button on the phone to move backwards through the web
     * pages that the user has visited.
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs through these checks in order: video player, drawer, font layout,
        // channel page at index 1, tab switcher, popup menu, soft input, home edit mode, and
        // finally history or the exit dialog. All back paths return true.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // An open full-screen player is closed first, and nothing else happens on this
                // press.
                if (videoPlayerManager.isShown()) {
                    videoPlayerManager.close();
                    return true;
                }
                if (SlidingMenu.menuOpen) {
                    slidingMenu.closeMenu();
                    return true;
                }
                if (chooseFontLayout != null && chooseFontLayout.isShowing()) {
                    onMenuDismissed();
                    return true;
                }
                // The channel page at index 1 goes back to index 0 instead of leaving.
                if (homePageView.isChannelPageShown() && homePageView.getCurrentIndex() == 1) {
                    homePageView.setCurrentItem(0);
                    return true;
                }
                // Closing the switcher shows the tab that the switcher is on.
                if (isTabSwitcherShown) {
                    hideTabSwitcher();
                    reload();
                    switchTab(tabSwitcher.getCurrentPosition2());
                } else if (menuButton.getTag().equals(true)) {
                    reload();

                } else {
                    // While the window's soft input mode is 0x004, the press changes it to 0x002
                    // and does nothing else.
                    if (getWindow().getAttributes().softInputMode == 0x004) {
                        getWindow().setSoftInputMode(0x002);
                        return true;
                    }
                    // While the home page is in edit mode, back ends editing, like the complete
                    // button.
                    if (homePageView != null && homePageView.getHomeIsEditable()) {
                        homePageView.onChannelRefresh();
                        setBottomBarVisibility(View.GONE);
                        return true;
                    }
                    // With no page history, back asks whether to exit. Otherwise it steps back
                    // through resetTabState.
                    if (!currentTab.canGoBack()) {
                        showExitDialog();
                    } else {
                        resetTabState();
                    }
                }

                // Reached after the switcher, menu or history branches. It hides the floating
                // video control before the key is consumed.
                openNewTab();
                return true;
            // Enter is consumed and not passed on.
            case KeyEvent.KEYCODE_ENTER:
                return true;
            // The menu key toggles the popup menu, but only when the home tab is selected and the
            // menu has already been built. It then falls through to super.
            case KeyEvent.KEYCODE_MENU: {
                if (menuLayout == null || homePageView == null || !homePageView.isHomeTabSelected()) {
                    break;
                } else if (menuLayout.isMenuVisible()) {
                    reload();
                } else {
                    showMenu2();
                }
            }
            break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A null tab is ignored. Switching to a different tab clears contentFrame and pauses the old
     * tab. Reselecting the same tab only resumes it. Both cases then reattach the view and refresh
     * the toolbar.
     */
    @Override
    synchronized public void switchTab(final WebPageManager tab) {
        if (tab != null) {
            hideTabSwitcher();
            if (tab != currentTab) {
                contentFrame.removeAllViews();
                if (currentTab != null) {
                    currentTab.pause();
                }
                currentTab = tab;
                // Paired with setCustomViewShown(false) in showTabSwitcher.
                currentTab.setCustomViewShown(true);
                if (currentTab.getWebView() != null) {
                    setTitle(currentTab.getCurrentUrl());
                } else {
                    setTitle("");
                }
                currentTab.resume();
            } else {
                tab.resume();
            }
            // goBack puts the new current tab's view into contentFrame, and reload closes the
            // popup menu.
            goBack();
            reload();

            updateNavButtons();

            updateToolbarState();
        }
    }

    /**
     * The forward button also serves as the stop button. While a page loads it shows the pause
     * icon and stays enabled. When the page is idle, it is enabled only if the tab can go forward.
     */
    private void updateNavButtons() {
        if (currentTab != null && currentTab.canGoBack()) {
            enableBackButton();
        } else {
            disableBackButton();
        }

        // With no tab, both buttons are disabled. disableBackButton also hides the progress bar.
        if (currentTab == null) {
            setForwardStatus(false);
        } else if (currentTab.canGoForward()) {
            if (currentTab.isPendingLoad()) {
                setForwardEnabled(true);
            } else {
                setForwardEnabled(false);
            }
        } else {
            // A loading page with no forward history still gets the enabled pause icon, so the
            // load can be stopped.
            if (currentTab.isPendingLoad()) {
                setForwardStatus(true);
            } else {
                setForwardStatus(false);
            }

        }
    }

    /**
     * Only forwards the new intent to the current web view. URL routing in handleIntent is not
     * repeated here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (currentTab.getWebView() != null) {
            currentTab.getWebView().onNewIntent(intent);
        }
        super.onNewIntent(intent);
    }

    /**
     * Routes an intent's "url" extra by its form. When no tab exists yet, the views and first tab
     * are built first.
     */
    public void handleIntent(Intent intent) {
        if (currentTab == null) {
            initViews();
        }

        String url = null;
        String from = null;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                url = bundle.getString("url");
                from = bundle.getString("comefrom", "");
            }
        }

        if (url != null) {
            if (url.startsWith("file://")) {
                BrowserUtils.showToast(this, getResources().getString(R.string.message_blocked_local));
            } else if (url.equalsIgnoreCase("uone://jump_home")) {
                if (currentTab != null) {
                    currentTab.navigateToIndex(0);
                }
            } else if (url.equalsIgnoreCase("uone://jump_find")) {
                if (HomePageContentManager.getInstance(this).getDisplayDiscover() == 1) {
                    if (currentTab != null) {
                        currentTab.navigateToIndex(1);
                    }

                }
            } else if (url.startsWith("http") || url.startsWith("https")) {
                // Web URLs load in the current tab. isLoading reattaches its view, and the flag
                // makes closing this tab finish the activity.
                currentTab.loadUrl(url);
                isLoading();
                shouldCloseOnExit = true;
            } else {
                // Any other scheme goes to UrlRouter. The home pager is then sent to its own
                // current index again.
                UrlRouter.handleUrl(appContext, url);
                if (currentTab != null && currentTab.getHomePageView() != null) {
                    currentTab.navigateToIndex(currentTab.getHomePageView().getCurrentIndex());
                }
            }
        }
        // equalsIgnoreCase is false for a null "from", so only intents marked as coming from
        // "LoadActivity" show the pop-ups.
        if ("LoadActivity".equalsIgnoreCase(from)) {
            if (loadingPopup == null) {
                loadingPopup = PopWindowManager.getInstance();
            }
            loadingPopup.setContext(appContext);
            loadingPopup.showPopups(true);
        }
    }

    /**
     * Takes a tab index from the switcher. Indexes at or beyond the list size are ignored. The tab
     * is reloaded unless PlayerUtils reports that its URL matches the player's media.
     */
    public void switchTab(final int num) {
        if (tabs != null && num < tabs.size()) {
            WebPageManager tab = tabs.get(num);
            if (tab != null) {
                String curUrl = tab.getCurrentUrl();
                // When the URLs match, the page is left alone and hijacking is turned off on the
                // player's media info.
                boolean isSameUrl = PlayerUtils.updateOriginViewFlag(videoPlayerManager.getMediaInfo(), curUrl);
                if (!isSameUrl) {
                    tab.reloadPage();
                } else if (videoPlayerManager != null) {
                    videoPlayerManager.getMediaInfo().setUseHijack(false);
                }
                // Stores the tab URL in the base activity before switching.
                super.setCurrentUrl(curUrl);
            }
            switchTab(tab);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Passes each orientation change on to the player.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoPlayerManager != null) {
            videoPlayerManager.onOrientationChanged(newConfig.orientation);
        }
    }

    /**
     * Resolves and loads the text in the current tab, then offers the no-wifi login dialog unless
     * "pop_in_no_wifi_remind" is set.
     */
    @Override
    public void loadUrl(String url) {
        loadUrl2(url);
        updateNavButtons();
        if (!AppPreferences.getBoolean("pop_in_no_wifi_remind", appContext, false)) {
            showNoWifiDialog();
        }
    }

    /**
     * Opens a new tab. When focusable is true it is switched to at once. Otherwise it stays in the
     * background.
     */
    @Override
    public synchronized void setLoadingIndicator(String url, boolean focusable) {
        // The limit uses two measures: 15 or more tabs, or more than 20 history entries across all
        // tabs. For example, three tabs with stacks of 8, 8 and 5 (21 entries) are refused.
        int count = 0;
        int total = tabs.size();
        for (int i = 0; i < total; i++) {
            count += tabs.get(i).getStackSize();
        }
        if (tabs.size() >= 15 || count > 20) {
            BrowserUtils.showToast(this, getResources().getString(R.string.newtab_dialog_exceed));
            return;
        }

        // An empty URL becomes a blank about: page tagged with the current time in milliseconds.
        // updateHistory skips about:blank URLs, so these pages never reach history.
        if (TextUtils.isEmpty(url)) {
            url = "about:blank?from=uone&time=" + System.currentTimeMillis();
        }

        shouldCloseOnExit = false;
        final WebPageManager newTab = new WebPageManager(activity, url, homePageView);
        // Only the first tab ever created resumes the web timers.
        if (newTabCount == 0) {
            newTab.resumeWebTimers();
        }
        newTabCount++;
        tabs.add(newTab);
        if (pageNumberText != null) {
            pageNumberText.setText("" + tabs.size());
        }
        // Background tabs change only the list and the count.
        if (focusable) {
            switchTab(newTab);
        }

        updateNavButtons();
    }

    /**
     * close the tab at the given position
     *
     * @param num
     */

    synchronized public void closeTab(int num) {
        if (num >= tabs.size() || num < 0) {
            return;
        }
        WebPageManager tab = tabs.get(num);
        if (tab != null) {
            int length = tabs.size();
            if (tab.getCurrentUrl() != null && !tab.getCurrentUrl().startsWith("file://")) {
                settingsEditor.putString("saveUrl", tab.getCurrentUrl()).apply();
            }
            // Read before destruction, because the close-activity check below depends on whether
            // this tab was on screen.
            boolean isShown = tab.isWebViewShown();
            // Closing the last tab also tells the switcher adapter about the removal, creates a
            // fresh blank tab and reports it as inserted. The list is empty at that point, so the
            // tab limit cannot block the new tab.
            if (length > 1) {
                tabs.remove(num);
                tab.destroyWebView();
            } else {
                tabs.remove(num);
                tab.destroyWebView();
                if (tabSwipeView != null && tabSwipeView.getAdapter() != null) {
                    tabSwipeView.getAdapter().notifyItemRemoved(num);
                }
                setLoadingIndicator("", true);
                length = tabs.size();
                if (length > 0 && tabSwipeView != null && tabSwipeView.getAdapter() != null) {
                    tabSwipeView.getAdapter().notifyItemInserted(length - 1);
                }
            }
            // A tab opened from an external http intent finishes the activity when it is closed
            // while visible.
            if (shouldCloseOnExit && isShown) {
                shouldCloseOnExit = false;
                closeActivity();
            }

            Log.i("Lightning", "deleted tab");
        }
    }

    /**
     * A long press on back clears the cache, history and cookies according to the preferences,
     * destroys every tab and finishes. Every long press is reported as handled.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (settings.getBoolean("cache", false) && currentTab != null && !isPrivateMode()) {
                currentTab.clearWebCache(true);
                Log.i("Lightning", "Cache Cleared");
            }
            if (settings.getBoolean("clearHistoryExit", false) && !isPrivateMode()) {
                clearData();
                Log.i("Lightning", "History Cleared");
            }
            if (settings.getBoolean("clearCookiesExit", false) && !isPrivateMode()) {
                clearCookies();
                Log.i("Lightning", "Cookies Cleared");
            }
            // The current tab is dropped before the web views are destroyed.
            currentTab = null;
            final int count = tabs.size();
            for (int n = 0; n < count; n++) {
                if (tabs.get(n) != null) {
                    tabs.get(n).destroyWebView();
                }
            }
            tabs.clear();
            finish();
        }

        return true;
    }

    /**
     * Deletes the "historyManager" database, form data and HTTP auth entries, and the cache. Below
     * API 18 it also clears saved passwords and the icon database.
     */
    public void clearData() {
        this.deleteDatabase("historyManager");
        final WebViewDatabase data = WebViewDatabase.getInstance(this);
        data.clearFormData();
        data.clearHttpAuthUsernamePassword();

        if (sdkVersion < 18) {
            data.clearUsernamePassword();
            WebIconDatabase.getInstance().removeAllIcons();
        }

        BrowserUtils.clearCache(this);
    }

    /**
     * Removes every cookie held by XWalk's cookie manager.
     */
    public void clearCookies() {
        XWalkCookieManager cookieManager = new XWalkCookieManager();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();

    }

    /**
     * Pauses the current tab and its timers, closes the history database and removes the
     * full-screen overlay.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (currentTab != null) {
            currentTab.pauseWebTimers();
            currentTab.pause();
        }

        if (historyDb != null && historyDb.isDatabaseOpen()) {
            historyDb.close();
        }
        // With background music enabled, the timers are resumed right after the pause, so page
        // media keeps running.
        if (AppPreferences.isMusicContinuesPlay() && currentTab != null) {
            currentTab.resumeWebTimers();
        }
        exitFullScreen();
    }

    /**
     * Saves the open tabs' URLs under "memory", but only while "restoreclosed" is true. This is
     * also the default.
     */
    public void saveTabs() {

        if (settings.getBoolean("restoreclosed", true)) {
            StringBuffer urlList = new StringBuffer();
            int listSize = tabs.size();
            for (int i = 0; i < listSize; i++) {
                if (tabs.get(i).getCurrentUrl() != null) {
                    // Each URL is followed by the separator, and tabs with a null URL are skipped.
                    // For example, tabs a and b give "a|$|SEPARATOR|$|b|$|SEPARATOR|$|".
                    urlList.append(tabs.get(i).getCurrentUrl() + "|$|SEPARATOR|$|");
                }
            }
            settingsEditor.putString("memory", urlList.toString());
            settingsEditor.commit();
        }
    }

    /**
     * Records the last traffic, closes the database, unregisters both receivers, stops the home
     * page and sends service type 10.
     */
    @Override
    protected void onDestroy() {
        isActive = false;
        Log.i("Lightning", "onDestroy");
        NetTrafficMonitor.getInstance().recordTraffic(networkType, networkOperator);
        if (historyDb != null && historyDb.isDatabaseOpen()) {
            historyDb.close();
        }
        if (appInstallReceiver != null) {
            unregisterReceiver(appInstallReceiver);
        }

        if (homePageView != null) {
            homePageView.onStop();
        }

        if (networkReceiver != null) {
            networkReceiver.unregister();
        }

        Intent intent = new Intent();
        intent.setClass(BrowserApp.getAppContext(), AppDownloadService.class);
        intent.putExtra("type", 10);
        BrowserApp.getAppContext().startService(intent);
        super.onDestroy();
    }

    /**
     * The share helper is set up on every resume. The rest is skipped on the first resume after
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initShareManager();
        if (isFirstResume) {
            isFirstResume = false;
        } else {
            if (mainBackground != null) {
                mainBackground.setVisibility(View.GONE);
            }
            // If the static drawer flag still says open, the drawer is opened again. After an app
            // update it is closed.
            if (SlidingMenu.menuOpen) {
                slidingMenu.openMenu();
            }
            if (BrowserApp.isUpdated()) {
                BrowserApp.setUpdated(false);
                slidingMenu.closeMenu();
            }
            // The avatar is reloaded only when BrowserApp reports the network as ready.
            if (BrowserApp.isNetworkReady()) {
                updateAvatar();
            }
            refreshHomePage();
            setNewVersionIcon(newVersionIcon, AppPreferences.isNeedUpdateVersion());
            // Restores the full-screen overlay on web pages when the preference is on. This reads
            // currentTab before the null check below.
            if (AppPreferences.isFullScreenEnabled() && currentTab.getDisplayMode() != 0) {
                enterFullScreen();
            }
            showFirstGuide();

            if (currentTab != null) {
                currentTab.resume();
            } else {
                initViews();
            }
            initSearchEngine();

            // Attaches this activity as controller to every tab and removes null entries from the
            // list.
            if (tabs != null) {
                int tabsCount = tabs.size();
                for (int n = 0; n < tabsCount; n++) {
                    if (tabs.get(n) != null) {
                        tabs.get(n).setBrowserController(this);
                    } else {
                        tabs.remove(n);
                    }
                }
            } else {
                initViews();
            }
            // Offers an http link found on the clipboard (see showUpdateDialog).
            showUpdateDialog();
        }

    }

    /**
     * If contentFrame is not showing the current tab's view and the switcher is hidden, the
     * same-tab path of switchTab reattaches it. It always returns true.
     */
    @Override
    public boolean isLoading() {
        View videoView = contentFrame.getChildAt(0);
        if (currentTab != null && videoView != currentTab.getCurrentView() && !isTabSwitcherShown) {
            switchTab(currentTab);
        }
        return true;
    }

    /**
     * Turns typed text into a URL or a search for the current tab. An empty string does nothing.
     * The tab's current load is stopped first, and the tab is shown again at the end.
     */
    void loadUrl2(String url) {
        if (!url.equals("")) {
            String searchUrl2 = searchUrl;
            String urlString = url.trim();
            WebPageManager tab = currentTab;
            tab.stopLoading();
            if (urlString.startsWith("www.")) {
                urlString = "http://" + urlString;
            } else if (urlString.startsWith("ftp.")) {
                urlString = "ftp://" + urlString;
            }
            // Text without a dot is handled as a search unless it contains "about:".
            boolean isDotCom = urlString.contains(".");
            boolean isIp = android.text.TextUtils.isDigitsOnly(urlString.replace(".", ""))
                    && urlString.replace(".", "").length() >= 4 && urlString.contains(".");
            boolean isProtocolIncluded = urlString.contains("about:");
            // An IP counts as having a protocol, so it avoids the bare-host prefix further down.
            boolean hasProtocol = (urlString.startsWith("ftp://") ||

                    urlString.startsWith("http://") ||
                    urlString.startsWith("file://") || urlString
                    .startsWith("https://"))
                    || isIp;
            // A space or a missing dot means a search. For example, "hello world" is encoded as
            // "hello+world" and added to searchUrl.
            boolean isSearch = (urlString.contains(" ") || !isDotCom)
                    && !isProtocolIncluded;

            if (isIp) {
                if (!urlString.startsWith("http://")
                        || !urlString.startsWith("https://")) {
                    urlString = "http://" + urlString;
                }
            }
            if (isSearch) {
                try {
                    urlString = URLEncoder.encode(urlString, "UTF-8");// 处理特殊字符
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urlString = searchUrl2 + urlString;
                tab.loadUrl(urlString);
            } else if (!hasProtocol) {
                urlString = "http://" + urlString;
                tab.loadUrl(urlString);
            } else {
                tab.loadUrl(urlString);
            }

            // Reselecting the same tab reattaches its view and refreshes the toolbar.
            switchTab(tab);
        }
    }

    @Override
    public void setTitle(String currentUrl) {
        if (currentUrl == null || !currentUrl.replaceFirst("http://", "").startsWith("file://")) {
        }
    }

    /**
     * Animates the bar toward the new value. A value lower than the current one restarts the
     * animation from 0, so a new load does not animate backwards. For example, 80 then 10 animates
     * from 0 to 10.
     */
    @Override
    public void updateProgress(int value) {
        if (value > progressBar.getProgress()) {
            ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", value);
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        } else if (value < progressBar.getProgress()) {
            ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", 0, value);
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }

        // At 100 or more, the bar is hidden 200 ms later. Any lower value cancels a pending hide
        // first.
        if (value >= 100) {
            uiHandler.postDelayed(hideProgressBar, 200);

        } else {
            uiHandler.removeCallbacks(hideProgressBar);
            // While toggleFullscreen has set the suppression flag, the bar is not shown again.
            if (!progressBar.isShown() && !isLoadingSuppressed) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posted by updateProgress and removed again if a lower progress value arrives within 200 ms.
     */
    private final Runnable hideProgressBar = new Runnable() {

        @Override
        public void run() {
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    public void addHistory(String title, String url) {
    }

    public void updateHistory(final String title, final String url) {
        if (url != null && !url.startsWith("about:blank")) {
            Runnable update = new Runnable() {

                public void run() {
                    try {
                        // The history helper is fetched lazily on that background thread.
                        if (historyDb == null) {
                            historyDb = HistoryDatabaseHelper.getInstance();
                        }
                        historyDb.addHistory(url, title);
                    } catch (IllegalStateException ignored) {
                        Log.e("Lightning", "IllegalStateException in updateHistory");
                    } catch (NullPointerException ignored) {
                        Log.e("Lightning", "NullPointerException in updateHistory");
                    } catch (SQLiteException ex) {
                        Log.e("Lightning", "SQLiteException in updateHistory");
                    }
                }
            };
            if (!url.startsWith("file://")) {
                new Thread(update).start();
            }
        }
    }

    /**
     * Always false, so the cache, history and cookie clearing in exitApp and onKeyLongPress
     * depends only on the preferences.
     */
    @Override
    public boolean isPrivateMode() {
        return false;
    }

    /**
     * Refreshes the back, forward and menu state.
     */
    @Override
    public void hideKeyboard() {
        updateNavButtons();
        updateToolbarState();
    }

    /**
     * Stores the web page's callback and opens a chooser for any openable file. The result is
     * delivered through onActivityResult with REQUEST_FILE_CHOOSER.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        fileUploadCallback = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.title_file_chooser)),
                REQUEST_FILE_CHOOSER);

    }

    /**
     * The social SDK's single sign-on handler sees every result first. The result is then handled
     * by its request code, and the file chooser check runs independently afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (shareManager != null) {
            UMSocialService controller = shareManager.getShareService();
            if (controller != null) {
                UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode);
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
                }
            }
        }
        // 44257 carries a feedback screenshot, which is uploaded with the current tab's URL before
        // the tab change listener is told.
        if (requestCode == 44257) {
            if (intent != null) {
                Uri uri = intent.getData();
                FeedbackDialog.uploadImage(this, uri, currentTab.getCurrentUrl());
                if (tabChangeListener != null) {
                    tabChangeListener.onReady();
                }
            }
        } else if (requestCode == 11822) {
            // 11822 is the album pick from the avatar tap. A result without data is ignored. A
            // resolved path goes to AvatarActivity with 11823.
            if (intent == null || intent.getData() == null) {
                return;
            }
            String path = BrowserUtils.getRealPathFromUri(appContext, intent.getData());
            if (!TextUtils.isEmpty(path)) {
                Intent tentent = new Intent(appContext, AvatarActivity.class);
                tentent.putExtra("url", path);
                startActivityForResult(tentent, 11823);
            }
        } else if (requestCode == 11823
                && resultCode == 11839) {
            // 11823 with result 11839 carries the cropped avatar as bytes, which are decoded
            // straight into the drawer avatar. Failures are only logged.
            byte[] byteArray;
            try {
                byteArray = intent.getByteArrayExtra("byteArray");
                if (byteArray != null && byteArray.length > 0) {
                    avatarView.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
                }
            } catch (Exception e) {
                CrashLogger.logError("TAG", (Object) e.getMessage());
            }
        }
        if (requestCode == REQUEST_FILE_CHOOSER && fileUploadCallback != null) {
            // The chooser callback always receives one value: null when cancelled or when there is
            // no intent, and otherwise the chosen Uri.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            fileUploadCallback.onReceiveValue(result);
            fileUploadCallback = null;
        }

    }

    /**
     * Answers the feedback permission request. Only the first result, for CAMERA, is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(BrowserActivity.this, FeedBackActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Storge or Camera Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sends the long-press position to BrowserHandler as arg1 and arg2. The handler is recreated
     * if it is missing.
     */
    @Override
    public void showPopupAt(int x, int y) {
        if (messageHandler == null) {
            messageHandler = new BrowserHandler(appContext);
        }
        Message msg = messageHandler.obtainMessage();
        if (msg != null) {
            msg.setTarget(messageHandler);
            msg.arg1 = x;
            msg.arg2 = y;
        }
        messageHandler.sendMessage(msg);
    }

    /**
     * A non-null message opens a blank focused tab.
     */
    @Override
    public void requestFocusUpdate(boolean focus, Message message) {
        if (message != null) {
            setLoadingIndicator("", true);
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    /**
     * Builds the long-press menu from the web view's last hit test. Links and images get different
     * sets of actions, and nothing happens without extra hit data.
     */
    @Override
    public void handleResult(int x, int y) {
        NavigationEntry.HitTestData result = null;
        if (currentTab.getWebView() != null) {
            result = currentTab.getWebView().getLastHitTestData();
        }
        // Shows the long-press options for a link or image.
        if (result != null && !TextUtils.isEmpty(result.hitTestResultExtraData)) {
            // The popup content is inflated once and reused, so it has to be detached from the
            // previous popup before being given to a new one.
            if (popupContentView == null) {
                popupContentView = getLayoutInflater().inflate(R.layout.dialog_hint_result_image_url, null);
            } else {
                // detach the reused view from its previous parent
                if (popupContentView.getParent() != null) {
                    ((ViewGroup) popupContentView.getParent()).removeView(popupContentView);
                }
            }
            if (hintResultLayout == null) {
                hintResultLayout = (LinearLayout) popupContentView.findViewById(R.id.llv_hint_result);
            }
            // The hit's extra data is the fallback image URL and, for plain links, the link
            // itself.
            final String imgTitle = result.hitTestResultExtraData;
            final String imgSrc = result.imgSrc;
            final String src = result.href;
            final PopupWindow mPop = new PopupWindow(popupContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mPop.setFocusable(true);
            mPop.setOutsideTouchable(true);
            mPop.setBackgroundDrawable(new BitmapDrawable());

            // The popup is only shown over a visible VideoEnabledWebView, and errors from
            // showAtLocation are swallowed.
            if (currentTab.getCurrentView() instanceof VideoEnabledWebView
                    && currentTab.getCurrentView().getVisibility() == View.VISIBLE) {
                try {
                    mPop.showAtLocation(currentTab.getCurrentView(), Gravity.NO_GRAVITY, x, y);
                } catch (Exception e) {

                }
            }
            TextView viewImg = (TextView) popupContentView.findViewById(R.id.tv_view_photo);
            TextView saveImg = (TextView) popupContentView.findViewById(R.id.tv_save_photo);
            TextView backOpen = (TextView) popupContentView.findViewById(R.id.tv_background_open);
            TextView newWindowOpen = (TextView) popupContentView.findViewById(R.id.tv_newwindow_open);
            TextView copyLink = (TextView) popupContentView.findViewById(R.id.tv_copy_link);

            // Images wrapped in an http(s) link get all five actions. Other images get only view
            // and save.
            if (result.hitTestResultType == HitTestResult.SRC_IMAGE_LINK_TYPE
                    || result.hitTestResultType == HitTestResult.IMAGE_TYPE) {
                if (!TextUtils.isEmpty(src) && (src.startsWith("http") || src.startsWith("https"))) {
                    viewImg.setVisibility(View.VISIBLE);
                    saveImg.setVisibility(View.VISIBLE);
                    backOpen.setVisibility(View.VISIBLE);
                    newWindowOpen.setVisibility(View.VISIBLE);
                    copyLink.setVisibility(View.VISIBLE);

                    View.OnClickListener listener = new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {

                                case R.id.tv_view_photo:// 查看图片
                                    if (!TextUtils.isEmpty(imgSrc)) {
                                        currentTab.loadUrl(imgSrc);
                                    } else {
                                        currentTab.loadUrl(imgTitle);
                                    }
                                    ThirdPartyStats.trackEvent(appContext, "Longpress", "pic", "查看图片");
                                    break;
                                case R.id.tv_save_photo:// 保存图片
                                    // Saving uses imgSrc or, when it is empty, the extra data.
                                    // With both empty it returns before dismissing the popup.
                                    if (sdkVersion > Build.VERSION_CODES.FROYO) {
                                        String url;
                                        if (!TextUtils.isEmpty(imgSrc)) {
                                            url = imgSrc;
                                        } else {
                                            url = imgTitle;
                                        }
                                        if (TextUtils.isEmpty(url)) {
                                            return;
                                        }
                                        DownloadListener.saveImage(appContext, url);
                                    }
                                    ThirdPartyStats.trackEvent(appContext, "Longpress", "pic", "保存图片");
                                    break;
                                case R.id.tv_background_open:// 后台打开
                                    // Opens the link in a background tab without switching to it.
                                    setLoadingIndicator(src, false);
                                    ThirdPartyStats.trackEvent(appContext, "Longpress", "pic", "后台打开");
                                    break;
                                case R.id.tv_newwindow_open:// 新窗口打开
                                    // The current tab's switcher thumbnail is refreshed before the
                                    // new tab takes focus.
                                    if (currentTab != null) {
                                        int nFirstVisableItem = tabs.indexOf(currentTab);
                                        if (nFirstVisableItem != -1 && tabSwitcher != null) {
                                            tabSwitcher.refreshItem(nFirstVisableItem);
                                        }
                                    }
                                    setLoadingIndicator(src, true);
                                    ThirdPartyStats.trackEvent(appContext, "Longpress", "pic", "新窗口打开");
                                    break;
                                case R.id.tv_copy_link:// 复制链接
                                    BrowserUtils.copyToClipboard(src, BrowserActivity.this);
                                    BrowserUtils.showToast(BrowserActivity.this, "网页链接已复制！");
                                    ThirdPartyStats.trackEvent(appContext, "Longpress", "pic", "复制链接");
                                    break;
                                default:
                                    break;
                            }
                            mPop.dismiss();
                        }
                    };
                    viewImg.setOnClickListener(listener);
                    saveImg.setOnClickListener(listener);
                    backOpen.setOnClickListener(listener);
                    newWindowOpen.setOnClickListener(listener);
                    copyLink.setOnClickListener(listener);
                } else {
                    // Without an http(s) link, only the view and save actions are visible.
                    viewImg.setVisibility(View.VISIBLE);
                    saveImg.setVisibility(View.VISIBLE);
                    backOpen.setVisibility(View.GONE);
                    newWindowOpen.setVisibility(View.GONE);
                    copyLink.setVisibility(View.GONE);
                    View.OnClickListener listener = new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.tv_view_photo:// 查看图片
                                    if (!TextUtils.isEmpty(imgSrc)) {
                                        currentTab.loadUrl(imgSrc);
                                    } else {
                                        currentTab.loadUrl(imgTitle);
                                    }
                                    ThirdPartyStats.trackEvent(appContext, "Longpress", "pic", "查看图片");
                                    break;
                                case R.id.tv_save_photo:// 保存图片
                                    if (sdkVersion > Build.VERSION_CODES.FROYO) {
                                        String url;
                                        if (!TextUtils.isEmpty(imgSrc)) {
                                            url = imgSrc;
                                        } else {
                                            url = imgTitle;
                                        }
                                        if (TextUtils.isEmpty(url)) {
                                            return;
                                        }
                                        DownloadListener.saveImage(appContext, url);
                                    }
                                    ThirdPartyStats.trackEvent(appContext, "Longpress", "pic", "保存图片");
                                    break;
                                default:
                                    break;
                            }
                            mPop.dismiss();
                        }
                    };
                    viewImg.setOnClickListener(listener);
                    saveImg.setOnClickListener(listener);
                }
            } else {
                // Plain links get the open and copy actions, all using the hit's extra data as the
                // URL.
                viewImg.setVisibility(View.GONE);
                saveImg.setVisibility(View.GONE);
                backOpen.setVisibility(View.VISIBLE);
                newWindowOpen.setVisibility(View.VISIBLE);
                copyLink.setVisibility(View.VISIBLE);
                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.tv_background_open:// 后台打开
                                setLoadingIndicator(imgTitle, false);
                                ThirdPartyStats.trackEvent(appContext, "Longpress", "link", "后台打开");
                                break;
                            case R.id.tv_newwindow_open:// 新窗口打开
                                if (currentTab != null) {
                                    int nFirstVisableItem = tabs.indexOf(currentTab);
                                    if (nFirstVisableItem != -1 && tabSwitcher != null) {
                                        tabSwitcher.refreshItem(nFirstVisableItem);
                                    }
                                }
                                setLoadingIndicator(imgTitle, true);
                                ThirdPartyStats.trackEvent(appContext, "Longpress", "link", "新窗口打开");
                                break;
                            case R.id.tv_copy_link:// 复制链接
                                BrowserUtils.copyToClipboard(imgTitle, BrowserActivity.this);
                                BrowserUtils.showToast(BrowserActivity.this, "网页链接已复制！");
                                ThirdPartyStats.trackEvent(appContext, "Longpress", "link", "复制链接");
                                break;
                            default:
                                break;
                        }
                        mPop.dismiss();
                    }
                };
                backOpen.setOnClickListener(listener);
                newWindowOpen.setOnClickListener(listener);
                copyLink.setOnClickListener(listener);
            }

        }
    }

    /**
     * Stops a load that is still under 100 and otherwise reloads the page.
     */
    public void showTabUrlRefresh() {
        if (currentTab != null) {
            if (currentTab.getLoadProgress() < 100) {
                currentTab.stopLoading();
            } else {
                currentTab.reloadPage();
            }
        }
    }

    /**
     * Tells the home view before the activity stops.
     */
    @Override
    protected void onStop() {
        if (homePageView != null) {
            homePageView.onChannelSelected();
        }
        super.onStop();
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Stops loading, clears data according to the preferences, destroys every tab and finishes.
     * The process is then killed 500 ms later.
     */
    public void exitApp() {
        if (currentTab != null) {
            currentTab.stopLoading();
        }
        if (settings.getBoolean("cache", false) && currentTab != null && !isPrivateMode()) {
            currentTab.clearWebCache(true);
            Log.i("Lightning", "Cache Cleared");
        }
        if (settings.getBoolean("clearHistoryExit", false) && !isPrivateMode()) {
            clearData();
            Log.i("Lightning", "History Cleared");
        }
        if (settings.getBoolean("clearCookiesExit", false) && !isPrivateMode()) {
            clearCookies();
            Log.i("Lightning", "Cookies Cleared");
        }

        // Empties the saved tab list so nothing is restored.
        if (settings.getBoolean("restoreclosed", true)) {
            settingsEditor.putString("memory", "");
            settingsEditor.commit();
        }

        if (homePageView != null) {
            homePageView.onStop();
        }
        currentTab = null;

        final int count = tabs.size();
        for (int n = 0; n < count; n++) {
            if (tabs.get(n) != null) {
                tabs.get(n).destroyWebView();
            }
        }
        tabs.clear();
        finish();

        // The kill is queued on uiHandler, so it still runs after finish.
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 500);
    }

    /**
     * Only the exit button gets a listener here. It dismisses the dialog and runs exitApp.
     */
    private void showExitDialog() {
        final ExitDialog dialog = new ExitDialog(this);
        dialog.setExitListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                exitApp();
            }
        });

    }

    /**
     * Brings the toolbar and full-screen overlay in line with the current tab. Unless auto-hide is
     * on, a full-screen web page hides the toolbar and shows the overlay, and anything else
     * removes the overlay and shows the toolbar again.
     */
    @Override
    public void clearSession() {
        if (currentTab != null) {
            updateNavButtons();

            if (toolBar != null && !isAutoHideEnabled) {
                if (AppPreferences.isFullScreenEnabled() && currentTab.getDisplayMode() != 0) {
                    enterFullScreen();
                    goForward();
                } else {
                    exitFullScreen();
                    // setNightMode(false) shows the toolbar without scheduling an auto-hide.
                    if (!toolBar.isShown()) {
                        setNightMode(false);
                    }
                }
            }
        }
    }

    public void enableBackButton() {
        if (backButton != null) {
            backButton.setEnabled(true);
            backButton.setImageDrawable(getResources().getDrawable(R.mipmap.left_page_dark));
        }
    }

    /**
     * Besides greying out back, this hides the progress bar, which happens whenever the tab has no
     * history.
     */
    public void disableBackButton() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (backButton != null) {
            backButton.setEnabled(false);
            backButton.setImageDrawable(getResources().getDrawable(R.mipmap.left_page_light));
        }
    }

    /**
     * The button is always enabled here. The argument picks the pause icon or the dark forward
     * icon.
     */
    public void setForwardEnabled(boolean isPaused) {
        if (forwardButton != null) {
            forwardButton.setEnabled(true);
            if (isPaused) {
                forwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_webpause));
            } else {
                forwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.right_page_dark));
            }
        }
    }

    /**
     * The pause icon comes with an enabled button. Otherwise the light forward icon comes with a
     * disabled button.
     */
    public void setForwardStatus(boolean isPaused) {
        if (forwardButton != null) {
            if (isPaused) {
                forwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_webpause));
                forwardButton.setEnabled(true);
            } else {
                forwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.right_page_light));
                forwardButton.setEnabled(false);
            }
        }
    }

    /**
     * The find-more icon appears only while discover has not been visited, the content manager
     * reports it as displayed and the home page is on screen.
     */
    public void updateHomeIcon() {
        if (homeButton != null) {
            if (!isFindMoreVisit
                    && HomePageContentManager.getInstance(appContext).getDisplayDiscover() == 1
                    && currentTab != null && currentTab.getDisplayMode() == 0) {
                homeButton.setImageDrawable(getResources().getDrawable(R.mipmap.home_find_more));
            } else {
                homeButton.setImageDrawable(getResources().getDrawable(R.mipmap.home_normal));
            }
        }
    }

    public void resetHomeIcon() {
        if (homeButton != null) {
            homeButton.setImageDrawable(getResources().getDrawable(R.mipmap.home_normal));
        }
    }

    /**
     * disableNoTrace and enableNoTrace swap the icons and save the "isNotraceBrowsing" preference.
     * Views or an editor that are still null are skipped.
     */
    public void disableNoTrace() {
        if (noTraceButton != null) {
            noTraceButton.setImageDrawable(getResources().getDrawable(R.mipmap.no_footprint_close));
        }
        if (showPageButton != null) {
            showPageButton.setImageDrawable(getResources().getDrawable(R.mipmap.window_normal));
        }
        if (settingsEditor != null) {
            settingsEditor.putBoolean("isNotraceBrowsing", false).apply();
        }
    }

    public void enableNoTrace() {
        if (noTraceButton != null) {
            noTraceButton.setImageDrawable(getResources().getDrawable(R.mipmap.no_footprint_open));
        }
        if (showPageButton != null) {
            showPageButton.setImageDrawable(getResources().getDrawable(R.mipmap.window_notrace));
        }
        if (settingsEditor != null) {
            settingsEditor.putBoolean("isNotraceBrowsing", true).apply();
        }
    }

    /**
     * enableMenu and disableMenu switch the menu button between usable and greyed out, with
     * matching icons.
     */
    public void enableMenu() {
        menuButton.setEnabled(true);
        menuButton.setImageDrawable(getResources().getDrawable(R.mipmap.menu_more));
    }

    public void disableMenu() {
        menuButton.setEnabled(false);
        menuButton.setImageDrawable(getResources().getDrawable(R.mipmap.menu_more_gray));
    }

    /**
     * Closes the popup menu without animation, unlike reload. Drawer swiping is re-enabled only on
     * the home page. Uses currentTab without a null check.
     */
    public void hideMenuLayout() {
        if (menuLayout != null) {
            if (menuLayout.isMenuVisible()) {
                menuButton.setImageDrawable(getResources().getDrawable(R.mipmap.menu_more));
                menuLayout.setVisibility(View.GONE);
                menuButton.setTag(false);
                homeButton.setVisibility(View.VISIBLE);
                showPageFrame.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }

            if (currentTab.getCurrentView() instanceof HomePageView) {
                slidingMenu.setSildeDisable(false);
            }
        }
    }

    /**
     * Closes the popup menu with its animation and restores the toolbar buttons. It does nothing
     * until the menu has been built.
     */
    @Override
    public void reload() {

        if (menuLayout != null) {
            if (menuLayout.isMenuVisible()) {
                menuButton.setImageDrawable(getResources().getDrawable(R.mipmap.menu_more));
                menuLayout.hideWithAnimation();
                menuButton.setTag(false);
                homeButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                showPageFrame.setVisibility(View.VISIBLE);
            }
            if (currentTab != null && currentTab.getCurrentView() instanceof HomePageView) {
                slidingMenu.setSildeDisable(false);
            }
        }
    }

    /**
     * Built lazily by the first showMenu2 and placed above the toolbar. Tapping its background
     * closes it.
     */
    private void initMenuLayout() {
        menuLayout = new MenuLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, toolBar.getId());
        menuLayout.setLayoutParams(params);
        mainLayout.addView(menuLayout);
        menuLayout.setVisibility(View.GONE);
        menuLayout.setOnBackgroundClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reload();
            }
        });
        menuLayout.setMenuItemOnClickListener(new MenuLayout.OnMenuItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Disabled items, such as 0 and 2 in the cases chosen by updateToolbarState,
                // ignore clicks.
                if (view.isEnabled()) {
                    switch (position) {
                        // 收藏
                        case 0:
                            ThirdPartyStats.trackEvent(activity, "HomeEvent", "Operation", "收藏");
                            // Closes the menu, then offers to save the page only when it has a
                            // URL.
                            if (currentTab != null) {
                                reload();
                                if (!TextUtils.isEmpty(currentTab.getCurrentUrl())) {
                                    FavoritePopup popup = new FavoritePopup(activity);
                                    popup.setSourceType(1);
                                    popup.showPopup(currentTab.getCurrentUrl(), currentTab.getCurrentTitle());
                                }
                            }
                            break;
                        // 足迹
                        case 1:
                            ThirdPartyStats.trackEvent(activity, "HomeEvent", "Operation", "足迹");
                            hideMenuLayout();
                            Intent intent = new Intent();
                            intent.setClass(BrowserActivity.this, TabActivity.class);
                            startActivity(intent);
                            break;
                        // 刷新
                        case 2:
                            ThirdPartyStats.trackEvent(activity, "HomeEvent", "Operation", "刷新");
                            reload();
                            // On the home page this calls onChannelPause on the home view. On a
                            // web page it refreshes and reloads.
                            if (currentTab != null) {
                                if (currentTab.getDisplayMode() == 0) {
                                    HomePageView homeTab = currentTab.getHomePageView();
                                    if (homeTab != null) {
                                        homeTab.onChannelPause();
                                    }
                                } else {
                                    currentTab.refreshWebView();
                                    currentTab.reloadPage();
                                }
                            }
                            break;
                        // 退出
                        case 3:
                            ThirdPartyStats.trackEvent(activity, "HomeEvent", "Operation", "退出");
                            reload();
                            showExitDialog();
                            break;
                        // 下载管理
                        case 4:
                            ThirdPartyStats.trackEvent(activity, "HomeEvent", "Operation", "下载管理");
                            hideMenuLayout();
                            Intent intent1 = new Intent();
                            intent1.setClass(BrowserActivity.this, DownloadManagementActivity.class);
                            startActivity(intent1);
                            break;
                        // 夜间模式
                        case 5:
                            ThirdPartyStats.trackEvent(activity, "HomeEvent", "Operation", "夜间模式");
                            reload();
                            // The menu item's enabled state stores the night mode setting. Turning
                            // it off removes every TextView child of the root content frame, going
                            // from last to first so each removal leaves the indexes still to be
                            // visited unchanged.
                            if (!menuLayout.isMenuItemEnabled(5)) {
                                menuLayout.enableMenuItem(5);
                                AppPreferences.setNightModeEnabled(true);
                                new NightModeDialog(BrowserActivity.this);
                            } else {
                                View root = getWindow().getDecorView().findViewById(android.R.id.content);
                                if (root != null && root instanceof FrameLayout) {
                                    FrameLayout rootFrameLayout = (FrameLayout) root;
                                    int count = rootFrameLayout.getChildCount();
                                    if (count > 1) {
                                        for (int index = count - 1; index >= 0; index--) {
                                            View childView = rootFrameLayout.getChildAt(index);
                                            if (childView instanceof TextView) {
                                                rootFrameLayout.removeView(childView);
                                            }
                                        }
                                    }
                                }
                                menuLayout.disableMenuItem(5);
                                AppPreferences.setNightModeEnabled(false);
                            }
                            break;
                        // 全屏模式
                        case 6:
                            ThirdPartyStats.trackEvent(activity, "HomeEvent", "Operation", "全屏模式");
                            reload();
                            // Turning full screen on hides the toolbar and shows the overlay on
                            // web pages, but on the home page it keeps the toolbar and shows no
                            // overlay.
                            if (!menuLayout.isMenuItemEnabled(6)) {
                                menuLayout.enableMenuItem(6);
                                AppPreferences.setFullScreenEnabled(true);
                                DraggableWindow.enterFullscreen(BrowserActivity.this);
                                if (currentTab == null || currentTab.getDisplayMode() != 0) {
                                    goForward();
                                    enterFullScreen();
                                } else {
                                    setNightMode(false);
                                    exitFullScreen();
                                }
                                BrowserUtils.showToast(BrowserActivity.this, "已开启全屏模式");
                            } else {
                                // Turning full screen off always shows the toolbar and removes the
                                // overlay.
                                menuLayout.disableMenuItem(6);
                                AppPreferences.setFullScreenEnabled(false);
                                DraggableWindow.exitFullscreen(BrowserActivity.this);
                                setNightMode(false);
                                exitFullScreen();
                                BrowserUtils.showToast(BrowserActivity.this, "已关闭全屏模式");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long click on a menu item shares the page. Items 0 to 4 go through the share
                // helper, and 5 to 7 are handled here.
                switch (position) {
                    case 0:// 微信分享
                        shareManager.shareWebPage(SHARE_MEDIA.WEIXIN, currentTab, getPageTypeLabel());
                        break;
                    case 1:// 朋友圈
                        shareManager.shareWebPage(SHARE_MEDIA.WEIXIN_CIRCLE, currentTab, getPageTypeLabel());
                        break;
                    case 2:// qq
                        shareManager.shareWebPage(SHARE_MEDIA.QQ, currentTab, getPageTypeLabel());
                        break;
                    case 3:// qq空间
                        shareManager.shareWebPage(SHARE_MEDIA.QZONE, currentTab, getPageTypeLabel());
                        break;
                    case 4:// 新浪微博
                        shareManager.shareWebPage(SHARE_MEDIA.SINA, currentTab, getPageTypeLabel());
                        break;
                    case 5:// 短信分享
                        hideMenuLayout();
                        try {
                            Uri smsToUri = Uri.parse("smsto:");
                            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                            String content;
                            String link;
                            // On a web page, the SMS text uses the web view's title and URL.
                            // Otherwise the share helper's link and text are used. Every failure
                            // is swallowed.
                            if (currentTab.getCurrentView() instanceof VideoEnabledWebView) {
                                link = currentTab.getWebView().getUrl();
                                content = "嗨，我在U玩里发现有趣的东西，分享给你一起看［"
                                        + currentTab.getWebView().getTitle().toString() + "]" + link;
                            } else {
                                link = shareManager.getShareLink();
                                content = shareManager.getShareContent() + link;
                            }
                            intent.putExtra("sms_body", content);
                            ThirdPartyStats.trackEvent(appContext, "Share", "urlname", content, "url", link, "urlsource",
                                    "", "sharetype", "SMS");
                            reportStat(getPageTypeLabel(), link, content, "SMS");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 6:// 二维码分享
                        hideMenuLayout();
                        QrCodePopup popup = new QrCodePopup(appContext);
                        String shareLink;
                        // After showing the QR popup, orientation is locked to portrait.
                        if (currentTab != null && currentTab.getCurrentView() instanceof VideoEnabledWebView) {
                            shareLink = currentTab.getWebView().getUrl().toString();
                        } else {
                            shareLink = shareManager.getShareLink();
                        }
                        popup.show(shareLink);
                        ThirdPartyStats.trackEvent(appContext, "Share", "urlname", "二维码", "url", shareLink,
                                "urlsource", "", "sharetype", "QRCode");
                        reportStat(getPageTypeLabel(), shareLink, null, "QRCode");
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case 7: {// 复制链接
                        hideMenuLayout();
                        String url;
                        // The copied link comes from the web view on web pages and from the share
                        // helper otherwise.
                        if (!(currentTab.getCurrentView() instanceof VideoEnabledWebView)) {
                            url = shareManager.getShareLink();
                        } else {
                            url = currentTab.getWebView().getUrl().toString();
                        }
                        BrowserUtils.copyToClipboard(url, appContext);
                        ThirdPartyStats.trackEvent(appContext, "Share", "urlname", "复制链接", "url", url, "urlsource", "",
                                "sharetype", "CopyURL");
                        reportStat(getPageTypeLabel(), url, null, "CopyURL");
                        BrowserUtils.showToast(appContext, "已复制到剪贴板");
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        // 菜单初始化
        updateToolbarState();
    }

    /**
     * Builds the menu when needed, hides the floating video control, opens the menu with its
     * buttons hidden and the tag set to true, and always disables drawer swiping.
     */
    public void showMenu2() {
        if (menuLayout == null) {
            initMenuLayout();
        }
        openNewTab();
        if (menuLayout != null && !menuLayout.isMenuVisible()) {
            menuButton.setImageDrawable(getResources().getDrawable(R.mipmap.menu_down));
            menuLayout.show();
            menuButton.setTag(true);
            homeButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            showPageFrame.setVisibility(View.GONE);
        }
        slidingMenu.setSildeDisable(true);
    }

    public void onMenuShown() {
    }

    public void onMenuDismissed() {
    }

    public void onPanelIdle() {
    }

    /**
     * Null when there is no current tab.
     */
    @Override
    public XWalkView getWebView() {
        if (currentTab == null) {
            return null;
        }
        return currentTab.getWebView();
    }

    public WebPageManager getCurrentTab() {
        return currentTab;
    }

    /**
     * Scans every tab, and the last tab whose web view matches wins. It returns null when none
     * matches.
     */
    @Override
    public WebPageManager findTabByView(XWalkView webView) {
        WebPageManager webTab = null;
        final int n = tabs.size();
        for (int i = 0; i < n; i++) {
            webTab = tabs.get(i).getWebView() == webView ? tabs.get(i) : webTab;
        }
        return webTab;
    }

    /**
     * Messages for the current web view go straight to the current tab, messages for other views
     * go to the tab that owns them, and unknown views are dropped.
     */
    @Override
    public void handleNewWindow(Message msg, XWalkView webView) {
        if (getWebView() != null && getWebView() == webView) {
            getCurrentTab().dispatchMessage(msg);
        } else {
            WebPageManager find = findTabByView(webView);
            if (find != null) {
                find.dispatchMessage(msg);
            }
        }
    }

    /**
     * Queues a message on uiHandler, where the switch in handleMessage chooses what to do by its
     * what value.
     */
    public void sendToHandler(Message msg) {
        uiHandler.sendMessage(msg);
    }

    /**
     * Replaces mainLayout with the switcher, pauses the current tab and selects its page. It does
     * nothing when the switcher views are missing.
     */
    private void showTabSwitcher() {
        if (newTabWindow == null || tabSwipeView == null || mainLayout == null) {
            return;
        }
        isTabSwitcherShown = true;
        mainLayout.setVisibility(View.GONE);
        newTabWindow.setVisibility(View.VISIBLE);
        newTabWindow.setBackgroundResource(R.drawable.gradient_bluecolor);
        if (currentTab != null) {
            currentTab.setCustomViewShown(false);
            currentTab.pause();
        }

        int totalCount = tabs.size();
        selectedTabIndex = 0;
        // Index of the current tab, or 0 when it is not in the list.
        for (int i = 0; i < totalCount; i++) {
            if (tabs.get(i).equals(currentTab)) {
                selectedTabIndex = i;
            }
        }
        boolean needScoll = false;
        // The first creation hands over the live tabs list. Later calls only reposition and
        // refresh.
        if (tabSwitcher == null) {
            tabSwitcher = new TabSwipeController(this, tabSwipeView, pageIndicator, tabs, selectedTabIndex, settings);
            if (selectedTabIndex != 0) {
                needScoll = true;
            }
        } else {
            tabSwitcher.setCurrentPosition(selectedTabIndex);
            tabSwitcher.refreshItem(selectedTabIndex);
            tabSwitcher.refresh();
        }
        if (settings.getBoolean("isNotraceBrowsing", false)) {
            pageIndicator.setNoTranceFlag(true);
        } else {
            pageIndicator.setNoTranceFlag(false);
        }
        pageIndicator.setPageCount(tabs.size());
        pageIndicator.setSelectedPage(selectedTabIndex);

        // A new switcher only scrolls after it has been laid out, hence the post.
        if (needScoll) {
            uiHandler.post(scrollToTabTask);
        }
        // The switcher always runs in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Shows mainLayout again, releases the gradient background and restores the tab count text.
     */
    private void hideTabSwitcher() {
        if (isTabSwitcherShown) {
            isTabSwitcherShown = false;
            mainLayout.setVisibility(View.VISIBLE);
            newTabWindow.setVisibility(View.GONE);
            // Detaching the drawable's callback before clearing it means it no longer holds on to
            // the view.
            if (newTabWindow.getBackground() != null) {
                newTabWindow.getBackground().setCallback(null);
                newTabWindow.setBackgroundDrawable(null);
            }
            pageNumberText.setTextColor(getResources().getColor(R.color.page_number));
            pageNumberText.setText("" + tabs.size());
        }
    }

    /**
     * Despite the name, this attaches the current tab's current view to contentFrame and sets
     * orientation, drawer swiping and full screen to match its display mode. It also clears the
     * progress suppression flag.
     */
    @Override
    synchronized public void goBack() {
        if (currentTab == null || contentFrame == null) {
            return;
        }
        isLoadingSuppressed = false;
        ViewGroup.LayoutParams params = matchParams;
        View oldView = null;
        if (contentFrame.getChildCount() > 0) {
            oldView = contentFrame.getChildAt(0);
        }
        View newView = currentTab.getCurrentView();
        // Display mode 3 is a loading view and gets a random joke. Mode 2 gets 80 dp of top
        // padding.
        if (currentTab.getDisplayMode() == 3) {
            setLoadingJoke(newView);
        }
        if (currentTab.getDisplayMode() == 2) {
            newView.setPadding(0, AppUtils.dpToPx(this, 80), 0, 0);
        }

        // A view can have only one parent, so it is removed from any previous parent before being
        // added.
        if (oldView != newView) {
            ViewParent parent = newView.getParent();
            contentFrame.removeAllViews();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(newView);
            }

            try {
                if (newView.getParent() != null) {
                    ((ViewGroup) newView.getParent()).removeView(newView);
                }
                contentFrame.addView(newView, params);
            } catch (Exception e) {
            }

        }

        // Mode 0 is the home page. It is locked to portrait, gets a black status bar after 200 ms
        // on API 21 and above, hides the progress bar and resumes.
        if (currentTab.getDisplayMode() == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (sdkVersion >= 21) {
                uiHandler.postDelayed(new Runnable() {

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void run() {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        getWindow().setStatusBarColor(Color.BLACK);
                    }
                }, 200);
            }
            progressBar.setVisibility(View.GONE);
            ((HomePageView) newView).resume();
        } else if (currentTab.getDisplayMode() != 3) {
            // Web pages free the image cache when the runtime flag is set. They allow any
            // orientation, as does mode 3.
            if (AppPreferences.isRuntimeFlag()) {
                ImageLoader.getInstance().clearMemoryCache();
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Drawer swiping and the full-screen overlay follow the page type: on web pages swiping is
        // off and the overlay follows the preference, while at home the overlay is removed and
        // swiping is on.
        if (currentTab.getDisplayMode() != 0) {
            slidingMenu.setSildeDisable(true);
            if (AppPreferences.isFullScreenEnabled()) {
                enterFullScreen();
            } else {
                exitFullScreen();
            }
        } else {// 回到首页
            exitFullScreen();
            slidingMenu.setSildeDisable(false);
        }

    }

    /**
     * Shows the new-version badge or clears it.
     */
    public void setNewVersionIcon(ImageView newVersionIcon, boolean isNeedUpdate) {
        if (isNeedUpdate) {
            newVersionIcon.setImageDrawable(getResources().getDrawable(R.mipmap.newicon));
        } else {
            newVersionIcon.setImageDrawable(null);
        }

    }

    /**
     * The count is posted as message 2, so the badge is updated on uiHandler's thread.
     */
    public void refreshFeedbackCount() {
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {

            @Override
            public void onSuccess(int count) {
                if (uiHandler != null) {
                    Message msg = Message.obtain();
                    msg.obj = count;
                    msg.what = 2;
                    uiHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        });

    }

    /**
     * Tries the stored jokes JSON first and, when one is stored, clears the jokes URL in
     * AppConfig2. Otherwise it parses the string returned by AppConfig2.getJokesUrl(). When
     * parsing yields null it is called again with useAssetsAsDefault set, which skips the stored
     * JSON; when that fails too it gives false.
     */
    public boolean loadJokeContent(Context context, boolean useAssetsAsDefault) {
        String jokesString = "";
        boolean needRemoteSource = true;
        // With the stored JSON present, the remote source is skipped and the URL is cleared.
        if (!useAssetsAsDefault) {
            jokesString = AppPreferences.getJokesJson();
            if (jokesString != null && jokesString.length() > 0) {
                needRemoteSource = false;
                AppConfig2.setJokesUrl(null);
            }
        }

        if (needRemoteSource) {
            jokesString = AppConfig2.getJokesUrl();
        }

        jokeContent = JsonUtils.parseObject(jokesString, JokeContent.class);
        if (jokeContent == null) {
            // Retries only once. The second call passes true, so if it also gets null, "!true"
            // ends it with false.
            return !useAssetsAsDefault && loadJokeContent(context, true);
        }
        return true;
    }

    /**
     * Loads the jokes when needed and puts one random entry, index in [0, size), into a
     * WebViewLoadingLayout. Other views are left unchanged.
     */
    public void setLoadingJoke(View view) {
        if (jokeContent == null) {
            loadJokeContent(appContext, false);
        }
        if (jokeContent != null && jokeContent.getJokes() != null && jokeContent.getJokes().size() > 0) {
            Random random = new Random();
            int index = random.nextInt(jokeContent.getJokes().size());
            String joke = jokeContent.getJokes().get(index);
            if (view instanceof WebViewLoadingLayout) {
                WebViewLoadingLayout loadingLayout = (WebViewLoadingLayout) view;
                loadingLayout.setLoadingContent(joke);
            }
        }
    }

    /**
     * 未登录且未开通业务时, 在移动网络下提示登录或开通业务
     */
    private void showNoWifiDialog() {
        // Shown only when UserInfo.isInBussinessUnOrder() holds and the network type is 0.
        if (UserInfo.isInBussinessUnOrder() && NetworkUtil.getNetworkType(this) == 0) {
            final SmsOrderDialog dialog = new SmsOrderDialog(this);
            dialog.setCancelText("立即登录");
            dialog.setCommitText("开通业务");
            String str = "亲，在非wifi下使用将产生流量费的撒，如您已开通业务请速速登录，才能享用流量包月随心玩呦~";
            dialog.setDescription(str);
            dialog.setCancelListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ThirdPartyStats.trackEvent(BrowserActivity.this, "RemindPop1", "Use_in_234g", "立即登录");
                    dialog.dismiss();
                    // The cancel button leads to login, and it only shows a toast when the user is
                    // already logged in.
                    if (UserInfo.isLogin()) {
                        BrowserUtils.showToast(BrowserActivity.this, "已经登录了哦");
                    } else {
                        Intent intent = new Intent(BrowserActivity.this, BusinessActivity.class);
                        intent.putExtra("userType", 1);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("userloginfinish", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
            dialog.setCommitListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ThirdPartyStats.trackEvent(BrowserActivity.this, "RemindPop1", "Use_in_234g", "开通业务");
                    dialog.dismiss();
                    Intent intent = new Intent(BrowserActivity.this, BusinessActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Despite the name, this keeps the screen on and hides the toolbar with its exit animation. If
     * the toolbar is already hidden, only the screen flag is set.
     */
    @Override
    synchronized public void goForward() {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isScreenKeptOn = true;
        if (toolBar.isShown()) {
            toolBar.setVisibility(View.GONE);
            toolBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.toolbar_exit));
        }
    }

    /**
     * Returns whether the toolbar is currently visible.
     */
    @Override
    public boolean canGoBack() {
        return toolBar.isShown();
    }

    /**
     * Despite the name, this shows the toolbar. The first call just makes it visible, and later
     * calls clear keep-screen-on and slide it in if it is hidden.
     */
    @Override
    public void setNightMode(final boolean isAutoHide) {
        if (isFirstToolbarShow) {
            toolBar.setVisibility(View.VISIBLE);
            isFirstToolbarShow = false;
        } else {
            if (isScreenKeptOn) {
                try {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    isScreenKeptOn = false;
                } catch (NullPointerException e) {
                    return;
                }
            }

            if (!toolBar.isShown()) {
                Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.toolbar_enter);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The toolbar becomes visible when the enter animation starts.
                        toolBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // With auto-hide requested, message 262 is posted 2000 ms after the
                        // animation ends and hides the toolbar again.
                        if (isAutoHide) {
                            autoHideTimer = new TaskTimer();
                            TimerTask autoHideTask = new TimerTask() {

                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = 262;
                                    uiHandler.sendMessage(msg);
                                }

                            };
                            autoHideTimer.scheduleOnce(autoHideTask, 2000L);
                        }
                    }
                });
                toolBar.startAnimation(anim);
            }
        }
    }

    /**
     * Passes any event type to uiHandler. A null argument leaves msg.obj unset.
     */
    @Override
    public void dispatchEvent(int eventType, Object arg) {
        Message msg = Message.obtain();
        msg.what = eventType;
        if (arg != null) {
            msg.obj = arg;
        }
        uiHandler.sendMessage(msg);
    }

    /**
     * Each call records the time and starts a new 1500 ms one-shot timer. A timer acts only when
     * 1500 ms have passed since the latest call. For example, calls at 0 and 1000 ms mean the
     * first timer, firing at 1500, sees only 500 ms and does nothing, while the second, at 2500,
     * sends 262.
     */
    @Override
    public void stopLoading2() {
        lastInteractionTime = System.currentTimeMillis();
        idleTimer = new TaskTimer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                if (System.currentTimeMillis() - lastInteractionTime >= 1500L) {
                    if (isAutoHideEnabled) {
                        dispatchEvent(262, null);
                    }
                    idleTimer.cancel();
                }
            }
        };
        idleTimer.scheduleOnce(task, 1500L);
    }

    @Override
    public void refreshPage() {
        currentTab.reloadPage();
    }

    /**
     * The helper is created once with its config, and later resumes only rebind the context. QQ
     * and Sina setup runs on a new thread each time.
     */
    private void initShareManager() {
        if (shareManager == null) {
            shareManager = new ShareHelper(this);
            shareManager.loadShareConfig();
        } else {
            shareManager.setContext(this);
        }
        new Thread() {

            public void run() {
                shareManager.setupQqAndSina();
            }
        }.start();

    }

    /**
     * Enables menu item 0 without a null check, so callers must check menuLayout first.
     */
    public void showPrimaryIndicator() {
        menuLayout.enableMenuItem(0);
    }

    public void hidePrimaryIndicator() {
        menuLayout.disableMenuItem(0);
    }

    /**
     * showStatusIndicator and hideStatusIndicator switch menu item 2 and do nothing before the
     * menu exists.
     */
    public void showStatusIndicator() {
        if (menuLayout != null) {
            menuLayout.enableMenuItem(2);
        }
    }

    public void hideStatusIndicator() {
        if (menuLayout != null) {
            menuLayout.disableMenuItem(2);
        }
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /**
     * Forwards the visibility to the home view's user icon when the home view exists.
     */
    public void setUserVisibility(int visibility) {
        if (homePageView != null) {
            homePageView.setIvUserVisibility(visibility);
        }

    }

    public void setMainBackgroundVisibility(int visibility) {
        if (mainBackground != null) {
            mainBackground.setVisibility(visibility);
        }
    }

    /**
     * Marks discover as visited, saves that, and resets the home icon.
     */
    @Override
    public void showMenu() {

        isFindMoreVisit = true;
        homeButton.setImageDrawable(getResources().getDrawable(R.mipmap.home_normal));
        settingsEditor.putBoolean("isFindMoreVisit", true).apply();
    }

    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
    }

    /**
     * Clears the static debug flag only when a tab exists.
     */
    @Override
    public void hideMenu() {
        if (currentTab != null) {
            WebPageManager.debugFlag = false;
        }

    }

    /**
     * Goes one step back in the tab's history, then reattaches the view, syncs full screen, closes
     * the menu and refreshes the toolbar.
     */
    private void resetTabState() {
        currentTab.goBack();
        goBack();
        clearSession();
        reload();
        onMenuDismissed();
        updateToolbarState();
    }

    /**
     * Looks up the drawer's traffic views on each call and fills them. Nothing changes when no
     * usage info is stored.
     */
    private void updateTrafficUsage() {
        TrafficUsageInfo trafficUsage = AppPreferences.getTrafficUsageInfo();
        if (trafficUsage != null) {
            TextView percentText = (TextView) findViewById(R.id.tv_traffic_remainder_percent);
            TextView mbText = (TextView) findViewById(R.id.tv_traffic_remainder);
            TrafficHelpActivity.fillUsageText(percentText, mbText, trafficUsage);
        }
    }

    /**
     * Hides the progress bar and keeps updateProgress from showing it again until goBack or
     * closeTab() clears the flag.
     */
    @Override
    public void toggleFullscreen() {
        isLoadingSuppressed = true;
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void closeTab() {
        isLoadingSuppressed = false;
    }

    /**
     * The page label used in share statistics: home view, web page (type 1) or any other type.
     */
    private String getPageTypeLabel() {
        if (currentTab == null) {
            return "";
        }
        return currentTab.getCurrentView() instanceof HomePageView ? "首页" : currentTab.getHomePageView()
                .getmWebviewType() == 1 ? "网页" : "专题";
    }

    public void setHomeInitApp(boolean isInitApp) {
        homePageView.setInitApp(isInitApp);
    }

    /**
     * Hides and drops the floating video control.
     */
    @Override
    public void openNewTab() {
        if (videoController != null) {
            videoController.hide();
            videoController = null;
        }
    }

    /**
     * Shows the floating video control over the current tab's web view, creating it when needed.
     */
    @Override
    public void saveSession() {
        if (videoController == null) {
            videoController = WebFloatingButton.getInstance(activity);
        }
        videoController.show(activity, currentTab.getWebView());
    }

    /**
     * Only one overlay exists at a time. Tapping it removes it and shows the toolbar.
     */
    @Override
    public void enterFullScreen() {
        if (fullScreenManager == null) {
            fullScreenManager = new DraggableWindow();
            fullScreenManager.show(activity);
            fullScreenManager.setClickListener(new DraggableWindow.FloatClickListener() {

                @Override
                public void onClick() {
                    exitFullScreen();
                    setNightMode(false);
                }
            });
        }
    }

    @Override
    public void exitFullScreen() {
        if (fullScreenManager != null) {
            fullScreenManager.remove();
            fullScreenManager = null;
        }
    }

    /**
     * A black frame that consumes every touch, so views beneath it get none.
     */
    static class TouchBlockLayout extends FrameLayout {

        public TouchBlockLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(MotionEvent event) {
            return true;// block touch
        }
    }

    /**
     * True for web pages while the full-screen preference is on.
     */
    @Override
    public boolean isFullScreen() {
        return AppPreferences.isFullScreenEnabled() && currentTab.getDisplayMode() != 0;
    }

    /**
     * With more than two tabs, one tab other than the current one is closed: index 1 when the
     * current tab is index 0, otherwise index 0. For example, with four tabs and the current one
     * at index 2, tab 0 closes.
     */
    @Override
    public void onTrimMemory(int level) {
        CrashLogger.logWarn("onTrimMemory", "onTrimMemory level " + level);
        if (tabs.size() > 2) {
            int tabIndex = tabs.indexOf(currentTab);
            if (tabIndex == 0) {
                ++tabIndex;
                closeTab(tabIndex);
            } else {
                closeTab(0);
            }
        } else if (AppPreferences.isRuntimeToggle()) {
            // With two tabs or fewer and the runtime toggle on, every web view is cleared and
            // clearSession is posted.
            currentTab.clearAllWebViews();
            uiHandler.post(updateUiTask);
        }
        // The image memory cache is cleared for every trim level.
        ImageLoader.getInstance().clearMemoryCache();
        super.onTrimMemory(level);
    }

    /**
     * Shows or hides the complete button and raises it above its siblings when it is shown.
     */
    @Override
    public void setBottomBarVisibility(int visibility) {
        if (completeText != null) {
            completeText.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                completeText.bringToFront();
            }
        }
    }

    /**
     * Returns the full-screen player.
     */
    @Override
    public FullScreenPlayerView getTabManager() {
        return videoPlayerManager;
    }

    @Override
    public void showUserCenter() {
        if (slidingMenu != null) {
            slidingMenu.openMenu();
        }
    }

    public void hideSlidingMenu() {
        if (slidingMenu != null) {
            slidingMenu.closeMenu();
        }
    }

    /**
     * Sends one share record stamped with the current time.
     */
    private void reportStat(String entrance, String link, String shareContent, String shareSpace) {
        new ShareInfoSaveRequest(entrance, link, shareContent, System.currentTimeMillis(), shareSpace).sendRequest();
    }

    public void setTabChangeListener(AppReadyListener listener) {
        tabChangeListener = listener;
    }

    /**
     * Shows the first-run guide image once, only on the home page at index 0.
     */
    private void showFirstGuide() {
        if (OrderCenterPrefs.isGuideViewFlag() && currentTab.getDisplayMode() == 0
                && homePageView.getCurrentIndex() == 0) {
            if (SlidingMenu.menuOpen) {
                slidingMenu.closeMenu();
            }
            // Needs the drawer's parent to be a FrameLayout. Otherwise the flag stays set and a
            // later call tries again.
            ViewParent parent = slidingMenu.getParent();
            if (parent instanceof FrameLayout) {
                // The flag is cleared before the overlay is added, so the guide shows only once.
                // Tapping the image removes it.
                OrderCenterPrefs.setGuideViewFlag(false);
                final FrameLayout guideContainer = (FrameLayout) parent;
                ImageView firstGuideImageView = new ImageView(this);
                firstGuideImageView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                firstGuideImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                firstGuideImageView.setImageDrawable(BrowserUtils.loadRawDrawable(R.mipmap.firstguide_appicon));
                firstGuideImageView.setTag(Integer.valueOf(0));
                firstGuideImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        guideContainer.removeView(view);
                    }
                });
                guideContainer.addView(firstGuideImageView);
            }

        }

    }

    /**
     * Offers an http link found on the clipboard, unless it matches the last one offered
     * (case-insensitive).
     */
    public void showUpdateDialog() {
        String url = BrowserUtils.getClipboardText();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        boolean isEquals = url.equalsIgnoreCase(AppConfig2.getExtraUrl());
        try {
            if (!isEquals && BrowserUtils.isHttpUrl(url)) {
                // An open dialog is updated with the new URL instead of opening a second one.
                if (updateDialog != null) {
                    updateDialog.setUrl(url);
                } else {

                    updateDialog = new ClipboardDialog(this, R.style.dialog_style);
                    updateDialog.showLinkPopup(url, this);

                    updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            updateDialog = null;
                        }
                    });
                }
                // Remembering the URL stops the same clipboard content from being offered again on
                // the next resume.
                AppConfig2.setExtraUrl(url);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Chooses the avatar source: the default for logged-out users, the cached file when the
     * network is not ready, and otherwise a download from the stored URL.
     */
    private void updateAvatar() {
        try {
            final File file = new File(UoneConstants.UONE_DOWNLOAD_DIR, "avatar.png");
            // Logging out also clears the stored avatar URL and deletes the cached file.
            if (!UserInfo.isLogin()) {
                avatarView.setImageResource(R.mipmap.icon_head_portrait);
                OrderCenterPrefs.setUserAvatarUrl("");
                if (file != null && file.exists()) {
                    file.delete();
                }

            } else if (!BrowserApp.isNetworkReady() && file.exists()) {
                // Decodes the avatar cached on disk without using the network.
                if (file.exists()) {
                    avatarView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                }
            } else {
                // With no stored avatar URL, the current image is kept.
                if (!BrowserUtils.isBlank(OrderCenterPrefs.getUserAvatarUrl())) {
                    ImageLoader.getInstance().displayImage(OrderCenterPrefs.getUserAvatarUrl(), avatarView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                            // A failed download deletes the cached file.
                            if (file != null && file.isFile()) {
                                file.delete();
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                // A successful download is cached to disk, shown, and clears the
                                // network-ready flag.
                                BitmapUtils.saveBitmapToFile(loadedImage, file.getAbsolutePath());
                                avatarView.setImageBitmap(loadedImage);
                                if (BrowserApp.isNetworkReady()) {
                                    BrowserApp.setNetworkReady(false);
                                }
                            } catch (Exception e) {
                                CrashLogger.logError("TAG", (Object) "save headimage to sdcard fail ");
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                }
            }
        } catch (Exception e) {
            // 更新画像异常
            avatarView.setImageResource(R.mipmap.icon_head_portrait);
            // Any error resets the avatar to the default and logs the message.
            CrashLogger.logError("updateAvatar", (Object) e.getMessage());
        }
    }

    /**
     * True only while the current tab shows the home page (display mode 0).
     */
    @Override
    public boolean isPlaying() {
        return currentTab != null && currentTab.getDisplayMode() == 0;
    }
}
