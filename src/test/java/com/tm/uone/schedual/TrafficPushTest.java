package com.tm.uone.schedual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tm.uone.config.AppPreferences;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.TrafficInquiry;
import com.tm.uone.testing.TestServer;
import com.tm.uone.usercenter.TrafficHelpActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServer;

/** The weekly traffic notification: AlarmScheduler, AlarmReceiver and TrafficPushNotifier. */
@RunWith(RobolectricTestRunner.class)
public class TrafficPushTest {
    private static final String LAST_PUSH = "uone_traffic_last_push_time";
    private StubServer server;
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        AlarmScheduler.getInstance().cancelAlarm(); // a scheduler of this test's application
        TrafficInquiry.lastRequestTime = 0;
        // 13800000000 of the stand-in server: ordered, 1 G of 3 G used
        OrderCenterPrefs.setRawPhoneNum("13800000000");
        OrderCenterPrefs.setUserStatus(2);
        OrderCenterPrefs.setLimitTrafficFlow(0);
        OrderCenterPrefs.setUserInfo("{\"packages\":[{\"packageName\":\"沃浏览器定向流量包\"}]}");
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void weeklyAlarmPostsTheTrafficNotificationThatOpensTheTrafficScreen() throws Exception {
        AlarmScheduler.getInstance().scheduleIfNeeded();
        long scheduledAt = AppPreferences.getLong(LAST_PUSH, app, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(scheduledAt + AlarmScheduler.INTERVAL_WEEK_MS, alarm.triggerAtTime);
        assertEquals(AlarmScheduler.INTERVAL_WEEK_MS, alarm.interval);

        alarms.fireAlarm(alarm);
        Notification notification = notification();
        String text = notification.tickerText.toString();
        assertTrue(text, text.contains("您订购的沃浏览器定向流量包已使用") && text.contains("，剩余"));
        assertTrue(AppPreferences.getLong(LAST_PUSH, app, 0) >= scheduledAt);
        assertEquals(1, server.received("/uone/is/config/statusQuery").size());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TrafficHelpActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("push", open.getStringExtra("fromType"));
    }

    @Test
    public void aWeekWithoutNotificationPushesAtStartThenWaitsAWeek() throws Exception {
        long eightDaysAgo = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
        AppPreferences.putLong(LAST_PUSH, eightDaysAgo, app);
        AlarmScheduler.getInstance().scheduleIfNeeded();
        notification();
        assertTrue(AppPreferences.getLong(LAST_PUSH, app, 0) > eightDaysAgo);

        AlarmScheduler.getInstance().scheduleIfNeeded();
        assertEquals(1, server.received("/pms/is/app/trafficInquiry").size());
        AlarmScheduler.getInstance().cancelAlarm();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    private Notification notification() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestServer.waitFor(() -> shadowOf(manager).getNotification(1) != null);
        return shadowOf(manager).getNotification(1);
    }
}
