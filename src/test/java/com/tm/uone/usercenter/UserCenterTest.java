package com.tm.uone.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import com.tm.uone.R;
import com.tm.uone.database.HistoryDatabaseHelper;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.FeedbackUploadTask;
import com.tm.uone.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The user center's screens, started by the intents the sliding menu sends.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void avatarIsClippedSavedAndUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        File picked = File.createTempFile("picked", ".png");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<AvatarActivity> controller = Robolectric.buildActivity(AvatarActivity.class,
                new Intent().putExtra("url", picked.getPath())).setup();
        AvatarActivity activity = controller.get();
        activity.findViewById(R.id.done).performClick();

        TestServer.waitFor(activity::isFinishing);
        assertEquals(AvatarActivity.RESULT_CODE_AVATAR, shadowOf(activity).getResultCode());
        byte[] png = shadowOf(activity).getResultIntent().getByteArrayExtra("byteArray");
        assertTrue(png.length > 0);
        assertEquals(png.length, new File(AvatarActivity.avatarPath).length());
        StubServer.Request upload = server.received("/uone/is/user/headImgUpload").get(0);
        assertEquals(AvatarActivity.FILE_NAME + ":" + png.length, upload.param("headImg"));
    }

    @Test
    public void avatarNotTakenByTheServerLeavesTheScreenOpen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        server.route("/uone/is/user/headImgUpload", r -> StubServer.Response.json("{\"returnCode\":0,\"returnMsg\":\"图片过大\"}"));
        File picked = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AvatarActivity activity = Robolectric.buildActivity(AvatarActivity.class,
                new Intent().putExtra("url", picked.getPath())).setup().get();
        View progress = activity.findViewById(R.id.rl_progress);
        activity.findViewById(R.id.done).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestServer.waitFor(() -> progress.getVisibility() == View.GONE);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.exception_net_slow),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText());
    }

    @Test
    public void autoReplyPageClosesWhenItsScriptSaysSo() throws Exception {
        AutoReplyActivity activity = Robolectric.buildActivity(AutoReplyActivity.class,
                new Intent().putExtra("url", server.url() + "/reply")).setup().get();
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.url() + "/reply", shadowOf(page).getLastLoadedUrl());
        Object bridge = shadowOf(page).getJavascriptInterface("handler");
        bridge.getClass().getMethod("close").invoke(bridge);
        TestServer.waitFor(activity::isFinishing);
    }
    @Test
    public void cleanDataClearsWhatIsTickedAndShowsTheCacheSize() throws Exception {
        HistoryDatabaseHelper.getInstance().addHistory("http://news.example/", "新闻");
        CookieManager.getInstance().setCookie("http://news.example/", "sid=1");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        CleanDataActivity activity = Robolectric.buildActivity(CleanDataActivity.class).setup().get();
        TextView size = (TextView) activity.findViewById(R.id.tv_cache_rest);
        TestServer.waitFor(() -> !size.getText().toString().contains("计算中"));
        assertEquals("(2.00KB)", size.getText().toString());
        View start = activity.findViewById(R.id.rlv_start_clean);
        assertFalse(start.isEnabled());

        activity.findViewById(R.id.rlv_clean_history).performClick();
        activity.findViewById(R.id.rlv_clean_cookies).performClick();
        assertTrue(start.isEnabled());
        start.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_tip_dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Cursor rows = HistoryDatabaseHelper.getInstance().getReadableDatabase().rawQuery("select * from history", null);
        assertEquals(0, rows.getCount());
        rows.close();
        assertNull(CookieManager.getInstance().getCookie("http://news.example/"));
        assertTrue(cached.exists());
        assertEquals("清除成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText());

        activity.findViewById(R.id.rlv_clean_cache).performClick();
        start.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_tip_dialog_cancel).performClick();
        assertFalse(cached.exists());
        assertEquals("(0B)", size.getText().toString());
    }

    @Test
    public void feedbackPageSendsWhatIsWrittenWithTheAppsDetails() {
        OrderCenterPrefs.setRawPhoneNum("13800000000");
        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0);
        ((EditText) page.getChildAt(0)).setText("首页打不开");
        page.getChildAt(1).performClick();
        assertTrue(FeedbackAPI.MESSAGES.contains("首页打不开"));
        assertEquals("13800000000", FeedbackAPI.getAppExtInfo().optString("手机号码"));
        assertEquals(View.GONE, activity.findViewById(R.id.frame_progress).getVisibility());
        controller.destroy();
    }

    @Test
    public void feedbackPageOfflineShowsTheFailureUntilRetriedOnline() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity activity = controller.get();
        View failure = activity.findViewById(R.id.data_load_failure_layout);
        assertEquals(View.VISIBLE, failure.getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.content)).getChildCount());

        network.setActiveNetworkInfo(online);
        failure.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, failure.getVisibility());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content)).getChildCount());
        controller.destroy();
    }

    @Test
    public void quickFeedbackUploadsTextAndPictureToTheServer() throws Exception {
        String[] accepted = {null};
        FeedbackUploadTask task = new FeedbackUploadTask("11", "1", "http://page.example/", "图片看不到", "shot.jpg",
                new byte[] {1, 2, 3, 4});
        task.setCallback(new FeedbackUploadTask.FeedbackCallback() {
            @Override
            public void onAccepted(String returnMsg) {
                accepted[0] = returnMsg;
            }

            @Override
            public void onRejected() {
                accepted[0] = "rejected";
            }
        });
        task.executeTask();
        TestServer.waitFor(() -> accepted[0] != null);
        assertEquals("成功", accepted[0]);
        StubServer.Request sent = server.received("/uone/is/userfeedback/upload").get(0);
        assertEquals("图片看不到", sent.param("content"));
        assertEquals("http://page.example/", sent.param("pageUrl"));
        assertEquals("shot.jpg:4", sent.param("imgFile"));
    }
    @Test
    public void trafficCheckStepsQueryBySmsOrLeadToFeedback() {
        TrafficCheckStepActivity activity = Robolectric.buildActivity(TrafficCheckStepActivity.class,
                new Intent().putExtra("messageCode", "CXLL").putExtra("messageSendTo", "10010")).setup().get();
        activity.findViewById(R.id.btn_left).performClick();
        Dialog query = ShadowDialog.getLatestDialog();
        assertEquals("CXLL", ((EditText) query.findViewById(R.id.et_message_code)).getText().toString());
        query.findViewById(R.id.btn_sendTrafficQuery).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10010", sms.getDestinationAddress());
        assertEquals("CXLL", sms.getText());
        assertFalse(query.isShowing());

        activity.findViewById(R.id.btn_right).performClick();
        assertEquals(FeedBackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
