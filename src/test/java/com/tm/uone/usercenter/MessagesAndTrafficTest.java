package com.tm.uone.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.uone.BrowserApp;
import com.tm.uone.MainActivity;
import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.database.MessageDatabase;
import com.tm.uone.entity.MsgInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.request.MsgQueryTask;
import com.tm.uone.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The message center and the remaining-traffic screen, as the sliding menu opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesAndTrafficTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // the message store and the status display outlive a test; earlier screens in the same
        // process may have filled them
        MessageDatabase.getInstance().getWritableDb().delete(MessageDatabase.TABLE_NAME, null, null);
        AppPreferences.setStatusIdentification(null);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void fetchedMessagesAreListedUnreadAndReadWhenOpened() throws Exception {
        MsgInfo[] last = {null};
        MsgQueryTask query = new MsgQueryTask(MessageDatabase.getInstance().getMessageIds());
        query.setCallback(new MsgQueryTask.MsgQueryCallback() {
            public void onMessage(MsgInfo msg) {
                last[0] = msg;
            }

            public void onEmpty() {
            }
        });
        query.execute();
        TestServer.waitFor(() -> last[0] != null);

        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView list = (ListView) center.findViewById(R.id.lv_messagecenter);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("流量包优惠", ((TextView) first.findViewById(R.id.tv_msgtitle)).getText());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_msgstatus).getVisibility());
        int unread = MessageDatabase.getInstance().countUnread();

        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(center).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(unread - 1, MessageDatabase.getInstance().countUnread());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_msgstatus).getVisibility());
        MessageDetailActivity page = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        assertEquals("流量包优惠", ((TextView) page.findViewById(R.id.tv_messtitle)).getText());
    }

    @Test
    public void linkInAMessageOpensInTheBrowser() {
        MsgInfo msg = new MsgInfo();
        msg.setTitle("活动");
        msg.setContent("<p>详见<a href=\"http://news.example/act\">活动页</a></p>");
        MessageDetailActivity page = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent().putExtra("messdetail", msg)).setup().get();
        TextView content = (TextView) page.findViewById(R.id.tv_messcontent);
        Spannable text = (Spannable) content.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://news.example/act", browser.getStringExtra("url"));
        assertTrue(BrowserApp.isUpdated());
        assertTrue(page.isFinishing());
    }

    @Test
    public void remainingTrafficShowsWhatIsLeftAndHowToAskTheCarrier() throws Exception {
        OrderCenterPrefs.setRawPhoneNum("13800000000");
        TrafficHelpActivity activity = Robolectric.buildActivity(TrafficHelpActivity.class,
                new Intent().putExtra("fromType", "push")).setup().get();
        View progress = activity.findViewById(R.id.rl_progress);
        TestServer.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals("67", ((TextView) activity.findViewById(R.id.tv_value)).getText());
        assertTrue(((TextView) activity.findViewById(R.id.tv_remindtext)).getText().toString().endsWith("剩余"));
        assertEquals("发送CXLL到10010查询流量", ((TextView) activity.findViewById(R.id.reference_tip)).getText());
        assertTrue(server.received("/uone/is/config/trafficQueryConfig").size() == 1);

        activity.findViewById(R.id.btn_query).performClick();
        Dialog query = ShadowDialog.getLatestDialog();
        assertEquals("CXLL", ((EditText) query.findViewById(R.id.et_message_code)).getText().toString());
        assertEquals("10010", ((EditText) query.findViewById(R.id.et_message_sendto)).getText().toString());
        query.dismiss();

        activity.findViewById(R.id.rl_theated).performClick();
        Intent steps = shadowOf(activity).getNextStartedActivity();
        assertEquals("CXLL", steps.getStringExtra("messageCode"));
        activity.findViewById(R.id.commontitle_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
