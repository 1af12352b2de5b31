/*
 * Holds process-wide static settings. String settings are read once per process from bundled asset
 * files by loadSettings, guarded by the initialized flag, and any of them can be replaced by its
 * setter. updateScreenMetrics copies the default display's size and density and derives banner
 * sizes from its shorter side; until it runs, 480x800 at density 1 and 160 dpi apply. init sets up
 * the ImageLoader singleton with its default configuration.
 */
package com.tm.uone.config;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tm.uone.util.BrowserUtils;

/**
 * 软件一些常量的初始化与定义
 */

public final class AppConfig2 {

    /**
     * Unlike the other strings it starts null, not empty, until setThumbsPath is called.
     */
    private static String thumbsPath;

    private static String injectScript = "";
    private static String homepageUrl = "";
    private static String adFilter = "";
    private static String extraUrl = "";
    private static String adBlock = "";
    private static String statisticsScript = "";
    private static String dataPath = "";

    public static String getThumbsPath() {
        return thumbsPath;
    }

    public static void setThumbsPath(String thumbsPath) {
        AppConfig2.thumbsPath = thumbsPath;
    }

    public static String getInjectScript() {
        return injectScript;
    }

    public static void setInjectScript(String injectScript) {
        AppConfig2.injectScript = injectScript;
    }

    public static String getHomepageUrl() {
        return homepageUrl;
    }

    public static void setHomepageUrl(String homepageUrl) {
        AppConfig2.homepageUrl = homepageUrl;
    }

    public static String getJokesUrl() {
        return jokesUrl;
    }

    public static void setJokesUrl(String jokesUrl) {
        AppConfig2.jokesUrl = jokesUrl;
    }

    /**
     * Filled from the "jokes" asset by loadSettings like the fields above.
     */
    private static String jokesUrl = "";

    public static String getAdFilter() {
        return adFilter;
    }

    public static void setAdFilter(String adFilter) {
        AppConfig2.adFilter = adFilter;
    }

    public static String getAdBlock() {
        return adBlock;
    }

    public static void setAdBlock(String adBlock) {
        AppConfig2.adBlock = adBlock;
    }

    public static String getExtraUrl() {
        return extraUrl;
    }

    public static void setExtraUrl(String extraUrl) {
        AppConfig2.extraUrl = extraUrl;
    }

    public static String getDataPath() {
        return dataPath;
    }

    public static void setDataPath(String dataPath) {
        AppConfig2.dataPath = dataPath;
    }

    public final static int DPI_160 = 160;
    public final static int DPI_240 = 240;
    public final static int DPI_320 = 320;
    public final static int DPI_480 = 480;

    public final static String thumbsDir = "thumbs";
    // 应用目录与图片缓存目录(应用缓存区内)
    public final static String ROOT_DIR = "uone";
    public final static String IMAGE_DIR = "images";
    /**
     * Set by loadSettings after its first run, so later calls read no assets.
     */
    private static boolean initialized = false;

    //banner宽度占内容区域比例
    private final static float widthRatio = 0.7f;
    //每页间距占半个屏宽的比例
    private final static float paddingRatio = 0.2f;
    //边距占半个屏宽比例
    private final static float marginRatio = 0.27f;
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    public static float density = 1.f;
    /**
     * One of the DPI constants above, replaced by the real value in updateScreenMetrics.
     */
    public static int densityDpi = DPI_160;
    public static int contentWidth;//内容部分宽
    public static int padding;//两侧内部空白 //针对Banner
    public static int margin;//两侧外部边距

    public static int retryLimit = 5;

    public static String getStatisticsScript() {
        return statisticsScript;
    }

    public static void setStatisticsScript(String statisticsScript) {
        AppConfig2.statisticsScript = statisticsScript;
    }

    /**
     * Gives the image loader its configuration: a memory cache and a disk cache in the app's cache
     * folder. It runs once, at the app's start.
     */
    public static void init(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * A second call does nothing, even with another context; setters called after it still
     * override the loaded values.
     */
    public static void loadSettings(Context context) {
        if (!initialized) {
            homepageUrl = BrowserUtils.readAssetAsString(context, "homepageNew");
            injectScript = BrowserUtils.readAssetAsString(context, "injectScript");
            jokesUrl = BrowserUtils.readAssetAsString(context, "jokes");
            adFilter = BrowserUtils.readAssetAsString(context, "adfilter");
            adBlock = BrowserUtils.readAssetAsString(context, "adblock");
            statisticsScript = BrowserUtils.readAssetAsString(context, "statisticsScript");
            initialized = true;
        }
    }

    /**
     * Uses the shorter screen side, so portrait and landscape give the same values. For 1080x1920,
     * half of 1080 is 540: padding = (int)(540*0.2) = 108, margin = (int)(540*0.27) = 145,
     * contentWidth = (int)(540*0.7) + 2*108 = 378 + 216 = 594.
     */
    public static void updateScreenMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        //window info
        Display disp = activity.getWindowManager().getDefaultDisplay();
        disp.getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        densityDpi = dm.densityDpi;
        // screenHeight/2 and screenWidth/2 are integer divisions, so an odd side loses its half
        // pixel before the ratio is applied.
        padding = screenWidth > screenHeight ? (int)((screenHeight/2)*paddingRatio) : (int)((screenWidth/2)*paddingRatio);
        margin = screenWidth > screenHeight ? (int)((screenHeight/2)*marginRatio) : (int)((screenWidth/2)*marginRatio);
        contentWidth = screenWidth > screenHeight ? (int)((screenHeight/2)*widthRatio) + padding*2 : (int)((screenWidth/2)*widthRatio) + padding*2;

    }
}
