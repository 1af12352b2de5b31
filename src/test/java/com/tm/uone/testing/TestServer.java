package com.tm.uone.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManagerGlobal;

import com.tm.uone.config.ServerConfig;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the stand-in server and points the app's hosts (ServerConfig's pms, uone and heartbeat
 * hosts) at it; stop puts the fixed hosts back and closes the test's windows, so that work the test
 * left running (a countdown, a late answer) lays out no screen while the next test starts. waitFor
 * lets background requests finish and runs what they post to the main thread.
 */
public final class TestServer {
    private TestServer() {
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        ServerConfig.setPmsHost(server.host());
        ServerConfig.setUoneHost(server.host());
        ServerConfig.setHeartbeatHost(server.host());
        return server;
    }

    public static void stop(StubServer server) {
        server.stop();
        ServerConfig.setPmsHost(ServerConfig.PMS_HOST);
        ServerConfig.setUoneHost(ServerConfig.UONE_HOST);
        ServerConfig.setHeartbeatHost(null);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
