package com.f.a.a.b.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.tm.uone.testing.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import com.f.a.a.b.http.HttpPoster;
import com.f.a.a.b.result.LogEvent;
import com.f.a.a.b.store.FlowLogSender;
import com.f.a.a.b.store.impl.SdkStatusStore;
import com.loopj.android.http.AsyncHttpClient;
import com.tm.sdk.model.UrlRequestQueue;
import com.tm.uone.testing.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowApiTest {
    static final String IMSI = "460010123456789";
    private StubServer server;
    private Application app;
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();

    /**
     * Starts the stand-in server, points the flow SDK at it, gives the device the user's SIM and
     * lets the SDK's queue drop a call that an earlier test left without answer.
     */
    public static StubServer startFlowServer(Application app) throws Exception {
        // The app (BrowserApp) of an earlier test may have left its URL-list request to a host where
        // no server listens in the queue, which then waits 15 s; the flow tests start from an empty one.
        for (String name : new String[] {"pendingRequests", "currentRequest"}) {
            java.lang.reflect.Field field = UrlRequestQueue.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        UrlRequestQueue.processNext(app);
        StubServer server = new StubServer();
        SdkConfig.setHost(server.host());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(IMSI);
        return server;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = startFlowServer(app);
        SdkStatusStore store = new SdkStatusStore(app);
        store.setCpid("uone");
        store.setAppid("com.tm.uone");
    }

    @After
    public void tearDown() {
        server.stop();
        SdkConfig.setHost(TestServer.NO_SERVER);
    }

    private Object next() throws InterruptedException {
        return answers.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void flowCallsSendSignedRequestsAndReadTheAnswers() throws Exception {
        FlowApi.getPhoneNumByImsi(app, answers::add);
        assertEquals("18600001111", next());

        FlowApi.checkUser(app, "18600001111", (status, result) -> answers.add(status + " " + result.getResCode()));
        assertEquals("0 0000", next());

        FlowApi.getUserFlowInfo(app, "18600001111", (code, ok, msg) -> answers.add(code + " " + ok + " " + msg));
        String info = (String) next();
        assertTrue(info, info.startsWith("0 true rescode:0000;") && info.contains("定向流量包"));

        FlowApi.getH5UrlList(app, "", "uone", "com.tm.uone", answers::add);
        assertEquals("0000", next());
        assertEquals(server.url() + "/sdk-service/order?cp=uone&type=month",
                new JSONArray(new SdkStatusStore(app).getH5UrlList()).getJSONObject(0).getString("url"));

        JSONObject sent = new JSONObject(server.received("/sdk-service/ipconvergence/chkUser.do").get(0).bodyText());
        assertEquals("uone", sent.getJSONObject("header").getString("channel"));
        assertEquals(IMSI, sent.getJSONObject("body").getString("imsi"));
    }

    @Test
    public void failuresReachTheCallersAsTheirCodes() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460019999999999");
        FlowApi.getPhoneNumByImsi(app, answers::add);
        assertEquals("", next());
        FlowApi.checkUser(app, "13000000000", (status, result) -> answers.add(status));
        assertEquals(2001, next());

        server.stop();
        FlowApi.checkUser(app, "13000000000", (status, result) -> answers.add(status + " " + result));
        assertEquals("1 null", next());
        FlowApi.getUserFlowInfo(app, "13000000000", (code, ok, msg) -> answers.add(code + " " + ok + " " + msg));
        assertEquals("1 false null", next());
        FlowApi.getPhoneNumByImsi(app, answers::add);
        assertEquals("", next());
        FlowApi.getH5UrlList(app, "", "uone", "com.tm.uone", answers::add);
        assertEquals("", next());
    }

    @Test
    public void flowLogIsPostedWithTheStoredStatus() throws Exception {
        HttpPoster.setClient(new AsyncHttpClient());
        LogEvent event = new LogEvent();
        event.name = "homepage";
        event.isFirst = "1";
        new FlowLogSender(app).sendLog(app, event, "visit");
        waitFor(() -> !server.received("/logserver/flow/visit").isEmpty());
        List<StubServer.Request> got = server.received("/logserver/flow/visit");
        JSONObject log = new JSONObject(got.get(0).bodyText());
        assertEquals("homepage", log.getString("name"));
        assertEquals("1", log.getString("isFirst"));
        assertEquals("uone", log.getString("cpid"));
        assertEquals(1, log.getInt("logtype"));
        assertTrue(got.get(0).headers.get("content-type").startsWith("application/json"));
    }
}
