package com.tm.uone.popwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tm.uone.MainActivity;
import com.tm.uone.ordercenter.OrderScreens;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.setting.AboutUoneActivity;
import com.tm.uone.usercenter.TrafficHelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The app's links (UrlRouter.handleUrl) opened from a screen other than the browser. */
@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {

    @Test
    public void linksOpenPagesInTheBrowserAndTheAppsScreens() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity started = shadowOf(host);

        UrlRouter.handleUrl(host, "http://news.example/a");
        Intent page = started.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://news.example/a", page.getStringExtra("url"));

        UrlRouter.handleUrl(host, UrlRouter.JUMP_ABOUT);
        assertEquals(AboutUoneActivity.class.getName(), started.getNextStartedActivity().getComponent().getClassName());

        // the remaining traffic is for ordered users only; without its display the screen gets a close button
        UrlRouter.handleUrl(host, UrlRouter.JUMP_TRAFFIC_REMAINING);
        assertNull(started.getNextStartedActivity());
        PopupChainTest.orderedUser();
        OrderCenterPrefs.setLimitTrafficDisplay(0);
        UrlRouter.handleUrl(host, UrlRouter.JUMP_TRAFFIC_REMAINING);
        Intent traffic = started.getNextStartedActivity();
        assertEquals(TrafficHelpActivity.class.getName(), traffic.getComponent().getClassName());
        assertTrue(traffic.getBooleanExtra("closebtn", false));

        UrlRouter.handleUrl(host, UrlRouter.JUMP_LOGIN);
        assertEquals("您当前已登录！", OrderScreens.toast());
        assertNull(started.getNextStartedActivity());

        // any other uone:// link is an action of the app's own
        UrlRouter.handleUrl(host, "uone://com.tm.uone.action.OPEN");
        Intent action = started.getNextStartedActivity();
        assertEquals("com.tm.uone.action.OPEN", action.getAction());
        assertEquals(host.getPackageName(), action.getPackage());
    }
}
