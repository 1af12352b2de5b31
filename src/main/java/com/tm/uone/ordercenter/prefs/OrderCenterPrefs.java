package com.tm.uone.ordercenter.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.tm.uone.BrowserApp;
import com.tm.uone.util.CipherUtil;

/**
 * The order center's stored state: the user's phone number, region and carrier, status and package,
 * and the flags of the order flows. One value can be read and written under several names; the
 * phone number is kept encrypted.
 */
public class OrderCenterPrefs {
    public static final String PREFERENCES_NAME = "ordercenter_preferences";

    private static final String PHONE_NUM = "phone_num";
    private static final String SMS_INPUT_PHONE_NUM = "sms_input_phone_num";
    private static final String REGION_CODE = "region_code";
    private static final String ISP_CODE = "isp_code";
    private static final String CUSTOM_REGION_CODE = "custom_region_code";
    private static final String CUSTOM_ISP_CODE = "custom_isp_code";
    private static final String USER_STATUS = "user_status";
    private static final String USER_INFO = "user_info";
    private static final String APP_ICON_DISPLAY = "app_icon_display";
    private static final String ORDER_CENTER_APP_ICON_DISPLAY = "order_center_app_icon_display";
    private static final String ACTIVE_STATUS = "active_status";
    private static final String LIMIT_TRAFFIC_DISPLAY = "limit_traffic_display";
    private static final String LIMIT_TRAFFIC_FLOW = "limit_traffic_flow";
    private static final String SUBSCRIBE_UPGRADE_STATE = "subscribe_upgrade_state";
    private static final String ORDERED_PACKAGE_NAME = "ordered_package_name";
    private static final String ORDERED_TEXT = "ordered_text";
    private static final String UNORDERED_TEXT = "unordered_text";
    private static final String USER_AVATAR_URL = "user_avatar_url";
    private static final String CARRIER_LOGO = "carrier_logo";
    private static final String UPDATE_INTERVAL = "update_interval";
    private static final String APP_LISTS = "app_lists";
    private static final String AVAILABLE_REGIONS = "available_regions";
    private static final String UNSUBSCRIBE_REASON = "unsubscribe_reason";
    private static final String NEED_REFRESH = "need_refresh";
    private static final String UNSUBSCRIBE_IMMEDIATELY = "unsubscribe_immediately";
    private static final String GUIDE_VIEW_FLAG = "guide_view_flag";
    private static final String HOME_PAGE_FLAG = "home_page_flag";
    private static final String SCHEDULE_FLAG = "schedule_flag";
    private static final String APP_PAGE_FLAG = "app_page_flag";
    private static final String EXTRA_VALUE = "extra_value";
    private static final String HAS_DOWNLOAD = "has_download";
    private static final String HOTUPDATE_MD5 = "hotupdate_md5";
    private static final String HOTUPDATE_FILENAME = "hotupdate_filename";
    private static final String HOTUPDATE_FIRST_LOAD = "hotupdate_first_load";

    public static String getPhoneNum() {
        return getEncrypted(PHONE_NUM);
    }

    public static String getRawPhoneNum() {
        return getEncrypted(PHONE_NUM);
    }

    public static void setRawPhoneNum(String value) {
        putEncrypted(PHONE_NUM, value);
    }

    public static void setPhoneNumEncoded(String value) {
        putEncrypted(PHONE_NUM, value);
    }

    public static String getSmsInputPhoneNum() {
        return prefs().getString(SMS_INPUT_PHONE_NUM, "");
    }

    public static void setSmsInputPhoneNum(String value) {
        prefs().edit().putString(SMS_INPUT_PHONE_NUM, value).commit();
    }

    public static String getRegionCode() {
        return prefs().getString(REGION_CODE, "");
    }

    public static String getRegion() {
        return prefs().getString(REGION_CODE, "");
    }

    public static void setRegionCode(String value) {
        prefs().edit().putString(REGION_CODE, value).commit();
    }

    public static String getIspCode() {
        return prefs().getString(ISP_CODE, "");
    }

    public static String getIsp() {
        return prefs().getString(ISP_CODE, "");
    }

    public static void setIspCode(String value) {
        prefs().edit().putString(ISP_CODE, value).commit();
    }

    public static String getCustomRegionCode() {
        return prefs().getString(CUSTOM_REGION_CODE, "");
    }

    public static String getSelectedRegion() {
        return prefs().getString(CUSTOM_REGION_CODE, "");
    }

    public static void setCustomRegionCode(String value) {
        prefs().edit().putString(CUSTOM_REGION_CODE, value).commit();
    }

    public static void setSelectedRegion(String value) {
        prefs().edit().putString(CUSTOM_REGION_CODE, value).commit();
    }

    public static String getCustomIspCode() {
        return prefs().getString(CUSTOM_ISP_CODE, "");
    }

    public static String getSelectedIsp() {
        return prefs().getString(CUSTOM_ISP_CODE, "");
    }

    public static void setCustomIspCode(String value) {
        prefs().edit().putString(CUSTOM_ISP_CODE, value).commit();
    }

    public static void setSelectedIsp(String value) {
        prefs().edit().putString(CUSTOM_ISP_CODE, value).commit();
    }

    public static int getUserStatus() {
        return prefs().getInt(USER_STATUS, 0);
    }

    public static int getUserType() {
        return prefs().getInt(USER_STATUS, 0);
    }

    public static void setUserStatus(int value) {
        prefs().edit().putInt(USER_STATUS, value).commit();
    }

    public static String getUserInfo() {
        return prefs().getString(USER_INFO, "");
    }

    public static void setUserInfo(String value) {
        prefs().edit().putString(USER_INFO, value).commit();
    }

    public static int getAppIconDisplay() {
        return prefs().getInt(APP_ICON_DISPLAY, 0);
    }

    public static void setAppIconDisplay(int value) {
        prefs().edit().putInt(APP_ICON_DISPLAY, value).commit();
    }

    public static int getOrderCenterAppIconDisplay() {
        return prefs().getInt(ORDER_CENTER_APP_ICON_DISPLAY, 0);
    }

    public static void setOrderCenterAppIconDisplay(int value) {
        prefs().edit().putInt(ORDER_CENTER_APP_ICON_DISPLAY, value).commit();
    }

    public static int getActiveStatus() {
        return prefs().getInt(ACTIVE_STATUS, 0);
    }

    public static void setActiveStatus(int value) {
        prefs().edit().putInt(ACTIVE_STATUS, value).commit();
    }

    public static int getLimitTrafficDisplay() {
        return prefs().getInt(LIMIT_TRAFFIC_DISPLAY, 0);
    }

    public static void setLimitTrafficDisplay(int value) {
        prefs().edit().putInt(LIMIT_TRAFFIC_DISPLAY, value).commit();
    }

    public static int getLimitTrafficFlow() {
        return prefs().getInt(LIMIT_TRAFFIC_FLOW, 0);
    }

    public static void setLimitTrafficFlow(int value) {
        prefs().edit().putInt(LIMIT_TRAFFIC_FLOW, value).commit();
    }

    public static int getSubscribeUpgradeState() {
        return prefs().getInt(SUBSCRIBE_UPGRADE_STATE, 0);
    }

    public static void setSubscribeUpgradeState(int value) {
        prefs().edit().putInt(SUBSCRIBE_UPGRADE_STATE, value).commit();
    }

    public static String getOrderedPackageName() {
        return prefs().getString(ORDERED_PACKAGE_NAME, "");
    }

    public static String getPackageInUseName() {
        return prefs().getString(ORDERED_PACKAGE_NAME, "");
    }

    public static void setOrderedPackageName(String value) {
        prefs().edit().putString(ORDERED_PACKAGE_NAME, value).commit();
    }

    public static String getOrderedText() {
        return prefs().getString(ORDERED_TEXT, "");
    }

    public static void setOrderedText(String value) {
        prefs().edit().putString(ORDERED_TEXT, value).commit();
    }

    public static String getUnorderedText() {
        return prefs().getString(UNORDERED_TEXT, "");
    }

    public static void setUnorderedText(String value) {
        prefs().edit().putString(UNORDERED_TEXT, value).commit();
    }

    public static String getUserAvatarUrl() {
        return prefs().getString(USER_AVATAR_URL, "");
    }

    public static void setUserAvatarUrl(String value) {
        prefs().edit().putString(USER_AVATAR_URL, value).commit();
    }

    public static void setCarrierLogo(String value) {
        prefs().edit().putString(CARRIER_LOGO, value).commit();
    }

    public static void setUpdateInterval(int value) {
        prefs().edit().putInt(UPDATE_INTERVAL, value).commit();
    }

    public static void setAppLists(String value) {
        prefs().edit().putString(APP_LISTS, value).commit();
    }

    public static String getAvailableRegions() {
        return prefs().getString(AVAILABLE_REGIONS, "");
    }

    public static void setAvailableRegions(String value) {
        prefs().edit().putString(AVAILABLE_REGIONS, value).commit();
    }

    public static String getUnsubscribeReason() {
        return prefs().getString(UNSUBSCRIBE_REASON, "");
    }

    public static void setUnsubscribeReason(String value) {
        prefs().edit().putString(UNSUBSCRIBE_REASON, value).commit();
    }

    public static boolean isNeedRefresh() {
        return prefs().getBoolean(NEED_REFRESH, false);
    }

    public static void setNeedRefresh(boolean value) {
        prefs().edit().putBoolean(NEED_REFRESH, value).commit();
    }

    public static boolean isUnsubscribeImmediately() {
        return prefs().getBoolean(UNSUBSCRIBE_IMMEDIATELY, false);
    }

    public static void setUnsubscribeImmediately(boolean value) {
        prefs().edit().putBoolean(UNSUBSCRIBE_IMMEDIATELY, value).commit();
    }

    public static boolean isGuideViewFlag() {
        return prefs().getBoolean(GUIDE_VIEW_FLAG, false);
    }

    public static void setGuideViewFlag(boolean value) {
        prefs().edit().putBoolean(GUIDE_VIEW_FLAG, value).commit();
    }

    public static int getHomePageFlag() {
        return prefs().getInt(HOME_PAGE_FLAG, 0);
    }

    public static int getScheduleFlag() {
        return prefs().getInt(SCHEDULE_FLAG, 0);
    }

    public static int getAppPageFlag() {
        return prefs().getInt(APP_PAGE_FLAG, 0);
    }

    public static String getExtraValue() {
        return prefs().getString(EXTRA_VALUE, "");
    }

    public static int getHasDownload() {
        return prefs().getInt(HAS_DOWNLOAD, 0);
    }

    public static void setHasDownload(int value) {
        prefs().edit().putInt(HAS_DOWNLOAD, value).commit();
    }

    public static String getHotupdateMd5() {
        return prefs().getString(HOTUPDATE_MD5, "");
    }

    public static void setHotupdateMd5(String value) {
        prefs().edit().putString(HOTUPDATE_MD5, value).commit();
    }

    public static String getHotupdateFilename() {
        return prefs().getString(HOTUPDATE_FILENAME, "");
    }

    public static void setHotupdateFilename(String value) {
        prefs().edit().putString(HOTUPDATE_FILENAME, value).commit();
    }

    public static void setHotupdateFirstLoad(boolean value) {
        prefs().edit().putBoolean(HOTUPDATE_FIRST_LOAD, value).commit();
    }

    private static SharedPreferences prefs() {
        return BrowserApp.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String getEncrypted(String key) {
        String value = prefs().getString(key, "");
        try {
            return value.length() == 0 ? value : CipherUtil.decrypt(value);
        } catch (Exception e) {
            return "";
        }
    }

    private static void putEncrypted(String key, String value) {
        try {
            prefs().edit().putString(key, value == null || value.length() == 0 ? "" : CipherUtil.encrypt(value)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
