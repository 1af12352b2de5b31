package com.tm.uone.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tm.uone.database.BookmarkDao;
import com.tm.uone.database.MessageDatabase;
import com.tm.uone.entity.DiscoveryPage;
import com.tm.uone.entity.MsgInfo;
import com.tm.uone.entity.ShareConfig;
import com.tm.uone.testing.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The requests of the app's own server reach the stand-in through ServerRequestTask and the other
 * clients, and their answers land where the code names.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private final Object[] result = new Object[2];

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void discoveryPageComesBackAsTheEntity() throws Exception {
        DiscoverPageRequest request = new DiscoverPageRequest();
        request.setListener(new DiscoverPageRequest.DiscoverPageListener() {
            public void onSuccess(DiscoveryPage page) {
                result[0] = page;
            }

            public void onError(int code, String msg) {
                result[1] = code;
            }
        });
        request.sendRequest();
        TestServer.waitFor(() -> result[0] != null);
        DiscoveryPage page = (DiscoveryPage) result[0];
        assertEquals(2, page.getPageType());
        assertEquals("头条", page.getPageTypeData().get(0).getDiscoverUrlPages().get(0).getName());
        StubServer.Request sent = server.received("/uone/is/app/discoverPageQuery").get(0);
        assertEquals("android", sent.param("systemName"));
        assertTrue(sent.headers.get("user-agent").endsWith("UOne 2.3.3.57"));
        assertNotNull(new JSONObject(sent.param("clientInfo")).getString("versionName"));
    }

    @Test
    public void bookmarksBackedUpComeBackOnRestore() throws Exception {
        UserDataQueryRequest empty = query();
        TestServer.waitFor(() -> result[1] != null);
        assertEquals(5, result[1]);

        BookmarkDao.getInstance(context).addBookmark("http://news.example.com/", "新闻");
        UserDataSaveRequest save = new UserDataSaveRequest(context);
        save.setMode(UserDataSaveRequest.MODE_FAVORITE);
        save.setCallback(new UserDataSaveRequest.UserDataSaveCallback() {
            public void onResponse(String content) {
                result[0] = "saved";
            }

            public void onError(int code, String msg) {
            }
        });
        save.execute();
        TestServer.waitFor(() -> "saved".equals(result[0]));

        result[0] = null;
        query();
        TestServer.waitFor(() -> result[0] != null);
        JSONObject restored = new JSONObject((String) result[0]).getJSONObject("userFavorite");
        assertEquals("http://news.example.com/", restored.getJSONArray("userFavorite").getJSONObject(0).getString("url"));
    }

    private UserDataQueryRequest query() {
        UserDataQueryRequest request = new UserDataQueryRequest(context);
        request.setMode(1);
        request.setCallback(new UserDataQueryRequest.UserDataQueryCallback() {
            public void onResponse(String content) {
                result[0] = content;
            }

            public void onError(int code, String msg) {
                result[1] = code;
            }
        });
        request.execute();
        return request;
    }

    @Test
    public void newMessagesAreStoredAndKnownOnesNotSentAgain() throws Exception {
        int unread = MessageDatabase.getInstance().countUnread();
        MsgQueryTask task = new MsgQueryTask(MessageDatabase.getInstance().getMessageIds());
        task.setCallback(new MsgQueryTask.MsgQueryCallback() {
            public void onMessage(MsgInfo msg) {
                result[0] = msg;
            }

            public void onEmpty() {
                result[1] = "empty";
            }
        });
        task.execute();
        TestServer.waitFor(() -> result[0] != null);
        assertEquals("流量包优惠", ((MsgInfo) result[0]).getTitle());
        assertEquals(unread + 2, MessageDatabase.getInstance().countUnread());

        MsgQueryTask again = new MsgQueryTask(MessageDatabase.getInstance().getMessageIds());
        again.setCallback(new MsgQueryTask.MsgQueryCallback() {
            public void onMessage(MsgInfo msg) {
            }

            public void onEmpty() {
                result[1] = "empty";
            }
        });
        again.execute();
        TestServer.waitFor(() -> "empty".equals(result[1]));
        assertTrue(server.received("/uone/is/msg/msg").get(1).param("msgIds").startsWith("3;2"));
    }

    @Test
    public void heartbeatSendsItsStateAsHeaders() throws Exception {
        new HeartbeatReportTask(HeartbeatReportTask.SERVER_FRONT, "http://news.example.com/").execute();
        TestServer.waitFor(() -> !server.received("/localhost/hearthit.html").isEmpty());
        StubServer.Request beat = server.received("/localhost/hearthit.html").get(0);
        assertEquals("1", beat.headers.get("type"));
        assertEquals("http://news.example.com/", beat.headers.get("url"));
        assertTrue(beat.headers.containsKey("networkstate"));
    }

    @Test
    public void answersThatAreNotSuccessReachTheCallback() throws Exception {
        ShareConfigRequest request = shareConfig();
        TestServer.waitFor(() -> result[0] != null);
        assertEquals("推荐沃浏览器", ((ShareConfig) result[0]).getShareTitle());

        // nothing listens on the host any more: the failure carries HttpUtils' status
        server.stop();
        result[0] = null;
        shareConfig();
        TestServer.waitFor(() -> result[1] != null);
        assertEquals(-1, result[1]);
        assertNull(result[0]);
    }

    private ShareConfigRequest shareConfig() {
        ShareConfigRequest request = new ShareConfigRequest();
        request.setCallback(new ShareConfigRequest.ShareConfigCallback() {
            public void onSuccess(ShareConfig config) {
                result[0] = config;
            }

            public void onFailure(int code, String msg) {
                result[1] = code;
            }
        });
        request.sendRequest();
        return request;
    }
}
