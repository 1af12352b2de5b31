package com.tm.sdk.proxy;

import static com.tm.uone.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.f.a.a.b.flow.FlowApiTest;
import com.f.a.a.b.flow.SdkConfig;
import com.f.a.a.b.store.impl.SdkStatusStore;
import com.tm.sdk.model.UrlRequestQueue;
import com.tm.sdk.request.RequestTask;
import com.tm.sdk.utils.SdkManager;
import com.tm.uone.testing.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProxyTest {
    private StubServer server;
    private Application app;
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = FlowApiTest.startFlowServer(app);
        Proxy.setTMEventListener(null);
        Proxy.onClientInfoChanged(-1);
    }

    @After
    public void tearDown() {
        server.stop();
        SdkConfig.setHost(TestServer.NO_SERVER);
    }

    @Test
    public void startGetsTheNumberAndTheClientInfoFollowsTheToken() throws Exception {
        Proxy.start(app, "uone");
        Proxy.setTMEventListener(states::add);
        assertEquals(1, (int) states.poll(10, TimeUnit.SECONDS));

        Proxy.setUserToken("token-1");
        JSONObject info = new JSONObject(Proxy.getClientInfo("uone", Collections.singletonMap("phoneNumber", "MTg2")));
        assertEquals("uone", info.getString("app"));
        assertEquals("MTg2", info.getString("phoneNumber"));
        assertEquals("token-1", info.getString("userToken"));
        assertEquals("18600001111", info.getString("sdkPhoneNumber"));
        Proxy.setUserToken("-");
        assertEquals("-", new JSONObject(Proxy.getClientInfo("uone", null)).getString("userToken"));
    }

    @Test
    public void queueRunsUrlListThenFlowQueryThenOrder() throws Exception {
        Proxy.start(app, "uone");
        UrlRequestQueue.enqueue(app, new RequestTask(3, app.getPackageName(), "uone", "", null, null, "18600001111", null));
        UrlRequestQueue.enqueue(app, new RequestTask(2, null, null, null, "month-1G", "uone", "18600001111", "x"));
        waitFor(() -> !server.received("/sdk-service/order").isEmpty());

        assertEquals("18600001111", SdkManager.getInstance().getPhoneNumber());
        assertEquals(server.url() + "/sdk-service/order?cp=uone&type=month", SdkManager.getInstance().getOrderUrl());
        assertEquals(1, server.received("/sdk-service/ipconvergence/getUserFlowInfo.do").size());
        StubServer.Request order = server.received("/sdk-service/order").get(0);
        assertEquals("month-1G", new JSONObject(order.bodyText()).getJSONObject("body").getString("product"));
        SdkStatusStore store = new SdkStatusStore(app);
        waitFor(() -> store.getFlowOreder().contains("unpaid"));
        assertEquals("uone", store.getCpid());
        assertEquals(app.getPackageName(), store.getAppid());
    }

    @Test
    public void aRequestQueuedBehindAnOrderRunsWithoutAnotherEnqueue() throws Exception {
        Proxy.start(app, "uone");
        UrlRequestQueue.enqueue(app, new RequestTask(2, null, null, null, "month-1G", "uone", "18600001111", "x"));
        UrlRequestQueue.enqueue(app, new RequestTask(3, app.getPackageName(), "uone", "", null, null, "18600001111", null));
        waitFor(() -> !server.received("/sdk-service/ipconvergence/getUserFlowInfo.do").isEmpty());
    }

    @Test
    public void anEmptyUrlListFallsBackToTheOneTheFlowClientKeeps() throws Exception {
        SdkStatusStore store = new SdkStatusStore(app);
        store.setH5UrlList("[{\"urlId\":\"order\",\"url\":\"http://kept/order\"}]");
        server.route("/sdk-service/ipconvergence/getH5UrlList.do",
                r -> StubServer.Response.json("{\"rescode\":\"5000\",\"resmsg\":\"busy\"}"));
        Proxy.start(app, "uone");
        waitFor(() -> server.received("/sdk-service/ipconvergence/getH5UrlList.do").size() == 2);
        waitFor(() -> "http://kept/order".equals(SdkManager.getInstance().getOrderUrl()));
    }
}
