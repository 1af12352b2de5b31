package com.tm.uone.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManagerGlobal;

import com.f.a.a.b.flow.SdkConfig;
import com.tm.uone.config.ServerConfig;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the stand-in server and points the app's hosts (ServerConfig's pms, uone and heartbeat
 * hosts, the flow SDK's host) at it; stop points them where no server listens and closes the test's
 * windows, so that work the test left running (a countdown, a late answer) calls no fixed host the
 * code names and lays out no screen while the next test starts. waitFor
 * lets background requests finish and runs what they post to the main thread.
 */
public final class TestServer {
    private TestServer() {
    }

    /** Where the hosts point while no stand-in server runs: this machine, where no server listens. */
    public static final String NO_SERVER = "127.0.0.1:1";

    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        pointAt(server.host());
        return server;
    }

    public static void stop(StubServer server) {
        server.stop();
        pointAt(NO_SERVER);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }

    /** Points the app's hosts and the flow SDK's host at host:port. */
    public static void pointAt(String host) {
        ServerConfig.setPmsHost(host);
        ServerConfig.setUoneHost(host);
        ServerConfig.setHeartbeatHost(host);
        SdkConfig.setHost(host);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
