package com.tm.uone.log;

import static org.junit.Assert.assertTrue;

import com.tm.uone.AppTaskLauncher;
import com.tm.uone.UrlTracker;
import com.tm.uone.usercenter.NetTrafficMonitor;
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
import java.io.IOException;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import stubserver.StubServer;

/** The app's logs: usage and traffic lines written by the log worker, and the URL tracker's leak log with its upload. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {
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
        new File(LogManager.leakLogPath).getParentFile().mkdirs();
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

    @Test
    public void usageAndTrafficLinesAreWrittenToTheirLogs() throws Exception {
        new File(LogManager.trafficLogPath).getParentFile().mkdirs();
        AppTaskLauncher.startRecordTask();
        Thread.sleep(300);
        NetTrafficMonitor.getInstance().recordTraffic("WIFI", "");
        TestServer.waitFor(() -> read(LogManager.trafficLogPath).endsWith(" WIFI -\n"));
        assertTrue(read(LogManager.trafficLogPath).contains("uone "));

        // usage lines are written in batches of two
        LogManager.getInstance().recordStatistic("新闻", "news", "http://news.example/", 1, 0);
        LogManager.getInstance().recordStatistic("视频", "video", "http://video.example/", 1, 0);
        TestServer.waitFor(() -> read(LogManager.statisticLogPath).contains("新闻 news http://news.example/ "));
    }

    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
