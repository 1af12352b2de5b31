package com.tm.uone.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tm.uone.AppTaskLauncher;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The configuration asked for at the start lands where the player and the downloads read it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigCheckTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void configAnswerSetsThePlayerHijackAndTheApkDownloads() throws Exception {
        AppTaskLauncher.startHeartbeatTask();
        TestServer.waitFor(() -> AppPreferences.getVideoHijackUrl().length() > 0);
        assertEquals(server.host(), AppPreferences.getVideoHijackUrl());
        assertEquals("video.example.com", AppPreferences.getVideoPlayerConfig().getVideoPlayDomain());
        assertFalse(AppPreferences.getBoolean(AppPreferences.DOWNLOAD_LIST_IS_OPEN, null, true));

        server.route("/uone/is/config/configCheck", r -> StubServer.Response.json(
                "{\"returnCode\":1,\"content\":{\"downloadWhiteListConfig\":{\"isOpen\":1}}}"));
        AppTaskLauncher.startHeartbeatTask();
        TestServer.waitFor(() -> AppPreferences.getBoolean(AppPreferences.DOWNLOAD_LIST_IS_OPEN, null, false));
        assertTrue(server.received("/uone/is/config/configCheck").size() == 2);
    }
}
