package com.tm.uone.ordercenter.util;

import android.content.Context;
import android.text.TextUtils;

import com.tm.sdk.proxy.Proxy;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.JsonUtils;

/**
 * The signed-in user: the phone number they signed in with and the token the server gave them.
 */
public class UserSession {

    /**
     * Hands the stored user's token back to the proxy after a restart, as sign-in does.
     */
    public static void init(Context context) {
        String token = getUserToken();
        if (!TextUtils.isEmpty(token)) {
            Proxy.setUserToken(token);
        }
    }

    private static final UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }

    /** The phone number the user signed in with; empty when nobody is signed in. */
    public static String getLoginAccount() {
        return OrderCenterPrefs.getPhoneNum();
    }

    public static void saveUserStatus(int status) {
        OrderCenterPrefs.setUserStatus(status);
    }

    public static String getUserToken() {
        UserInfo info = JsonUtils.parseObject(OrderCenterPrefs.getUserInfo(), UserInfo.class);
        return info == null ? null : info.getToken();
    }
}
