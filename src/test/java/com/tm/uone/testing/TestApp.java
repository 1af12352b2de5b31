package com.tm.uone.testing;

import com.f.a.a.b.flow.SdkConfig;
import com.tm.uone.BrowserApp;

/**
 * The app as the tests start it (robolectric.properties): until a test has started the stand-in
 * server, the app's and the flow SDK's hosts point at this machine, where no server listens, so the
 * SDK's start-up requests call no fixed host the code names.
 */
public class TestApp extends BrowserApp {
    @Override
    public void onCreate() {
        if (SdkConfig.host == null) {
            TestServer.pointAt(TestServer.NO_SERVER);
        }
        super.onCreate();
    }
}
