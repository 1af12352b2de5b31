/*
 * Keeps the app's settings in one private SharedPreferences file opened by init, plus a set of
 * static fields that live only in memory. Values are stored in one of two ways. Plain typed get
 * and put calls work on the file directly. Encrypted helpers turn each value into a string through
 * CipherUtil on write, then decrypt and parse it on read, falling back to a default when the text
 * is missing, empty or cannot be decrypted. Several getters cache the loaded value in a static
 * field and reload only while that field still holds its empty marker (0, false, null or empty).
 * All writes share one Editor and commit after each put, and init must run before any storage
 * accessor.
 */
package com.tm.uone.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.tm.uone.entity.IdentificationConfig;
import com.tm.uone.entity.MediaPlayerJs;
import com.tm.uone.entity.StatusIdentification;
import com.tm.uone.entity.TrafficQueryConfig;
import com.tm.uone.entity.TwinkleAd;
import com.tm.uone.entity.VideoPlayerConfig;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.entity.TrafficUsageInfo;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.CipherUtil;
import com.tm.uone.util.JsonUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 主要程序的reference存储
 */
public class AppPreferences {

    /**
     * Name of the one private preferences file opened by init; every key below lives in it, some
     * as plain typed values and others as encrypted strings.
     */
    public static final String PREFERENCES_NAME = "uone_preferences";

    //广告参数控制,是否需要更新版本号
    public static final String IGNORE_UPDATE_VERSION = "ignore_update_version";
    public static final String IGNORE_UPDATE_VERSION_CODE = "ignore_update_version_code";
    public static final String NEED_UPDATE_VERSION = "need_update_version";
    public static final String APP_START_UP_TIMES = "app_start_up_times";
    public static final String APP_UPDATE_STRATEGY_TYPE = "app_update_strategy_type";
    public static final String APP_UPDATE_DIALOG_HAS_SHOWN = "app_update_dialog_has_shown";

    // 广告三屏时间控制
    public static final String APP_AD_STARTUP_TIMES = "app_ad_startup_times";

    // 闪屏广告配置
    public static final String TWINKLE_AD_CONFIG = "twinkle_ad_config";
    // 最近的闪屏广告
    public static final String TWINKLE_AD_ID = "twinkle_ad_id";
    /**
     * The ad ids, participation flags and strategy types from here down to
     * TWINKLE_AD_STRATEGY_TYPE are stored unencrypted through the plain putLong, putBoolean and
     * putInt calls, unlike most keys in this class.
     */
    public static final String TWINKLE_AD_PARTICIPATED = "twinkle_ad_paticipated";
    public static final String POP_AD_ID = "pop_ad_id";
    public static final String POP_AD_PARTICIPATED = "pop_ad_paticipated";
    public static final String ADSPOP_STRATEGY_TYPE = "adspop_strategy_type";
    public static final String ADSPOP_REDPACKAGE_STRATEGY_TYPE = "adspop_redpackage_strategy_type";
    public static final String ANIMATE_AD_ID = "animate_ad_id";
    public static final String ANIMATE_AD_PARTICIPATED = "animate_ad_paticipated";
    public static final String TWINKLE_AD_STRATEGY_TYPE = "twinkle_ad_strategy_type";

    // 收藏夹和缓存信息MD5对比数据
    public static final String BOOKMARK_MD5_VALUE = "bookmark_md5_value";
    public static final String HOMEPAGE_MD5_VALUE = "homepage_md5_value";

    /**
     * Read and written encrypted; when nothing is stored, isReminderForDownload reads it as true.
     */
    public static final String REMINDER_FOR_DOWNLOAD = "reminderForDownload";
    public static final String USER_CENTER_MODE = "userCenterMode";

    // hmjs 开关标识
    public static final String HMJS_FLAG = "hmjsflag";
    //最小化后音乐是否继续播放设置
    public static final String MUSIC_CONTINUES_PLAY = "musiccontinuesplay";

    // 页面缓存开关
    public static final String PAGE_CACHE = "pagecache";

    /**
     * Log tag passed to CrashLogger when encryption or decryption of a value fails.
     */
    private static String TAG = AppPreferences.class.getSimpleName();

    // APK弹窗模式
    public static final String APK_POPUP_MODE = "apkPopupMode";

    // 心跳包标识
    public static final String HEARTBEAT_FLAG = "heartbeat_flag";

    // 心跳包时间间隔
    public static final String HEARTBEAT_TIME = "heartbeat_time";

    // 流量记录时间间隔
    public static final String TRAFFIC_LOG_TIME = "trafficlog_time";

    // Native 发现
    public static final String DISCOVERY_ICON = "discovery_icon";

    // 更多标签显示临时状态
    public static final String MORE_ICON_STATUS = "more_icon_status";

    /**
     * Set by init; every accessor that touches storage dereferences it, so calling one before init
     * throws NullPointerException.
     */
    private static SharedPreferences preferences = null;

    /**
     * One Editor obtained in init and shared by all writers. Each put is followed by commit, which
     * writes every change pending on this editor, including changes another thread has staged but
     * not yet committed.
     */
    private static SharedPreferences.Editor preferencesEditor = null;

    /**
     * Held in memory only, like runtimeToggle below; both start false in each new process.
     */
    private static boolean runtimeFlag = false;

    private static boolean runtimeToggle = false;

    // 是否有新反馈
    public static final String UONE_HAS_NEW_FEEDBACK = "uone_has_new_feedback";
    // 运营商下发信息
    public static final String CARRIER_ADS_POPUP = "carrier_ads_popup";
    // 运营商下发信息（弹窗跳转URL）
    public static final String CARRIER_ADS_POPUP_URL = "carrier_ads_popup_url";
    // 一流量界面登录指导
    public static final String VERSION_PLAY_LOGIN_GUIDE = "version_playloginguide";
    // 流量查询图文指导
    public static final String VERSION_PLAY_FLOW_IMAGE_GUIDE = "version_playflowimage_guide";
    // 运营商界面弹窗指导
    public static final String VERSION_PLAY_CARRIER_POP = "version_playcarrierpop";
    // 反馈图片URL
    public static final String UONE_FEEDBACK_IMAGE_URL = "uone_feedback_image_url";
    // 导航红点状态值
    public static final String RED_POINT_STATE = "red_point_state";
    // 频道是否被用户修改过
    public static final String UONE_CHANNEL_USER_OPERATED = "uone_channel_uset_opterated";
    // 第一次点击频道
    public static final String UONE_FIRST_CLICK_CHANNEL = "uone_first_click_channel";
    // 首次播放半全屏全屏状态视频
    public static final String UONE_FIRST_PARTSCREEN_MEDIAPLAYER = "uone_first_partscreen_mediaplayer";
    public static final String UONE_FIRST_FULLSCREEN_MEDIAPLAYER = "uone_first_fullscreen_mediaplayer";
    // 频道是否可编辑
    public static final String UONE_CHANNEL_IS_EDITABLE = "uone_channel_is_editable";
    // 频道点击位置
    public static final String UONE_CHANNEL_CLICK_POSITION = "uone_channel_click_position";

    // 亮度
    public static final String UONE_BRIGHTNESS = "uonebrightness";
    // 夜间模式
    public static final String UONE_NIGHT_MODE_ENABLE = "uonenightmode_enable";
    // 全屏模式
    public static final String UONE_FULLSCREEN_ENABLE = "uonefullscreen_enable";

    // 视频播放域名及破解源域名
    public static final String VIDEO_PLAY_DOMAIN = "videoplaydomain";
    public static final String CRACK_COURSE_DOMAIN = "crackcourcedomain";

    // 播放器替换视频及播放下一个的相关参数
    public static final String UONE_PLAYER_REPLACE_VIDEO = "uone_plyaer_replace_video";
    public static final String UONE_PLAYER_PLAY_NEXT = "uone_player_play_next";

    // 视频劫持URL
    public static final String UONE_VIDEO_HIJACK_URL = "uone_video_hijack_url";

    // 本地存储的JSON数据
    public static final String JSON_DATA_ICON_APP = "user_jsondata_iconapp";
    /**
     * Keys from here to USER_ADSCONTROL_JS hold encrypted strings. Read with plain getString they
     * return ciphertext, and read with getLong or getInt they throw ClassCastException, because
     * the stored value is a String.
     */
    public static final String JSON_DATA_BANNER = "user_jsondata_banner";
    public static final String JSON_DATA_HOMEPAGE_DATA = "user_jsondata_homepageData";
    public static final String JSON_DATA_HOMEPAGE_ID = "user_jsondata_homepageId";
    public static final String JSON_DATA_DISCOVERY_DATA = "user_jsondata_discoveryData";
    public static final String JSON_DATA_JOKES = "user_jsondata_jokes";
    public static final String USER_ADSCONTROL_JS = "user_adscontrol_js";
    public static final String USERCONFIG_PLAYER_JS = "userconfig_player_js";
    // 地址栏控制
    public static final String USER_ADDRESS_BAR = "user_addressbar";

    /**
     * Entity objects held in memory only; their setters keep the given reference and their getters
     * return it, and none is written to storage.
     */
    private static IdentificationConfig identificationConfig;

    // 流量查询配置
    public static final String TRAFFIC_QUERY_CONFIG = "traffic_query_config";

    private static TrafficQueryConfig trafficQueryConfig;

    private static StatusIdentification statusIdentification;

    // 用户流量详细信息
    public static final String UONE_TRAFFIC_INFO = "uone_traffic_info";

    // 首页图标配置
    public static final String HOMEPAGE_ICON_CONFIG = "homepage_icon_config";

    private static TrafficUsageInfo trafficUsageInfo;

    //内存锁
    private static final Lock lock = new ReentrantLock();

    // 广告控制脚本
    private static String adsControlJs = "";

    /**
     * Cached download rule; while it is null or empty, getDownloadRegular reloads it from storage.
     */
    private static String downloadRegular = null;

    /**
     * Cached hmjs value; 0 also marks it as not loaded, so a stored 0 is read again on every
     * getHmjsFlag call.
     */
    private static int hmjsFlag = 0;

    // 下载列表是否开启
    public static final String DOWNLOAD_LIST_IS_OPEN = "download_list_is_open";
    // 下载应用白名单
    public static final String DOWNLOAD_WHITE_LIST = "download_white_list";
    // 下载规则
    public static final String DOWNLOAD_REGULAR = "download_regular";
    // 非WiFi及网络切换时的弹窗提醒
    public static final String POP_IN_NO_WIFI_REMIND = "pop_in_no_wifi_remind";
    public static final String POP_IN_NETWORKCHANGE_REMIND = "pop_in_networkchange_remind";

    // 运营商流量通知（上次推送时间）
    public static final String UONE_TRAFFIC_LAST_PUSH_TIME = "uone_traffic_last_push_time";
    /**
     * Parsed splash ad config cached by getTwinkleAdConfig; only that method assigns it, so once
     * parsed it stays for the life of the process.
     */
    private static TwinkleAd twinkleAd = null;

    // 视频播放URL截取参数
    private static VideoPlayerConfig videoPlayerConfig = null;

    // 播放器脚本配置
    private static MediaPlayerJs mediaPlayerJs = null;

    // 最小化后音乐是否继续播放
    private static boolean musicContinuesPlay = false;

    // 本次会话标识
    private static boolean sessionFlag = true;

    // 页面缓存开关
    private static Integer pageCache = null;

    /**
     * Cached brightness; 0 means not loaded, so getBrightness reads storage on each call until a
     * nonzero value is cached.
     */
    private static int brightness = 0;

    // 首页模式,默认为0
    public static final String UONE_HOMEPAGE_MODE_FLAG = "uone_homepage_mode_flag";
    // 首页数据ID
    private static long homepageId = 0;

    // 上次推送时间
    private static long discoveryLayoutId = 0;

    // 消息推送栏目数量
    public static final String MSG_NUM = "msgnum";

    /**
     * Memory-only values; runtimeMode counts as on only when it is exactly 1, so 2 or -1 read as
     * off.
     */
    private static int runtimeValue = 0;
    private static int runtimeMode = 0;

    public AppPreferences() {
        // Only evaluates the Hack class literal and keeps no state; every member of the class is
        // static, so no member needs an instance.
        Class<Hack> hackClass = Hack.class;
    }

    /**
     * 初始化
     */
    public static void init(Context context) {
        // Must run before any storage accessor; a later call replaces both the store handle and
        // the shared editor. MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        // The editor is created once here and reused by every later write instead of being
        // obtained per call.
        preferencesEditor = preferences.edit();
    }

    /**
     * 获取String数据
     */
    public static String getString(String key, Context context,
                                   String defaultValue) {
        // The context argument is not read; the store opened by init answers. Keys written by the
        // encrypted helpers come back here as ciphertext.
        return preferences.getString(key, defaultValue);
    }

    /**
     * 获取boolean数据
     */
    public static boolean getBoolean(String key, Context context,
                                     boolean defaultValue) {
        // For a key holding a String, such as any encrypted value, SharedPreferences throws
        // ClassCastException instead of returning the default.
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * 获取Int数据
     */
    public static int getInt(String key, Context context, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * 获取Long数据
     */
    public static long getLong(String key, Context context, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * 存储String类型数据
     */
    public static boolean putString(String key, String value, Context context) {
        // Writes plain text without taking the lock that commitString and the heartbeat setters
        // use.
        preferencesEditor.putString(key, value);
        // commit writes to disk synchronously and returns false if that write fails.
        return preferencesEditor.commit();
    }

    /**
     * 存储boolean类型数据
     */
    public static boolean putBoolean(String key, boolean value, Context context) {
        preferencesEditor.putBoolean(key, value);
        return preferencesEditor.commit();
    }

    /**
     * 存储int类型数据
     */
    public static boolean putInt(String key, int value, Context context) {
        preferencesEditor.putInt(key, value);
        return preferencesEditor.commit();
    }

    /**
     * 存储long类型数据
     */
    public static boolean putLong(String key, long value, Context context) {
        preferencesEditor.putLong(key, value);
        return preferencesEditor.commit();
    }

    /**
     * Empty text and a failed decryption both fall back to defaultValue, since getDecryptedValue
     * returns null in either case.
     */
    private static String getStringOrDefault(String key, String defaultValue) {
        String decryptedValue = getDecryptedValue(key);

        return !TextUtils.isEmpty(decryptedValue) ? decryptedValue : defaultValue;
    }

    /**
     * Boolean.parseBoolean gives true only for the text true in any letter case; any other
     * decrypted text yields false rather than the default.
     */
    private static boolean getBooleanOrDefault(String key, boolean defaultValue) {
        String decryptedValue = getDecryptedValue(key);

        return !TextUtils.isEmpty(decryptedValue) ? Boolean.parseBoolean(decryptedValue) : defaultValue;
    }

    /**
     * Only missing or empty text selects the default; decrypted text that is not a valid int makes
     * Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    private static int getIntOrDefault(String key, int defaultValue) {
        String decryptedValue = getDecryptedValue(key);

        return !TextUtils.isEmpty(decryptedValue) ? Integer.parseInt(decryptedValue) : defaultValue;
    }

    private static float getFloatOrDefault(String key, float defaultValue) {
        String decryptedValue = getDecryptedValue(key);

        return !TextUtils.isEmpty(decryptedValue) ? Float.parseFloat(decryptedValue) : defaultValue;
    }

    /**
     * Same rule as getIntOrDefault, parsed with Long.parseLong.
     */
    private static long getLongOrDefault(String key, long defaultValue) {
        String decryptedValue = getDecryptedValue(key);

        return !TextUtils.isEmpty(decryptedValue) ? Long.parseLong(decryptedValue) : defaultValue;
    }

    /**
     * Reads the raw string with an empty default, so a missing key and an empty value both skip
     * decryption and return null.
     */
    private static String getDecryptedValue(String key) {
        String decryptedValue = null;

        /**
         * 加密存储
         */
        String encryptedValue = preferences.getString(key, "");

        if (!TextUtils.isEmpty(encryptedValue)) {
            try {
                decryptedValue = CipherUtil.decrypt(encryptedValue);
            } catch (Exception e) {
                // Any decryption failure is logged with its key and swallowed, leaving null so the
                // caller uses its default.
                CrashLogger.logError(TAG, "Failed to decrypt data with key (", key, "): ", e.getMessage());

                e.printStackTrace();
            }
        }

        return decryptedValue;
    }

    /**
     * Every encrypted setter writes through here, so those writes are serialised by the lock; the
     * plain put methods do not take it.
     */
    private static boolean commitString(String key, String newValue) {
        boolean success = false;

        // Taken before put, so no other writer holding this lock can commit between this put and
        // its own commit.
        lock.lock();

        try {
            preferencesEditor.putString(key, newValue);
            success = preferencesEditor.commit();
            return success;
        } finally {
            // Released in finally, so an exception from commit does not leave the lock held.
            lock.unlock();
        }
    }

    /**
     * A null value writes nothing and returns false, so the previously stored value remains;
     * passing null cannot clear a key.
     */
    private static boolean putEncryptedString(String key, String value) {
        boolean success = false;

        if (value != null) {
            //加密存储
            String newValue;
            try {
                // On an encryption failure the method logs and returns false before anything is
                // staged on the editor.
                newValue = CipherUtil.encrypt(value);
            } catch (Exception e) {
                CrashLogger.logError(TAG, "Failed to encrypt String with key (", key, "): ", e.getMessage());

                e.printStackTrace();

                return success;
            }

            success = commitString(key, newValue);
        }

        return success;
    }

    private static boolean putEncryptedBoolean(String key, boolean value) {
        boolean success = false;

        //加密存储
        String newValue;
        // Same flow as putEncryptedString, using the boolean overload of CipherUtil.encrypt; a
        // primitive value has no null case, so only an encryption failure skips the write.
        try {
            newValue = CipherUtil.encrypt(value);
        } catch (Exception e) {
            CrashLogger.logError(TAG, "Failed to encrypt boolean with key (", key, "): ", e.getMessage());

            e.printStackTrace();

            return success;
        }

        success = commitString(key, newValue);

        return success;
    }

    private static boolean putEncryptedInt(String key, int value) {
        boolean success = false;

        //加密存储
        String newValue;
        try {
            newValue = CipherUtil.encrypt(value);
        } catch (Exception e) {
            CrashLogger.logError(TAG, "Failed to encrypt int with key (", key, "): ", e.getMessage());

            e.printStackTrace();

            return success;
        }

        success = commitString(key, newValue);

        return success;
    }

    private static boolean putEncryptedLong(String key, long value) {
        boolean success = false;

        //加密存储
        String newValue;
        try {
            newValue = CipherUtil.encrypt(value);
        } catch (Exception e) {
            CrashLogger.logError(TAG, "Failed to encrypt long with key (", key, "): ", e.getMessage());

            e.printStackTrace();

            return success;
        }

        success = commitString(key, newValue);

        return success;
    }

    private static boolean putEncryptedFloat(String key, float value) {
        boolean success = false;

        //加密存储
        String newValue;
        try {
            newValue = CipherUtil.encrypt(value);
        } catch (Exception e) {
            CrashLogger.logError(TAG, "Failed to encrypt float with key (", key, "): ", e.getMessage());

            e.printStackTrace();

            return success;
        }

        success = commitString(key, newValue);

        return success;
    }

    // =======以下API配置=====================
    // API ICON_APP 图标保存
    public static void setIconAppJson(String iconAppJson) {
        // The boolean from putEncryptedString is dropped, so a failed write shows only in the
        // crash log.
        putEncryptedString(JSON_DATA_ICON_APP, iconAppJson);
    }

    public static String getIconAppJson() {
        // Returns an empty string when nothing is stored or decryption fails.
        return getStringOrDefault(JSON_DATA_ICON_APP, "");
    }

    // API Banner 轮播条保存
    public static void setBannerJson(String bannerJson) {
        putEncryptedString(JSON_DATA_BANNER, bannerJson);
    }

    public static String getBannerJson() {
        return getStringOrDefault(JSON_DATA_BANNER, "");
    }

    // API Homepage 首页数据保存
    public static synchronized void setHomepageDataJson(String homepageDataJson) {
        // Both homepage data accessors are static synchronized on the class, so a read and a write
        // of this JSON never overlap; no other accessor here uses that monitor.
        putEncryptedString(JSON_DATA_HOMEPAGE_DATA, homepageDataJson);
    }

    public static synchronized String getHomepageDataJson() {
        return getStringOrDefault(JSON_DATA_HOMEPAGE_DATA, "");
    }

    public static void setHomepageId(long id) {
        // The cache is updated before the write, so it holds the new id even if the encrypted
        // write fails.
        homepageId = id;

        putEncryptedLong(JSON_DATA_HOMEPAGE_ID, id);
    }

    public static long getHomepageId() {
        // 0 is both the default and the not-loaded marker, so a stored 0 is read again on each
        // call. After setHomepageId(42), this returns 42 without touching storage.
        if (homepageId == 0) {
            homepageId = getLongOrDefault(JSON_DATA_HOMEPAGE_ID, 0);
        }

        return homepageId;
    }

    // API Discovery 发现图标保存
    public static void setDiscoveryDataJson(String discoveryDataJson) {
        putEncryptedString(JSON_DATA_DISCOVERY_DATA, discoveryDataJson);
    }

    public static String getDiscoveryDataJson() {
        return getStringOrDefault(JSON_DATA_DISCOVERY_DATA, "");
    }

    // API Joke 段子保存
    public static void setJokesJson(String jokesJson) {
        putEncryptedString(JSON_DATA_JOKES, jokesJson);
    }

    public static String getJokesJson() {
        return getStringOrDefault(JSON_DATA_JOKES, "");
    }

    public static void setAdsControlJs(String value) {
        // 仅在内容变化时写入存储
        if (adsControlJs == null || !adsControlJs.equals(value)) {
            adsControlJs = value;

            putEncryptedString(USER_ADSCONTROL_JS, value);
        }
    }

    public static String getAdsControlJs() {
        // A null or empty cache triggers a reload; with nothing stored, the default null is
        // returned and the cache stays null.
        if (adsControlJs == null || adsControlJs.isEmpty()) {
            adsControlJs = getStringOrDefault(USER_ADSCONTROL_JS, null);
        }

        return adsControlJs;
    }

    public static void setReminderForDownload(boolean noReminder) {
        putEncryptedBoolean(REMINDER_FOR_DOWNLOAD, noReminder);
    }

    public static boolean isReminderForDownload() {
        // A missing value reads as true.
        return getBooleanOrDefault(REMINDER_FOR_DOWNLOAD, true);
    }

    public static void setUserCenterMode(int value) {
        putEncryptedInt(USER_CENTER_MODE, value);
    }

    public static int getUserCenterMode() {
        // Defaults to 1 when nothing is stored.
        return getIntOrDefault(USER_CENTER_MODE, 1);
    }

    /**
     * hmjs 开关状态 Preferences
     */
    public static void setHmjsFlag(int value) {
        // The cache is set first, so getHmjsFlag returns the new value at once, even if the
        // encrypted write fails.
        hmjsFlag = value;

        putEncryptedInt(HMJS_FLAG, value);
    }

    public static int getHmjsFlag() {
        if (hmjsFlag == 0) {
            hmjsFlag = getIntOrDefault(HMJS_FLAG, 0);
        }

        return hmjsFlag;
    }

    /**
     * 音乐继续播放的开启状态 Preferences
     */
    public static void setMusicContinuesPlay(boolean value) {
        musicContinuesPlay = value;

        putEncryptedBoolean(MUSIC_CONTINUES_PLAY, value);
    }

    public static boolean isMusicContinuesPlay() {
        // Only a false cache triggers a reload. Once true is cached, the getter stops reading
        // storage, while a false value is read again on each call.
        if (!musicContinuesPlay) {
            musicContinuesPlay = getBooleanOrDefault(MUSIC_CONTINUES_PLAY, false);
        }

        return musicContinuesPlay;
    }

    /**
     * 本次会话标识，仅保存在内存中
     */
    public static void setSessionFlag(boolean value) {
        sessionFlag = value;
    }

    public static boolean isSessionFlag() {
        return sessionFlag;
    }

    public static void setPageCache(Integer pageCacheParam) {
        // null is ignored, leaving both the cache and storage unchanged.
        if (pageCacheParam != null) {
            pageCache = pageCacheParam;

            putEncryptedInt(PAGE_CACHE, pageCacheParam);
        }
    }

    public static boolean isPageCacheEnabled() {
        boolean isPageCacheEnabled = true;

        // A null cache means not yet loaded; with nothing stored, the value becomes 0.
        if (pageCache == null) {
            pageCache = getIntOrDefault(PAGE_CACHE, 0);
        }

        // Only exactly 1 enables page caching, so a stored 0, 2 or -1 all return false.
        if (pageCache == 1) {
            isPageCacheEnabled = true;
        } else {
            isPageCacheEnabled = false;
        }

        return isPageCacheEnabled;
    }

    public static void setApkPopupMode(int value) {
        putEncryptedInt(APK_POPUP_MODE, value);
    }

    public static int getApkPopupMode() {
        // Defaults to 1 when nothing is stored.
        return getIntOrDefault(APK_POPUP_MODE, 1);
    }

    public static void setHeartbeatFlag(int value) {
        // The heartbeat, discovery icon, more-icon and traffic log setters take the same lock as
        // commitString around their put and commit. Their values are stored unencrypted and read
        // back with the plain getters.
        lock.lock();

        try {
            preferencesEditor.putInt(HEARTBEAT_FLAG, value);
            preferencesEditor.commit();
        } finally {
            lock.unlock();
        }
    }

    public static int getHeartbeatFlag() {
        // Defaults to 1 when the key is absent.
        return preferences.getInt(HEARTBEAT_FLAG, 1);
    }

    public static void setHeartbeatTime(int value) {
        lock.lock();

        try {
            preferencesEditor.putInt(HEARTBEAT_TIME, value);
            preferencesEditor.commit();
        } finally {
            lock.unlock();
        }
    }

    public static int getHeartbeatTime() {
        // Defaults to 2 when the key is absent.
        return preferences.getInt(HEARTBEAT_TIME, 2);
    }

    public static void setDiscoveryIcon(String value) {
        lock.lock();

        try {
            preferencesEditor.putString(DISCOVERY_ICON, value);
            preferencesEditor.commit();
        } finally {
            lock.unlock();
        }
    }

    public static String getDiscoveryIcon() {
        // Empty string when the key is absent.
        return preferences.getString(DISCOVERY_ICON, "");
    }

    public static boolean isMoreIconShown() {
        // Reads false until setMoreIconStatus stores a value.
        return preferences.getBoolean(MORE_ICON_STATUS, false);
    }

    public static void setMoreIconStatus(boolean status) {
        lock.lock();

        try {
            preferencesEditor.putBoolean(MORE_ICON_STATUS, status);
            preferencesEditor.commit();
        } finally {
            lock.unlock();
        }
    }

    public static void setTrafficLogTime(int value) {
        lock.lock();

        try {
            preferencesEditor.putInt(TRAFFIC_LOG_TIME, value);
            preferencesEditor.commit();
        } finally {
            lock.unlock();
        }
    }

    public static int getTrafficLogTime() {
        // Defaults to 24 when the key is absent.
        return preferences.getInt(TRAFFIC_LOG_TIME, 24);
    }

    /**
     * 地址栏模式，默认为0
     */
    public static void setAddressBarMode(int mode) {
        putEncryptedInt(USER_ADDRESS_BAR, mode);
    }

    public static int getAddressBarMode() {
        return getIntOrDefault(USER_ADDRESS_BAR, 0);
    }

    /**
     * 运营商流量弹窗
     */
    public static void setCarrierAdsPopup(boolean id) {
        putEncryptedBoolean(CARRIER_ADS_POPUP, id);
    }

    public static boolean isCarrierAdsPopup() {
        // A missing value reads as true.
        return getBooleanOrDefault(CARRIER_ADS_POPUP, true);
    }

    /**
     * 运营商流量弹窗-弹窗链接跳转
     */
    public static void setCarrierAdsPopupUrl(String value) {
        putEncryptedString(CARRIER_ADS_POPUP_URL, value);
    }

    public static String getCarrierAdsPopupUrl() {
        return getStringOrDefault(CARRIER_ADS_POPUP_URL, "");
    }

    /**
     * 一流量界面登录指导
     */
    public static void setPlayLoginGuideVersion(String version) {
        putEncryptedString(VERSION_PLAY_LOGIN_GUIDE, version);
    }

    public static String getPlayLoginGuideVersion() {
        return getStringOrDefault(VERSION_PLAY_LOGIN_GUIDE, "");
    }

    /**
     * 设置导航红点状态值
     */
    public static void setRedPointState(int state) {
        putEncryptedInt(RED_POINT_STATE, state);
    }

    public static int getRedPointState() {
        // Defaults to 56 when nothing is stored; the value is returned as is.
        return getIntOrDefault(RED_POINT_STATE, 56);
    }

    /**
     * 流量查询图文指导
     */
    public static void setPlayFlowImageGuide(String id) {
        putEncryptedString(VERSION_PLAY_FLOW_IMAGE_GUIDE, id);
    }

    public static String getPlayFlowImageGuide() {
        return getStringOrDefault(VERSION_PLAY_FLOW_IMAGE_GUIDE, "");
    }

    /**
     * 运营商界面弹窗指导
     */
    public static void setPlayCarrierPop(String id) {
        putEncryptedString(VERSION_PLAY_CARRIER_POP, id);
    }

    public static String getPlayCarrierPop() {
        return getStringOrDefault(VERSION_PLAY_CARRIER_POP, "");
    }

    /**
     * ============广告相关控制开始===================
     */
    public static String getAppAdStartupTimes() {
        // Plain, unencrypted string of three ';'-separated counters, or "0;0;0" when the key is
        // absent. A null context works because getString never reads it.
        String appAdStartupTimes = getString(APP_AD_STARTUP_TIMES,
                null, "0;0;0");

        return appAdStartupTimes;
    }

    public static void incrementAppAdStartupTimes() {
        String appAdStartupTimes = getAppAdStartupTimes();

        // An empty stored string skips the update entirely.
        if (!TextUtils
                .isEmpty(appAdStartupTimes)) {
            // A stored "2;0;5" splits into three slots and is written back as "3;1;6".
            String[] timesSlotList = appAdStartupTimes
                    .split(";");

            if (timesSlotList != null
                    && timesSlotList.length > 0) {
                for (int i = 0, len = timesSlotList.length; i < len; i++) {
                    String value = timesSlotList[i];

                    // A slot that is not an int keeps its text while the others still count, so
                    // "3;x;5" becomes "4;x;6".
                    try {
                        timesSlotList[i] = String
                                .valueOf(Integer
                                        .parseInt(value) + 1);
                    } catch (Exception e) {
                    }
                }

                // Rejoined with the same ';', so slot positions stay aligned with the slot setters
                // and getters below.
                String newAppAdStartupTimes = BrowserUtils
                        .joinStrings(";",
                                timesSlotList);

                // Stored plain through putString, matching how getAppAdStartupTimes reads it back.
                putString(APP_AD_STARTUP_TIMES,
                        newAppAdStartupTimes, null);
            }
        }
    }

    public static void setAdStartupTimesSlot0(int value) {
        String appAdStartupTimes = getAppAdStartupTimes();

        // The whole string returned by BrowserUtils.replaceSplitPart for index 0 and the new value
        // is written back, with the other slots as read.
        String newAppAdStartupTimes = BrowserUtils
                .replaceSplitPart(";", 0,
                        String.valueOf(value),
                        appAdStartupTimes);

        putString(APP_AD_STARTUP_TIMES,
                newAppAdStartupTimes, null);
    }

    public static void setAdStartupTimesSlot1(int value) {
        String appAdStartupTimes = getAppAdStartupTimes();

        // Same as the slot 0 setter, with index 1.
        String newAppAdStartupTimes = BrowserUtils
                .replaceSplitPart(";", 1,
                        String.valueOf(value),
                        appAdStartupTimes);

        putString(APP_AD_STARTUP_TIMES,
                newAppAdStartupTimes, null);
    }

    public static void setAdStartupTimesSlot2(int value) {
        String appAdStartupTimes = getAppAdStartupTimes();

        // Same as the slot 0 setter, with index 2.
        String newAppAdStartupTimes = BrowserUtils
                .replaceSplitPart(";", 2,
                        String.valueOf(value),
                        appAdStartupTimes);

        putString(APP_AD_STARTUP_TIMES,
                newAppAdStartupTimes, null);
    }

    public static int getAdStartupTimesSlot0() {
        String appAdStartupTimes = getAppAdStartupTimes();

        // Reads slot 0 of the same string through BrowserUtils.parseSplitInt; with the key absent,
        // that string is "0;0;0".
        return BrowserUtils
                .parseSplitInt(";", 0, appAdStartupTimes);
    }

    public static int getAdStartupTimesSlot1() {
        String appAdStartupTimes = getAppAdStartupTimes();

        return BrowserUtils
                .parseSplitInt(";", 1, appAdStartupTimes);
    }

    public static int getAdStartupTimesSlot2() {
        String appAdStartupTimes = getAppAdStartupTimes();

        return BrowserUtils
                .parseSplitInt(";", 2, appAdStartupTimes);
    }

    public static void setTwinkleAdConfig(String twinkleAdConfigStr) {
        // Stored as plain JSON text; the cached twinkleAd is left untouched here.
        putString(TWINKLE_AD_CONFIG, twinkleAdConfigStr, null);
    }

    public static TwinkleAd getTwinkleAdConfig() {
        // Once parsed, the cached object is returned and storage is not read again.
        if (null != twinkleAd) {
            return twinkleAd;
        } else {
            String twinkleAdConfig = getString(
                    TWINKLE_AD_CONFIG, null, "");

            // An empty or absent config returns null and leaves the cache null, so the next call
            // tries again.
            if (!TextUtils.isEmpty(twinkleAdConfig)) {
                twinkleAd = JsonUtils.parseObject(twinkleAdConfig,
                        TwinkleAd.class);
            }

            return twinkleAd;
        }
    }

    public static void setTwinkleAdId(Long twinkleAdId) {
        // null is stored as 0L, which getTwinkleAdId cannot tell apart from no id stored.
        if (null == twinkleAdId) {
            putLong(TWINKLE_AD_ID, 0L, null);
        } else {
            putLong(TWINKLE_AD_ID, twinkleAdId, null);
        }
    }

    public static Long getTwinkleAdId() {
        // Never null: the stored long is boxed, and it is 0 when absent.
        return getLong(TWINKLE_AD_ID, null, 0L);
    }

    public static void setTwinkleAdParticipated(
            boolean twinkleAdPaticipated) {
        putBoolean(TWINKLE_AD_PARTICIPATED, twinkleAdPaticipated, null);
    }

    public static boolean isTwinkleAdParticipated() {
        return getBoolean(TWINKLE_AD_PARTICIPATED, null, false);
    }

    public static void setPopAdId(Long popAdId) {
        if (null == popAdId) {
            putLong(POP_AD_ID, 0L, null);
        } else {
            putLong(POP_AD_ID, popAdId, null);
        }
    }

    public static Long getPopAdId() {
        return getLong(POP_AD_ID, null, 0L);
    }

    public static void setPopAdParticipated(boolean popAdPaticipated) {
        putBoolean(POP_AD_PARTICIPATED, popAdPaticipated, null);
    }

    public static boolean isPopAdParticipated() {
        return getBoolean(POP_AD_PARTICIPATED, null, false);
    }

    public static void setAdsPopStrategyType(int adsPopStrategyType) {
        putInt(ADSPOP_STRATEGY_TYPE, adsPopStrategyType,
                null);
    }

    public static int getAdsPopStrategyType() {
        // Returns -1 when the key is absent, as do the other strategy type getters.
        return getInt(ADSPOP_STRATEGY_TYPE, null, -1);
    }

    public static void setAdsPopRedPackageStrategyType(int adsPopRedPackageStrategyType) {
        putInt(ADSPOP_REDPACKAGE_STRATEGY_TYPE, adsPopRedPackageStrategyType, null);
    }

    public static int getAdsPopRedPackageStrategyType() {
        return getInt(ADSPOP_REDPACKAGE_STRATEGY_TYPE, null, -1);
    }

    public static void setAnimateAdId(Long animateAdId) {
        if (null == animateAdId) {
            putLong(ANIMATE_AD_ID, 0L, null);
        } else {
            putLong(ANIMATE_AD_ID, animateAdId, null);
        }
    }

    public static Long getAnimateAdId() {
        return getLong(ANIMATE_AD_ID, null, 0L);
    }

    public static void setAnimateAdParticipated(
            boolean animateAdPaticipated) {
        putBoolean(ANIMATE_AD_PARTICIPATED, animateAdPaticipated,
                null);
    }

    public static boolean isAnimateAdParticipated() {
        return getBoolean(ANIMATE_AD_PARTICIPATED, null, false);
    }

    public static void setTwinkleAdStrategyType(int twinkleAdStrategyType) {
        putInt(TWINKLE_AD_STRATEGY_TYPE, twinkleAdStrategyType, null);
    }

    public static int getTwinkleAdStrategyType() {
        return getInt(TWINKLE_AD_STRATEGY_TYPE, null, -1);
    }

    public static void resetAdCounters() {
        // Each slot setter rereads and rewrites the whole string, so this makes three commits and
        // leaves a three-slot string as "0;0;0".
        setAdStartupTimesSlot0(0);
        setAdStartupTimesSlot2(0);
        setAdStartupTimesSlot1(0);

        // Clears the three participation flags but leaves the stored ad ids and strategy types as
        // they are.
        setTwinkleAdParticipated(false);
        setPopAdParticipated(false);
        setAnimateAdParticipated(false);
    }

    /**
     * ============广告相关控制结束===================
     */

    /**
     * 是否需要升级 true/false
     */
    public static void setNeedUpdateVersion(boolean needUpdateVersion) {
        putEncryptedBoolean(NEED_UPDATE_VERSION,
                needUpdateVersion);
    }

    public static boolean isNeedUpdateVersion() {
        // Reads false when nothing is stored.
        return getBooleanOrDefault(NEED_UPDATE_VERSION, false);
    }

    // 获取亮度设置，没有的话默认为140
    public static int getBrightness() {
        // When nothing is stored, the default is 140. After setBrightness(0), the next call
        // rereads the stored "0" and returns 0.
        if (brightness == 0) {
            brightness = getIntOrDefault(UONE_BRIGHTNESS, 140);
        }

        return brightness;
    }

    public static void setBrightness(int brightness) {
        // The cache is updated even if the encrypted write fails.
        AppPreferences.brightness = brightness;

        putEncryptedInt(UONE_BRIGHTNESS, brightness);
    }

    public static boolean isNightModeEnabled() {
        return getBooleanOrDefault(UONE_NIGHT_MODE_ENABLE, false);
    }

    public static void setNightModeEnabled(boolean enable) {
        putEncryptedBoolean(UONE_NIGHT_MODE_ENABLE, enable);
    }

    public static boolean isFullScreenEnabled() {
        return getBooleanOrDefault(UONE_FULLSCREEN_ENABLE, false);
    }

    public static void setFullScreenEnabled(boolean enable) {
        putEncryptedBoolean(UONE_FULLSCREEN_ENABLE, enable);
    }

    public static int getAppStartUpTimes() {
        // Stored encrypted and read as 0 before the first write.
        return getIntOrDefault(AppPreferences.APP_START_UP_TIMES, 0);
    }

    public static void setAppStartUpTimes(int value) {
        putEncryptedInt(AppPreferences.APP_START_UP_TIMES, value);
    }

    // 设置转换的流量查询配置
    public static void setTrafficQueryConfigJson(String trafficQueryConfigJson) {
        // Stores the JSON text only; the TrafficQueryConfig object held by setTrafficQueryConfig
        // is separate and not updated here.
        putEncryptedString(TRAFFIC_QUERY_CONFIG, trafficQueryConfigJson);
    }

    public static String getTrafficQueryConfigJson() {
        return getStringOrDefault(TRAFFIC_QUERY_CONFIG, "");
    }

    /**
     * This value is held in memory only, as are sessionFlag, discoveryLayoutId, runtimeValue,
     * runtimeMode and the entity objects below. All of them reset when the process restarts.
     */
    public static boolean isRuntimeFlag() {
        return runtimeFlag;
    }

    public static void setRuntimeFlag(boolean value) {
        runtimeFlag = value;
    }

    public static boolean isRuntimeToggle() {
        return runtimeToggle;
    }

    public static void setRuntimeToggle(boolean value) {
        runtimeToggle = value;
    }

    public static void setHomepageModeFlag(int value) {
        putEncryptedInt(UONE_HOMEPAGE_MODE_FLAG, value);
    }

    public static int getHomepageModeFlag() {
        // Defaults to 0 when nothing is stored.
        return getIntOrDefault(UONE_HOMEPAGE_MODE_FLAG, 0);
    }

    public static IdentificationConfig getIdentificationConfig() {
        return identificationConfig;
    }

    public static void setIdentificationConfig(IdentificationConfig identificationConfig) {
        AppPreferences.identificationConfig = identificationConfig;
    }

    public static TrafficQueryConfig getTrafficQueryConfig() {
        return trafficQueryConfig;
    }

    public static void setTrafficQueryConfig(TrafficQueryConfig trafficQueryConfig) {
        AppPreferences.trafficQueryConfig = trafficQueryConfig;
    }

    public static StatusIdentification getStatusIdentification() {
        return statusIdentification;
    }

    public static void setStatusIdentification(StatusIdentification statusIdentification) {
        AppPreferences.statusIdentification = statusIdentification;
    }

    public static TrafficUsageInfo getTrafficUsageInfo() {
        return trafficUsageInfo;
    }

    public static void setTrafficUsageInfo(TrafficUsageInfo trafficUsageInfo) {
        AppPreferences.trafficUsageInfo = trafficUsageInfo;
    }

    public static void setHasNewFeedback(boolean hasNewFeedback) {
        putEncryptedBoolean(UONE_HAS_NEW_FEEDBACK, hasNewFeedback);
    }

    public static boolean hasNewFeedback() {
        // Reads false when nothing is stored.
        return getBooleanOrDefault(UONE_HAS_NEW_FEEDBACK, false);
    }

    public static void setVideoPlayerConfig(VideoPlayerConfig videoPlayerConfig) {
        // The cache takes the argument even when it is null, but only a non-null config is
        // written. After setVideoPlayerConfig(null), the next get rebuilds a fresh object from the
        // two stored domains.
        AppPreferences.videoPlayerConfig = videoPlayerConfig;

        //存储至sharedPreferences
        if (videoPlayerConfig != null) {
            // Each domain is its own encrypted entry; a null domain writes nothing and keeps the
            // value stored earlier.
            putEncryptedString(VIDEO_PLAY_DOMAIN, videoPlayerConfig.getVideoPlayDomain());
            putEncryptedString(CRACK_COURSE_DOMAIN, videoPlayerConfig.getCrackSourceDomain());
        }
    }

    public static VideoPlayerConfig getVideoPlayerConfig() {
        if (videoPlayerConfig == null) {
            // Built from storage only when no object is cached; missing domains become empty
            // strings, so the result is never null.
            videoPlayerConfig = new VideoPlayerConfig();

            videoPlayerConfig.setCrackSourceDomain(getStringOrDefault(CRACK_COURSE_DOMAIN, ""));
            videoPlayerConfig.setVideoPlayDomain(getStringOrDefault(VIDEO_PLAY_DOMAIN, ""));
        }

        return videoPlayerConfig;
    }

    public static void setMediaPlayerJs(MediaPlayerJs mediaPlayerJs) {
        AppPreferences.mediaPlayerJs = mediaPlayerJs;

        //存储至sharedPreferences
        if (AppPreferences.mediaPlayerJs != null) {
            // Same rule as the video player config: two separate encrypted entries, where a null
            // part keeps its earlier stored value.
            putEncryptedString(UONE_PLAYER_REPLACE_VIDEO, AppPreferences.mediaPlayerJs.getReplaceVideo());
            putEncryptedString(UONE_PLAYER_PLAY_NEXT, AppPreferences.mediaPlayerJs.getPlayNext());
        }
    }

    public static MediaPlayerJs getMediaPlayerJs() {
        if (mediaPlayerJs == null) {
            // Never returns null; missing parts become empty strings.
            mediaPlayerJs = new MediaPlayerJs();

            mediaPlayerJs.setReplaceVideo(getStringOrDefault(UONE_PLAYER_REPLACE_VIDEO, ""));
            mediaPlayerJs.setPlayNext(getStringOrDefault(UONE_PLAYER_PLAY_NEXT, ""));
        }

        return mediaPlayerJs;
    }

    /**
     * 消息推送栏目数量控制
     */
    public static void setMsgNum(Integer msgNum) {
        // null is ignored and the stored count is kept.
        if (msgNum != null) {
            putEncryptedInt(MSG_NUM, msgNum);
        }
    }

    public static int getMsgNum() {
        // Defaults to 200 when nothing is stored.
        return getIntOrDefault(MSG_NUM, 200);
    }

    public static long getDiscoveryLayoutId() {
        return discoveryLayoutId;
    }

    public static void setDiscoveryLayoutId(long layoutId) {
        discoveryLayoutId = layoutId;
    }

    public static void setFeedbackImageUrl(String url) {
        putEncryptedString(UONE_FEEDBACK_IMAGE_URL, url);
    }

    public static String getFeedbackImageUrl() {
        return getStringOrDefault(UONE_FEEDBACK_IMAGE_URL, "");
    }

    public static String getDownloadRegular() {
        // Reloads from storage while the cache is null or empty.
        if (TextUtils.isEmpty(downloadRegular)) {
            downloadRegular = getStringOrDefault(DOWNLOAD_REGULAR, "");
        }

        return downloadRegular;
    }

    public static void setDownloadRegular(String value) {
        // The cache is set first. A null value clears the cache but writes nothing, so the next
        // get reloads the earlier stored rule.
        downloadRegular = value;

        putEncryptedString(DOWNLOAD_REGULAR, value);
    }

    public static void setChannelUserOperated(boolean operated) {
        putEncryptedBoolean(UONE_CHANNEL_USER_OPERATED, operated);
    }

    public static boolean isChannelUserOperated() {
        return getBooleanOrDefault(UONE_CHANNEL_USER_OPERATED, false);
    }

    public static void setFirstClickChannel(boolean isFirst) {
        putEncryptedBoolean(UONE_FIRST_CLICK_CHANNEL, isFirst);
    }

    public static boolean isFirstClickChannel() {
        // A missing value reads as true, so the first check before any write returns true.
        return getBooleanOrDefault(UONE_FIRST_CLICK_CHANNEL, true);
    }

    public static void setFirstPartScreenMediaPlayer(boolean isFirst) {
        putEncryptedBoolean(UONE_FIRST_PARTSCREEN_MEDIAPLAYER, isFirst);
    }

    public static boolean isFirstPartScreenMediaPlayer() {
        // Reads true until a value is stored, like the other first-time flags.
        return getBooleanOrDefault(UONE_FIRST_PARTSCREEN_MEDIAPLAYER, true);
    }

    public static void setFirstFullScreenMediaPlayer(boolean isFirst) {
        putEncryptedBoolean(UONE_FIRST_FULLSCREEN_MEDIAPLAYER, isFirst);
    }

    public static boolean isFirstFullScreenMediaPlayer() {
        // Reads true until a value is stored.
        return getBooleanOrDefault(UONE_FIRST_FULLSCREEN_MEDIAPLAYER, true);
    }

    public static void setChannelEditable(boolean operated) {
        putEncryptedBoolean(UONE_CHANNEL_IS_EDITABLE, operated);
    }

    public static boolean isChannelEditable() {
        return getBooleanOrDefault(UONE_CHANNEL_IS_EDITABLE, false);
    }

    public static void setChannelClickPosition(int operated) {
        putEncryptedInt(UONE_CHANNEL_CLICK_POSITION, operated);
    }

    public static int getChannelClickPosition() {
        // Returns -1 when nothing is stored.
        return getIntOrDefault(UONE_CHANNEL_CLICK_POSITION, -1);
    }

    public static void setVideoHijackUrl(String url) {
        putEncryptedString(UONE_VIDEO_HIJACK_URL, url);
    }

    public static String getVideoHijackUrl() {
        // Empty string when nothing is stored or decryption fails.
        return getStringOrDefault(UONE_VIDEO_HIJACK_URL, "");
    }

    public static int getRuntimeValue() {
        return runtimeValue;
    }

    public static void setRuntimeValue(int runtimeValue) {
        AppPreferences.runtimeValue = runtimeValue;
    }

    public static boolean isRuntimeModeOn() {
        // Only exactly 1 counts as on.
        return runtimeMode == 1;
    }

    public static void setRuntimeMode(int runtimeMode) {
        AppPreferences.runtimeMode = runtimeMode;
    }
}
