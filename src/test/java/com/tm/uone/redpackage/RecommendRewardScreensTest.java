package com.tm.uone.redpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.ShareHelper;
import com.tm.uone.database.PhoneDatabase;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.ui.BusinessActivity;
import com.tm.uone.testing.TestServer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Recommend reward: the share page and recommending to contacts (the screens that open the sign-in and
 * share through ShareHelper).
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendRewardScreensTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** The phone's contacts: a number of the user's carrier and region, one of another region, one too short. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            rows.addRow(new Object[] {1, "Li Lei", "130 0000 1111", "li lei", 1, 0L, "k1"});
            rows.addRow(new Object[] {2, "Han Meimei", "13000011111", "han meimei", 2, 0L, "k2"});
            rows.addRow(new Object[] {3, "Wang", "10086", "wang", 3, 0L, "k3"});
            return rows;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void signIn() {
        OrderCenterPrefs.setRawPhoneNum("13800000000");
        OrderCenterPrefs.setRegionCode("110000");
        OrderCenterPrefs.setIspCode("01");
        OrderCenterPrefs.setActiveStatus(1);
    }

    @Test
    public void sharePageShowsTheActivityAndMyReward() throws Exception {
        signIn();
        RecommendRewardActivity activity = Robolectric.buildActivity(RecommendRewardActivity.class).setup().get();
        View progress = activity.findViewById(R.id.rl_progress);
        TestServer.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(server.url() + "/uone/page/activity.html?uone=1",
                shadowOf((WebView) activity.findViewById(R.id.webview_faq)).getLastLoadedUrl());
        View myReward = activity.findViewById(R.id.commontitle_right);
        assertEquals(View.VISIBLE, myReward.getVisibility());
        myReward.performClick();
        assertEquals(server.url() + "/uone/page/reward.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("rewardUrl"));
        activity.findViewById(R.id.tv_share).performClick();
        Intent contacts = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals("推荐有奖", contacts.getStringExtra("shareTitle"));
    }

    @Test
    public void withoutAPageTheShareConfigIsUsedAndSigningInIsAskedFirst() throws Exception {
        OrderCenterPrefs.setActiveStatus(1);
        server.route("/pms/is/app/sharePage", r -> StubServer.Response.json("{\"returnCode\":0,\"returnMsg\":\"无活动\"}"));
        RecommendRewardActivity activity = Robolectric.buildActivity(RecommendRewardActivity.class).setup().get();
        View progress = activity.findViewById(R.id.rl_progress);
        TestServer.waitFor(() -> progress.getVisibility() == View.GONE);
        assertFalse(server.received("/uone/is/config/configQuery").isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_reward).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.commontitle_right).getVisibility());

        activity.findViewById(R.id.tv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_tip_dialog_enter).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusinessActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("userType", 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void contactsOfTheUsersCarrierAreRecommendedBySmsAndTheLinkShared() throws Exception {
        signIn();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // the app keeps mobile.db in its databases folder; the test machine's is elsewhere
        PhoneDatabase.getInstance().dbDirPath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        ContactListActivity activity = Robolectric.buildActivity(ContactListActivity.class,
                new Intent().putExtra("shareTitle", "推荐有奖").putExtra("shareContent", "快来试试")
                        .putExtra("shareUrl", "http://download.example/app")).setup().get();
        TextView recommend = (TextView) activity.findViewById(R.id.btn_recommend);
        TestServer.waitFor(() -> "推荐TA(1)".contentEquals(recommend.getText()));
        assertEquals(2, ((ListView) activity.findViewById(R.id.contact_list)).getAdapter().getCount());

        recommend.performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:13000001111;", sms.getData().toString());
        assertEquals("快来试试 http://download.example/app", sms.getStringExtra("sms_body"));

        activity.findViewById(R.id.rlv_copylink_image_bg).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://download.example/app", clipboard.getText().toString());
        TestServer.waitFor(() -> server.received("/uone/is/app/shareInfo/save").size() == 2);
        // the two reports go out on pool threads, in either order
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("SMS", "CopyURL")), new java.util.HashSet<String>(
                java.util.Arrays.asList(server.received("/uone/is/app/shareInfo/save").get(0).param("shareChannel"),
                        server.received("/uone/is/app/shareInfo/save").get(1).param("shareChannel"))));

        java.lang.reflect.Field helper = ContactListActivity.class.getDeclaredField("shareManager");
        helper.setAccessible(true);
        UMSocialService social = ((ShareHelper) helper.get(activity)).getShareService();
        TestServer.waitFor(() -> social.getConfig().hasPlatform(SHARE_MEDIA.QQ));
        activity.findViewById(R.id.rlv_qq_image_bg).performClick();
        assertEquals("QQ|推荐有奖|快来试试|http://download.example/app", String.join("|", social.posted.get(social.posted.size() - 1)));
    }
}
