package com.tm.uone;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tm.uone.BrowserApp;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.DisplayStrategy;
import com.tm.uone.entity.TwinkleAd;
import com.tm.uone.homepage.HomePageFlags;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.schedual.AlarmScheduler;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.DisplayStrategyUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页
 */
public class LoadActivity extends BaseActivity {
    /**
     * Message code for the ad countdown; the timer task always sends it with arg1 set to 0.
     */
    private static final int MSG_AD_TIMEOUT = 0;
    private static final int GUIDE_PAGE_COUNT = 4;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private boolean showingGuide;
    private PagerAdapter pagerAdapter = null;
    private static boolean launchDone = false;
    private boolean initialized = true;
    private String targetUrl = null;
    private RelativeLayout adLayout;
    private TextView skipView;
    private ImageView adImage;
    private Timer adTimer;
    private TimerTask adTimerTask;
    private RelativeLayout loadedLayout;

    /**
     * Handler() binds to the looper of the thread that creates the activity, so proceed() runs
     * there even though the Timer fires on its own thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case MSG_AD_TIMEOUT:
                        // Only arg1 == 0 ends the ad, and that is the only value the timer task
                        // sends.
                        if (msg.arg1 == 0) {
                            if (skipView != null) {
                                skipView.setVisibility(View.GONE);
                            }
                            proceed();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Shared by the skip text and the ad image, which are told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_login_ad:
                    ThirdPartyStats.reportEvent(LoadActivity.this, "Ad", "shanping", "跳过");
                    if (skipView != null) {
                        skipView.setVisibility(View.GONE);
                    }
                    proceed();
                    break;
                // A click on the image does nothing unless the stored config has a non-empty
                // target URL; the ad then keeps showing until skip or timeout.
                case R.id.img_login_ad:
                    TwinkleAd twinkleAd = AppPreferences.getTwinkleAdConfig();
                    if (twinkleAd != null && !TextUtils.isEmpty(twinkleAd.getAdTargetUrl())) {
                        ThirdPartyStats.reportEvent(LoadActivity.this, "Ad", "shanping", "点击");
                        // The first click marks the user as participated and resets the slot 0
                        // startup counter; later clicks leave both alone. The participated flag
                        // also picks which display strategy showAdIfReady uses.
                        if (!AppPreferences.isTwinkleAdParticipated()) {
                            AppPreferences.setTwinkleAdParticipated(true);
                            AppPreferences.setAdStartupTimesSlot0(0);
                        }
                        // targetUrl is set before proceed() so openMain passes it on as the "url"
                        // extra.
                        targetUrl = twinkleAd.getAdTargetUrl();
                        if (skipView != null) {
                            skipView.setVisibility(View.GONE);
                        }
                        proceed();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onNewIntent only acts while this flag is true, and it is cleared here before anything
        // else.
        initialized = false;

        // A launcher MAIN intent while BrowserActivity is active just finishes, so the running
        // browser is shown instead of the splash again.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN) && BrowserActivity.isActive) {
            finish();
            return;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (UserInfo.isTrafficDiaplay()) {
            AlarmScheduler.getInstance().scheduleIfNeeded();
        }
        // These tasks start on every creation, including launches that carry a URL and skip the
        // splash.
        initModules();

        // parseTargetUrl must run first because it fills targetUrl. launchDone is static, so
        // within one process the counters, guide and ad are handled only once; later launches go
        // straight to the main screen.
        if (!parseTargetUrl() && !launchDone) {
            //启动次数
            AppPreferences.setAppStartUpTimes(AppPreferences.getAppStartUpTimes() + 1);

            AppPreferences.incrementAppAdStartupTimes();

            CrashLogger.logDebug("test", AppPreferences.getAppStartUpTimes() + "  启动次数");
            // The guide key is version name followed by version code. A change in either shows the
            // guide again. The key is stored only by the button on the last guide page.
            String version = BrowserApp.getVersionName() + BrowserApp.getVersionCode();
            showingGuide = !AppPreferences.getPlayLoginGuideVersion().equals(version);
            // Checked before toggling because a toggle would clear the bit if it were already set.
            if (showingGuide && !HomePageFlags.isBit5Set()) {
                HomePageFlags.toggleBit5();
            }

            if (showingGuide) {
                setContentView(R.layout.activity_load);
                viewPager = (ViewPager) findViewById(R.id.viewpager_loadpage);
                dotsLayout = (LinearLayout) findViewById(R.id.ll_frame_pages);
                pagerAdapter = new GuidePagerAdapter();
                viewPager.setAdapter(pagerAdapter);
                // One dot per guide page. The first starts highlighted; the others get a 30 px
                // left margin.
                for (int i = 0; i < GUIDE_PAGE_COUNT; i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    ImageView navItem = new ImageView(this);
                    if (i == 0) {
                        navItem.setBackgroundResource(R.mipmap.guide_page_on);
                    } else {
                        params.leftMargin = 30;
                        navItem.setBackgroundResource(R.mipmap.guide_page);
                    }
                    dotsLayout.addView(navItem, params);
                }
                viewPager.setOnPageChangeListener(new GuidePageChangeListener());
            } else {
                setContentView(R.layout.activity_loaded);
                loadedLayout = (RelativeLayout) findViewById(R.id.rl_loaded);
                // Only the non-guide path can show an ad. Without one, the main screen opens at
                // once.
                if (showAdIfReady()) {
                    showAd(loadedLayout);
                } else {
                    proceed();
                }
                getWindow().setBackgroundDrawable(null);
            }

            launchDone = true;
        } else {
            proceed();
        }
    }

    /**
     * Returns true when targetUrl is non-empty. An intent with no data that is not marked as
     * coming from the web activity leaves targetUrl unchanged.
     */
    public boolean parseTargetUrl() {
        Intent callingIntent = getIntent();
        if (callingIntent != null) {
            String uri = callingIntent.getDataString();
            boolean fromWebActivity;
            // getInt yields 0 when the extra is missing, so only an explicit 1 counts as coming
            // from the web activity.
            if (callingIntent.getExtras() != null && callingIntent.getExtras().getInt(getPackageName() + ".Origin") == 1) {
                fromWebActivity = true;
            } else {
                fromWebActivity = false;
            }

            if (fromWebActivity && (uri == null || !uri.startsWith("file://"))) {
                targetUrl = uri;
            } else if (uri != null) {
                String url;
                if (uri.startsWith("file://")) {
                    BrowserUtils.showToast(LoadActivity.this, getResources().getString(
                            R.string.message_blocked_local));
                    url = null;
                } else {
                    url = uri;
                }
                targetUrl = url;
            }
        }

        return !TextUtils.isEmpty(targetUrl);
    }

    /**
     * Highlights the selected dot and resets only its two neighbours, so it relies on the
     * selection moving one page at a time.
     */
    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The bounds check keeps getChildAt from returning null for a position with no dot.
            if (showingGuide && dotsLayout != null && position < dotsLayout.getChildCount()) {
                ImageView page = (ImageView) dotsLayout.getChildAt(position);
                page.setBackgroundResource(R.mipmap.guide_page_on);
                if (position - 1 >= 0) {
                    ((ImageView) dotsLayout.getChildAt(position - 1)).setBackgroundResource(R.mipmap.guide_page);
                }
                if (position < (dotsLayout.getChildCount() - 1)) {
                    ((ImageView) dotsLayout.getChildAt(position + 1)).setBackgroundResource(R.mipmap.guide_page);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Four pages. Pages 0–2 are bare bitmaps; the last is an inflated layout that holds the start
     * button.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return LoadActivity.GUIDE_PAGE_COUNT;
        }

        @Override
        public void destroyItem(View viewGroup, int position, Object object) {
            // Removes the page and clears its bitmap so the decoded image is not held after the
            // page leaves.
            if (object != null) {
                if (viewGroup instanceof ViewPager && object instanceof View) {
                    ((ViewPager) viewGroup).removeView((View) object);
                }
                if (object instanceof ImageView) {
                    ((ImageView) object).setImageBitmap(null);
                } else {
                    // The last page is a layout, so its image has to be found by id.
                    ImageView guideImage = (ImageView) ((View) object).findViewById(R.id.img_welcome);
                    if (guideImage != null) {
                        guideImage.setImageBitmap(null);
                    }
                }
            }
        }

        @Override
        public Object instantiateItem(View viewGroup, int position) {
            View theView;
            switch (position) {
                case 0:
                    theView = new ImageView(LoadActivity.this);
                    ((ImageView) theView).setScaleType(ImageView.ScaleType.FIT_XY);
                    ((ImageView) theView).setImageBitmap(BrowserUtils.loadRawBitmap(R.mipmap.boot1));
                    break;

                case 1:
                    theView = new ImageView(LoadActivity.this);
                    ((ImageView) theView).setScaleType(ImageView.ScaleType.FIT_XY);
                    ((ImageView) theView).setImageBitmap(BrowserUtils.loadRawBitmap(R.mipmap.boot2));
                    break;

                case 2:
                    theView = new ImageView(LoadActivity.this);
                    ((ImageView) theView).setScaleType(ImageView.ScaleType.FIT_XY);
                    ((ImageView) theView).setImageBitmap(BrowserUtils.loadRawBitmap(R.mipmap.boot3));
                    break;

                // Position 3, or any higher one, gets the last page.
                default:
                    LayoutInflater inflater = LayoutInflater.from(LoadActivity.this);
                    theView = inflater.inflate(R.layout.layout_login_bootguide, null);
                    ImageView guideImage = (ImageView) theView.findViewById(R.id.img_welcome);
                    TextView legacyLaunchBtn = (TextView) theView.findViewById(R.id.tv_welcome);
                    guideImage.setImageBitmap(BrowserUtils.loadRawBitmap(R.mipmap.boot4));
                    legacyLaunchBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The guide key is stored before leaving, so the next launch with the
                            // same version name and version code skips the guide.
                            AppPreferences.setPlayLoginGuideVersion(BrowserApp.getVersionName() + BrowserApp.getVersionCode());
                            proceed();
                        }
                    });
                    break;
            }

            theView.setId(position);
            // Uses the View-based adapter overloads, so the page is added to the pager here.
            if (viewGroup instanceof ViewPager) {
                ViewPager parent = (ViewPager) viewGroup;
                parent.addView(theView);
            }
            return theView;
        }
    }

    private void initModules() {
        AppTaskLauncher.checkOrderUser();
        AppTaskLauncher.startResultTask();
        AppTaskLauncher.startInitTask();
        AppTaskLauncher.startHeartbeatTask();
        AppTaskLauncher.scheduleTimedTask();
        AppTaskLauncher.startDataSyncTask();
        AppTaskLauncher.uploadCrashLog();
        AppTaskLauncher.startRecordTask();
        AppTaskLauncher.startReportTask();
    }

    private void proceed() {
        openMain();
    }

    /**
     * 判断是否要显示闪屏广告 <br/>
     * 逻辑：<br/>
     * 1) 获取闪屏广告数据，确认数据正确性<br/>
     * 2) 判断闪屏广告图片资源是否存在<br/>
     * 3) 判断闪屏广告展示策略<br/>
     *
     * @return 是否展示闪屏广告
     */
    private boolean showAdIfReady() {
        // Without a valid stored config there is no ad.
        TwinkleAd twinkleAd = AppPreferences.getTwinkleAdConfig();
        if (twinkleAd == null || !TwinkleAd.checkData(twinkleAd)) {
            return false;
        }

        // Without a disk cache the ad is never shown.
        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        if (diskCache != null) {
            File imgFile = diskCache.get(twinkleAd.getAdImgUrl());
            if (imgFile != null && imgFile.exists()) { // 已有图片资源
                // Participated users get the enter-user strategy; the others get the not-enter
                // strategy.
                boolean isNew = AppPreferences.isTwinkleAdParticipated();
                DisplayStrategy strategy = null;
                if (isNew) {
                    strategy = twinkleAd.getEnterUserStrategy();
                } else {
                    strategy = twinkleAd.getNotEnterUserStrategy();
                }
                return (strategy != null && DisplayStrategyUtil.shouldDisplay(strategy, isNew, 1));
            } else {
                // The image is fetched for a later launch; this launch skips the ad.
                preloadAdImage(twinkleAd.getAdImgUrl());
                return false;
            }
        }
        return false;
    }

    /**
     * 预加载广告图片
     *
     * @param imgUrl 图片地址
     */
    private void preloadAdImage(String imgUrl) {
        // The null listener makes this fire-and-forget; the result lands only in the loader's
        // caches.
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
        ImageLoader.getInstance().loadImage(imgUrl, imageOptions, null); // 预加载广告图片
    }

    /**
     * 显示闪屏广告
     *
     * @param group 视图
     */
    private void showAd(ViewGroup group) {
        // Any exception falls back to proceed(), so a broken ad can never leave the splash stuck.
        try {
            //获取广告信息
            TwinkleAd twinkleAd;
            twinkleAd = AppPreferences.getTwinkleAdConfig();
            if (group == null || twinkleAd == null) {
                proceed();
                return;
            }

            //初始化广告视图
            adLayout = (RelativeLayout) View.inflate(this, R.layout.layout_loading_ad, null);
            skipView = (TextView) adLayout.findViewById(R.id.tv_login_ad);
            adImage = (ImageView) adLayout.findViewById(R.id.img_login_ad);
            adLayout.setVisibility(View.VISIBLE);

            //显示广告图片
            DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .showImageOnLoading(R.drawable.load)
                    .build();
            ImageLoader.getInstance().displayImage(twinkleAd.getAdImgUrl(), adImage, imageOptions);
            group.addView(adLayout);

            //展示是否显示跳过按钮
            if (twinkleAd.getSkipBtnDisabled() == 0) {
                skipView.setText("跳过");
                skipView.setOnClickListener(clickListener);
            } else {
                skipView.setVisibility(View.GONE);
            }
            adImage.setOnClickListener(clickListener);

            //定时器切换显示
            adTimer = new Timer();
            adTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = MSG_AD_TIMEOUT;
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                }
            };
            // adTime is in seconds; for example, 3 gives a 3000 ms delay.
            long adTime = twinkleAd.getAdTime();
            adTimer.schedule(adTimerTask, adTime * 1000);
        } catch (Exception e) {
            proceed();
        }
    }

    /**
     * Stops the countdown first, so a click followed by the timeout cannot open the main screen
     * twice.
     */
    private void openMain() {
        if (adTimerTask != null) {
            adTimerTask.cancel();
            adTimerTask = null;
        }
        if (adTimer != null) {
            adTimer.cancel();
            adTimer.purge();
            adTimer = null;
        }

        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        //是否有新的消息
        bundle.putBoolean("hasNewFeedback", AppPreferences.hasNewFeedback());

        // A blank or whitespace-only targetUrl is not passed; "comefrom" is sent instead. The
        // animation choice below checks only for empty, so a whitespace-only value still gets the
        // fade transition.
        if (!TextUtils.isEmpty(targetUrl) && targetUrl.trim().length() > 0) {
            bundle.putString("url", targetUrl);
        } else {
            bundle.putString("comefrom", "LoadActivity");
        }
        intent.putExtras(bundle);
        startActivity(intent);
        if (!TextUtils.isEmpty(targetUrl)) {
            overridePendingTransition(R.anim.fade, R.anim.hold);
        } else {
            overridePendingTransition(R.anim.activity_fade_out, R.anim.activity_fade_in);
        }

        // Finished so Back from the main screen does not return to the splash.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and drops a timeout message that is already queued, so neither can
        // call proceed() after destruction.
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }

        // Lets go of the ad bitmap along with the activity.
        if (null != adImage) {
            adImage.setImageBitmap(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reads the intent URL and moves on only while initialized is true.
        if (initialized) {
            parseTargetUrl();
            proceed();
        }
    }
}
