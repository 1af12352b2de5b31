package com.tm.uone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.tm.uone.config.AppPreferences;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void versionsCompareByNameAndByCodeWhenTheNamesDoNotDecide() {
        assertTrue(AppUtils.compareVersionsWithFallback("2.3.10", 1, "2.3.9", 99) > 0);
        assertTrue(AppUtils.compareVersionsWithFallback("2.3", 56, "2.3.0", 57) < 0);
        assertTrue(AppUtils.compareVersionsWithFallback("beta", 58, "2.3.3", 57) > 0);
        assertEquals(0, AppUtils.compareVersionsWithFallback("2.3.3", 57, "2.3.3", 57));
    }

    @Test
    public void requestsTimeOutAfterThirtySeconds() {
        HttpParams params = HttpUtils.createHttpClient().getParams();
        assertEquals(30000, HttpConnectionParams.getConnectionTimeout(params));
        assertEquals(30000, HttpConnectionParams.getSoTimeout(params));
    }

    @Test
    public void thePhoneNumberIsOneValueUnderItsNamesAndKeptEncrypted() {
        OrderCenterPrefs.setPhoneNumEncoded("13900000000");
        assertEquals("13900000000", OrderCenterPrefs.getPhoneNum());
        assertEquals("13900000000", OrderCenterPrefs.getRawPhoneNum());
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences(OrderCenterPrefs.PREFERENCES_NAME, 0)
                .getString("phone_num", "");
        assertTrue(stored.length() > 0 && !stored.contains("139"));
        OrderCenterPrefs.setRawPhoneNum("");
        assertEquals("", OrderCenterPrefs.getPhoneNum());
    }

    @Test
    public void nightModeShadesAScreenOnlyWhenItIsOn() {
        FrameLayout screen = new FrameLayout(RuntimeEnvironment.getApplication());
        AppPreferences.setNightModeEnabled(false);
        NightModeUtils.addNightModeView(screen.getContext(), screen);
        assertEquals(0, screen.getChildCount());
        AppPreferences.setNightModeEnabled(true);
        NightModeUtils.addNightModeView(screen.getContext(), screen, 1);
        assertEquals(1, screen.getChildCount());
    }
}
