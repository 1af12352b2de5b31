package com.tm.sdk.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.f.a.a.b.flow.FlowApiTest;
import com.f.a.a.b.flow.SdkConfig;
import com.f.a.a.b.http.HttpConnector;
import com.flow.sdk.client.core.util.StreamUtil;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.proxy.ProxyConfig;
import com.tm.uone.testing.TestServer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstrumentationTest {
    @Test
    public void connectionsAndPageLoadsReachTheirTargetAndAreRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = FlowApiTest.startFlowServer(app);
        try {
            Proxy.start(app, "uone");
            InputStream answer = new HttpConnector().post(server.url() + "/logserver/flow/open", "{}", null, null, 0);
            assertTrue(StreamUtil.readString(answer).contains("0000"));
            assertEquals(1, server.received("/logserver/flow/open").size());
            HttpResponse response = HttpInstrumentation.execute(new DefaultHttpClient(),
                    new HttpPost(server.url() + "/logserver/flow/execute"));
            assertEquals(200, response.getStatusLine().getStatusCode());
            assertEquals(1, server.received("/logserver/flow/execute").size());

            String log = new String(Files.readAllBytes(new File(ProxyConfig.getFileManager().getLogDir(), "tcp.log")
                    .toPath()), "UTF-8");
            assertTrue(log, log.contains("\t" + server.host() + "\topen\t0\tN\tF\t"));
            assertTrue(log, log.contains("\t" + server.host() + "\tPOST\t0\tN\tF\t"));

            WebView view = new WebView(app);
            WebviewInstrumentation.loadUrl(view, server.url() + "/page");
            assertEquals(server.url() + "/page", shadowOf(view).getLastLoadedUrl());
        } finally {
            server.stop();
            SdkConfig.setHost(TestServer.NO_SERVER);
        }
    }
}
