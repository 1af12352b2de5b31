package com.tm.uone;

import static org.junit.Assert.assertTrue;

import com.tm.uone.log.LogManager;
import com.tm.uone.scheduler.TickListener;
import com.tm.uone.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import stubserver.StubServer;

/** The URL tracker: a link left unvisited for five flushes goes to the leak log, and a log past 1 MiB is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class UrlTrackerTest {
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
    public void aLinkUnvisitedForFiveFlushesIsLoggedAndABigLogUploaded() throws Exception {
        byte[] earlier = new byte[1100 * 1024];
        Arrays.fill(earlier, (byte) 'x');
        for (int i = 63; i < earlier.length; i += 64) {
            earlier[i] = '\n';
        }
        try (FileOutputStream out = new FileOutputStream(LogManager.leakLogPath)) {
            out.write(earlier);
        }
        UrlTracker tracker = UrlTracker.getInstance();
        tracker.recordUrl("http://news.example/a#top");
        Field callback = UrlTracker.class.getDeclaredField("flushCallback");
        callback.setAccessible(true);
        TickListener flush = (TickListener) callback.get(tracker);
        for (int i = 0; i < 4; i++) {
            flush.onTick(null);
        }
        Thread.sleep(300);
        assertTrue(server.received("/uone/is/log/leakLog").isEmpty());

        flush.onTick(null);
        TestServer.waitFor(() -> !new File(LogManager.leakLogPath).exists());
        byte[] body = server.received("/uone/is/log/leakLog").get(0).body;
        byte[] uploaded = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        assertTrue(Arrays.equals(earlier, uploaded));
    }
}
