package com.tm.uone.ordercenter.ui;

import static com.tm.uone.ordercenter.OrderScreens.dialog;
import static com.tm.uone.ordercenter.OrderScreens.dialogTitle;
import static com.tm.uone.ordercenter.OrderScreens.smsCode;
import static com.tm.uone.ordercenter.OrderScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.tm.uone.R;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.testing.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Unsubscribing from the status page's button, with a reason, by each unsubscribe type (O8). */
@RunWith(RobolectricTestRunner.class)
public class UnsubscribeActivityTest {
    private static final String PHONE = "13800000000";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        OrderCenterPrefs.setRawPhoneNum(PHONE);
        OrderCenterPrefs.setRegionCode("110000");
        OrderCenterPrefs.setIspCode("01");
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private UnsubscribeActivity open(int type, int rule, String reason) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnsubscribeActivity.class)
                .putExtra("packageId", "p1").putExtra("unsubscribeType", type)
                .putExtra("unsubscribeDestination", type == 1 ? "10010" : "")
                .putExtra("unsubscribeMessage", "TD").putExtra("unsubscribeRule", rule);
        UnsubscribeActivity activity = Robolectric.buildActivity(UnsubscribeActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.ed_inputreason)).setText(reason);
        activity.findViewById(R.id.btn_confirm).performClick();
        return activity;
    }

    /** Types other than 1 and 4 ask for an SMS code and post the reason to the server. */
    private void unsubscribeWithCode(int type, String path, int title) throws Exception {
        open(type, 1, " 太贵 ");
        Dialog codeDialog = dialog();
        ((EditText) codeDialog.findViewById(R.id.et_phone_number)).setText(PHONE);
        codeDialog.findViewById(R.id.tv_get_validate_number).performClick();
        TestServer.waitFor(() -> !server.received("/pms/is/subscribe/sendVerifyCode").isEmpty());
        assertEquals("2", server.received("/pms/is/subscribe/sendVerifyCode").get(0).param("operateType"));
        ((EditText) codeDialog.findViewById(R.id.et_validation_number)).setText(smsCode(server, PHONE));
        codeDialog.findViewById(R.id.btn_confirm).performClick();

        String done = RuntimeEnvironment.getApplication().getString(title);
        TestServer.waitFor(() -> done.equals(dialogTitle()));
        StubServer.Request sent = server.received(path).get(0);
        assertEquals("p1", sent.param("packageId"));
        JSONObject reason = new JSONArray(sent.param("unsubscribeReason")).getJSONObject(0);
        assertEquals("太贵", reason.getString("detail"));
        assertFalse(codeDialog.isShowing());
        assertTrue(OrderCenterPrefs.isUnsubscribeImmediately());
    }

    @Test
    public void unsubscribeWithAnSmsCodeSendsTheReason() throws Exception {
        unsubscribeWithCode(2, "/pms/is/cp/subscribe/unsubscribePackage", R.string.unsubscribe_success);
    }

    @Test
    public void notifyUnsubscribeGoesToItsOwnEndpoint() throws Exception {
        unsubscribeWithCode(4, "/pms/is/cp/subscribe/notifyUnsubscribePackage", R.string.success_accept);
    }

    @Test
    public void smsUnsubscribeOpensTheComposerAndKeepsTheReasonToReport() throws Exception {
        UnsubscribeActivity activity = open(1, 0, "不用了");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:10010", sms.getDataString());
        assertEquals("TD", sms.getStringExtra("sms_body"));
        JSONObject kept = new JSONObject(OrderCenterPrefs.getUnsubscribeReason());
        assertEquals(PHONE, kept.getString("phoneNumber"));
        assertFalse(OrderCenterPrefs.isUnsubscribeImmediately());

        // the kept reason goes up once the server reports the package as unsubscribing
        OrderCenterPrefs.setUserStatus(4);
        UnsubscribeManager.getInstance().resendUnsubscribe();
        TestServer.waitFor(() -> OrderCenterPrefs.getUnsubscribeReason().isEmpty());
        assertEquals("p1", server.received("/pms/is/cp/subscribe/unsubscribeReason").get(0).param("packageId"));
    }

    @Test
    public void noReasonNoUnsubscribe() {
        open(2, 0, "  ");
        assertEquals("给我一个分手的理由T＿T", toast());
        assertTrue(dialog() == null || !dialog().isShowing());
    }
}
