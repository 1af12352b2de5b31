package com.tm.uone.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.tm.uone.FaqActivity;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The heartbeat: one beat when the app comes to the front, one when it leaves, and the timer's beats. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        BaseActivity.isActive = false;
        BaseActivity.mUrl = "http://news.example/";
    }

    @After
    public void tearDown() {
        HeartbeatTimer.stopTimer();
        TestServer.stop(server);
    }

    @Test
    public void frontBackAndTimerBeatsReachTheServer() throws Exception {
        AppPreferences.setHeartbeatFlag(1);
        ActivityController<FaqActivity> screen = Robolectric.buildActivity(FaqActivity.class).setup();
        TestServer.waitFor(() -> beats().equals("1"));
        assertEquals("http://news.example/", server.received("/localhost/hearthit.html").get(0).headers.get("url"));

        // the app leaves the foreground
        ActivityManager manager = (ActivityManager) screen.get().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        screen.pause().stop();
        TestServer.waitFor(() -> beats().equals("12"));

        HeartbeatTimer.startTimer(100);
        TestServer.waitFor(() -> beats().startsWith("1200"));
        HeartbeatTimer.stopTimer();

        // with the heartbeat switched off by the configuration, coming back sends no beat, only the
        // browser checks of a return from the background
        AppPreferences.setHeartbeatFlag(0);
        int sent = server.received("/localhost/hearthit.html").size();
        screen.start().resume();
        TestServer.waitFor(() -> !server.received("/uone/is/update/hotUpdate").isEmpty());
        assertEquals(sent, server.received("/localhost/hearthit.html").size());
    }

    /** The types of the beats received so far, in order. */
    private String beats() {
        StringBuilder types = new StringBuilder();
        List<StubServer.Request> received = server.received("/localhost/hearthit.html");
        for (StubServer.Request beat : received) {
            types.append(beat.headers.get("type"));
        }
        return types.toString();
    }
}
