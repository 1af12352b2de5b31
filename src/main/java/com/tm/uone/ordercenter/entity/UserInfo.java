/*
 * Holds one user's order-center profile and classifies integer user statuses (the UserType
 * constants) into groups. The instance fields are filled by setters and read back by
 * saveUserInfoToPref, which copies them into OrderCenterPrefs. Most static helpers (isOrdered(),
 * isInBussinessUnOrder, isLogin, isTrafficDiaplay, the no-argument getUserOrderStatus) read the
 * status or phone number stored in prefs, so they reflect the last saveUserInfoToPref or
 * clearLocalPhone call. The overloads that take an int classify a status without touching prefs.
 * clearLocalPhone resets the stored status to 0 or 1 and blanks the stored phone and package
 * details.
 */
package com.tm.uone.ordercenter.entity;

import android.text.TextUtils;

import com.tm.uone.BrowserApp;
import com.tm.uone.homepage.HomePageFlags;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;

import java.util.List;

public class UserInfo{

    //活动状态
    private int activityStatus;
    //是否需要重新绑定
    private int needToReBind;
    //用户头像
    private String headImgUrl;
    //用户手机号
    private String phoneNum;
    //用户状态，取值见 UserType
    private int userStatus;
    //更新的时间间隔
    private int updateInteval;
    //地区CODE
    private String regionCode;
    //运营商CODE
    private String ispCode;
    //号码清除模式
    private int clearLocalPhone;
    private String token;
    //已订购用户 按钮文字
    private String orderBusinessEntryText;
    //未订购用户 按钮文字
    private String unOrderBusinessEntryText;

    // 订购关系列表
    private List<OrderPackage> packages;

    // 运营商logo
    private String carrierLogoUrl;

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getUpdateInteval() {
        return updateInteval;
    }

    public void setUpdateInteval(int updateInteval) {
        this.updateInteval = updateInteval;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getIspCode() {
        return ispCode;
    }

    public void setIspCode(String ispCode) {
        this.ispCode = ispCode;
    }

    public List<OrderPackage> getPackages() {
        return packages;
    }

    public void setPackages(List<OrderPackage> packages) {
        this.packages = packages;
    }

    public String getCarrierLogoUrl() {
        return carrierLogoUrl;
    }

    public void setCarrierLogoUrl(String carrierLogoUrl) {
        this.carrierLogoUrl = carrierLogoUrl;
    }

    /**
     * Groups a status into the four-value enum. Unlisted values keep the initial NOBUSSINESS, so
     * USER_OTHER_UNKNOWN_TYPE (7) maps to NOBUSSINESS. Example: 4 (unordering) maps to ORDERED, as
     * do 2 and 6.
     */
    public static UserOrderStatus getUserOrderStatus(int status) {
        UserOrderStatus retStatus = UserOrderStatus.NOBUSSINESS;
        switch (status) {
            case UserType.USER_ORDERED:
            case UserType.USER_UNORDERING:
            case UserType.USER_TRAFFIC_RUNOUT:
                retStatus = UserOrderStatus.ORDERED;
                break;
            case UserType.USER_UNKNOWN_USER:
                retStatus = UserOrderStatus.UNKNOWUSER;
                break;
            case UserType.USER_IN_NO_BUSINESS_AREA:
                retStatus = UserOrderStatus.NOBUSSINESS;
                break;
            case UserType.USER_UNORDERED:
            case UserType.USER_PACKAGE_EXPIRED:
                retStatus = UserOrderStatus.UNORDER;
                break;
            default:


        }
        return retStatus;
    }


    /**
     * Same grouping idea as the overload above, but it reads the stored status and returns a
     * display label per status. Any value outside 0..6 keeps the initial unknown-status label.
     */
    public static String getUserOrderStatus() {
        String status = "未知状态";
        switch (OrderCenterPrefs.getUserStatus()) {
            case UserType.USER_ORDERED:
                status = "订购用户";
                break;
            case UserType.USER_UNKNOWN_USER:
                status = "订购地区无法识别用户";
                break;
            case UserType.USER_IN_NO_BUSINESS_AREA:
                status = "未订购地区";
                break;
            case UserType.USER_UNORDERED:
                status = "未订购用户";
                break;
            case UserType.USER_UNORDERING:
                status = "退订状态中";
                break;
            case UserType.USER_PACKAGE_EXPIRED:
                status = "套餐到期";
                break;
            case UserType.USER_TRAFFIC_RUNOUT:
                status = "流量用完";
                break;
            default:

        }
        return status;
    }

    /**
     * True only for stored statuses 2, 4 and 6, the same set that getUserOrderStatus(int) maps to
     * ORDERED.
     */
    public static boolean isOrdered() {
        boolean isOrderedUser = false;
        switch (OrderCenterPrefs.getUserStatus()) {
            case UserType.USER_ORDERED:
            case UserType.USER_UNORDERING:
            case UserType.USER_TRAFFIC_RUNOUT:
                isOrderedUser = true;
                break;
        }
        return isOrderedUser;
    }

    public static boolean isOrdered(int status) {
        boolean isOrderedUser = false;
        switch (status) {
            case UserType.USER_ORDERED:
            case UserType.USER_UNORDERING:
            case UserType.USER_TRAFFIC_RUNOUT:
                isOrderedUser = true;
                break;
        }
        return isOrderedUser;
    }

    /**
     * Narrower than isOrdered(int): an unsubscribing user (4) counts as ordered there but not
     * here, so only 2 and 6 return true.
     */
    public static boolean isVerifyOrderedSucc(int status) {
        boolean isOrderedUser = false;
        switch (status) {
            case UserType.USER_ORDERED:
            case UserType.USER_TRAFFIC_RUNOUT:
                isOrderedUser = true;
                break;
        }
        return isOrderedUser;
    }

    /**
     * True for stored statuses 1, 3 and 5; status 0 (outside the business area) and the ordered
     * group return false.
     */
    public static boolean isInBussinessUnOrder() {
        boolean isUnOrderedUser = false;
        switch (OrderCenterPrefs.getUserStatus()) {
            case UserType.USER_UNKNOWN_USER:
            case UserType.USER_UNORDERED:
            case UserType.USER_PACKAGE_EXPIRED:
                isUnOrderedUser = true;
                break;
        }
        return isUnOrderedUser;
    }

    /**
     * Login is judged only by a non-empty stored phone number. clearLocalPhone blanks the raw
     * number, but whether getPhoneNum reads that same value is not visible here.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(OrderCenterPrefs.getPhoneNum());
    }

    /**
     * 是否显示流量
     */
    public static boolean isTrafficDiaplay() {
        // Both conditions come from prefs. saveUserInfoToPref writes the display flag from the
        // first package's surplus-traffic setting, and clearLocalPhone resets it to 0.
        return isOrdered() && (OrderCenterPrefs.getLimitTrafficDisplay() == 1);
    }

    /**
     * 新旧状态对流量引导的需求是否不同
     */
    public static boolean shouldReAuthentic(int oldStatus, int newStatus) {
        // Example: old 2 (guide) and new 6 (no guide) gives true; old 3 and new 5 (neither needs
        // guide) gives false.
        boolean oldStatus1 = isTrafficNeedGuide(oldStatus);
        boolean newStatus1 = isTrafficNeedGuide(newStatus);
        return oldStatus1 != newStatus1;
    }

    /**
     * Only ordered (2) and unordering (4) need the guide; traffic run-out (6) does not, which
     * separates this set from isOrdered.
     */
    private static boolean isTrafficNeedGuide(int status) {
        boolean result = false;
        switch (status) {
            case UserType.USER_ORDERED:
            case UserType.USER_UNORDERING:
                result = true;
                break;
        }
        return result;
    }

    public enum UserOrderStatus {
        NOBUSSINESS, UNKNOWUSER, ORDERED, UNORDER;
    }

    /**
     * These ints are the values stored through OrderCenterPrefs.setUserStatus.
     * USER_KNOWN_TYPE_LAST equals the highest listed status (6), and 7 has no case in any switch
     * here, so it always takes the default branch.
     */
    public static class UserType {
        // 用户在未订购地区
        public final static int USER_IN_NO_BUSINESS_AREA = 0;

        // 用户在开展业务地区，但是本地库和平台接口都找不到用户手机号
        public final static int USER_UNKNOWN_USER = 1;

        // 用户已订购
        public final static int USER_ORDERED = 2;

        // 用户未订购
        public final static int USER_UNORDERED = 3;

        // 用户退订中
        public final static int USER_UNORDERING = 4;

        // 用户套餐到期（限时套餐）
        public final static int USER_PACKAGE_EXPIRED = 5;

        // 用户流量用完（限流量套餐）
        public final static int USER_TRAFFIC_RUNOUT = 6;

        // 已知类型的最大值
        public final static int USER_KNOWN_TYPE_LAST = 6;

        //最大枚举，位置值， 未识别类型
        public final static int USER_OTHER_UNKNOWN_TYPE = 7;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public int getNeedToReBind() {
        return needToReBind;
    }

    public void setNeedToReBind(int needToReBind) {
        this.needToReBind = needToReBind;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public int getClearLocalPhone() {
        return clearLocalPhone;
    }

    public void setClearLocalPhone(int clearLocalPhone) {
        this.clearLocalPhone = clearLocalPhone;
    }


    public String getOrderBusinessEntryText() {
        return orderBusinessEntryText;
    }

    public void setOrderBusinessEntryText(String orderBusinessEntryText) {
        this.orderBusinessEntryText = orderBusinessEntryText;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUnOrderBusinessEntryText() {
        return unOrderBusinessEntryText;
    }

    public void setUnOrderBusinessEntryText(String unOrderBusinessEntryText) {
        this.unOrderBusinessEntryText = unOrderBusinessEntryText;
    }

    /**
     * 保存用户信息到本地
     */
    public static void saveUserInfoToPref(UserInfo userInfo) {
        // A null argument leaves all prefs and flags unchanged.
        if (userInfo != null) {
            OrderCenterPrefs.setIspCode(userInfo.getIspCode());
            OrderCenterPrefs.setRegionCode(userInfo.getRegionCode());
            OrderCenterPrefs.setUpdateInterval(userInfo.getUpdateInteval());
            OrderCenterPrefs.setUserStatus(userInfo.getUserStatus());
            OrderCenterPrefs.setActiveStatus(userInfo.getActivityStatus());
            OrderCenterPrefs.setOrderedText(userInfo.getOrderBusinessEntryText());
            OrderCenterPrefs.setUnorderedText(userInfo.getUnOrderBusinessEntryText());
            // HomePageFlags is adjusted only through toggles, each called only when the current
            // bit disagrees with the wanted state. With activity status 1, bit 4 is driven to
            // match "bit 3 not clear". With any other activity status, bit 4 is driven unset and
            // bit 3 driven clear.
            if (userInfo.getActivityStatus() == 1) {
                if (HomePageFlags.isBit3Clear()) {
                    if (HomePageFlags.isBit4Set()) {
                        HomePageFlags.toggleBit4();
                    }
                } else {
                    if (!HomePageFlags.isBit4Set()) {
                        HomePageFlags.toggleBit4();
                    }
                }
            } else {
                if (HomePageFlags.isBit4Set()) {
                    HomePageFlags.toggleBit4();
                }
                if (!HomePageFlags.isBit3Clear()) {
                    HomePageFlags.toggleBit3();
                }
            }
            OrderCenterPrefs.setRawPhoneNum(userInfo.getPhoneNum());
            OrderCenterPrefs.setCarrierLogo(userInfo.getCarrierLogoUrl());
            OrderCenterPrefs.setUserAvatarUrl(userInfo.getHeadImgUrl());
            List<OrderPackage> packages = userInfo.getPackages();
            // An empty or null list writes nothing, so package name, display flag, upgrade state
            // and limit flag keep whatever was stored before.
            if (packages != null && packages.size() > 0) {
                //目前只取一个订购关系
                OrderCenterPrefs.setOrderedPackageName(packages.get(0).getPackageName());
                OrderCenterPrefs.setLimitTrafficDisplay(packages.get(0).getSurplusTrafficShow());
                OrderCenterPrefs.setSubscribeUpgradeState(packages.get(0).getSubscribeUpgradeState());
                //多个订购关系 只要其中一个是不限量 就认为是不限量
                int limitFlow = 0;
                // A single package copies its value as is. With several packages, the first one
                // equal to 1 wins. Example: flags [0, 1, 0] store 1, and [0, 0] store 0.
                if (packages.size() == 1) {
                    limitFlow = packages.get(0).getIsNoLimitFlow();
                } else {
                    for (OrderPackage aPackage : packages) {
                        if (aPackage.getIsNoLimitFlow() == 1) {
                            limitFlow = 1;
                            break;
                        }
                    }
                }
                OrderCenterPrefs.setLimitTrafficFlow(limitFlow);
            }
            // Only a non-empty avatar URL sets the network-ready flag; nothing here sets it back
            // to false.
            if (!TextUtils.isEmpty(userInfo.getHeadImgUrl())) {
                BrowserApp.setNetworkReady(true);
            }
        }
    }

    /**
     * 清除本地订购关系信息
     *
     * @param unknownUser 0 时状态设为未订购地区，
     *                    其他值时设为无法识别用户
     */
    public static void clearLocalPhone(int unknownUser) {
        // Example: clearLocalPhone(2) or any non-zero value stores USER_UNKNOWN_USER (1); only 0
        // stores USER_IN_NO_BUSINESS_AREA.
        if (unknownUser == 0) {
            OrderCenterPrefs.setUserStatus(UserType.USER_IN_NO_BUSINESS_AREA);
        } else {
            OrderCenterPrefs.setUserStatus(UserType.USER_UNKNOWN_USER);
        }
        // Region code, ISP code, update interval, activity status and carrier logo are not reset
        // here. They keep the values from the last saveUserInfoToPref.
        OrderCenterPrefs.setUserInfo("");
        OrderCenterPrefs.setRawPhoneNum("");
        OrderCenterPrefs.setUserAvatarUrl("");
        OrderCenterPrefs.setOrderedPackageName("");
        OrderCenterPrefs.setLimitTrafficDisplay(0);
        OrderCenterPrefs.setSubscribeUpgradeState(0);
        OrderCenterPrefs.setLimitTrafficFlow(0);
    }
}
