package com.tm.sdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.f.a.a.b.flow.FlowApiTest;
import com.f.a.a.b.flow.SdkConfig;
import com.tm.uone.BrowserApp;
import com.tm.uone.testing.TestServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ProxyStartTest.App.class)
public class ProxyStartTest {
    static StubServer server;
    static final BlockingQueue<Boolean> ready = new LinkedBlockingQueue<Boolean>();

    /** The app as it starts, pointed at the stand-in server first, with a ProxyStateListener registered. */
    public static class App extends BrowserApp {
        @Override
        public void onCreate() {
            try {
                server = FlowApiTest.startFlowServer(this);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            Proxy.setTMEventListener(null);
            Proxy.onClientInfoChanged(-1);
            BrowserApp.setListener(() -> ready.add(true));
            super.onCreate();
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        SdkConfig.setHost(TestServer.NO_SERVER);
    }

    @Test
    public void appStartGetsTheNumberAndTellsTheProxyStateListener() throws Exception {
        assertTrue(ready.poll(10, TimeUnit.SECONDS));
        assertEquals("18600001111", new JSONObject(Proxy.getClientInfo("uone", null)).getString("sdkPhoneNumber"));
    }
}
