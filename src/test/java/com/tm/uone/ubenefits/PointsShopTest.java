package com.tm.uone.ubenefits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.database.AddressDatabase;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.testing.TestServer;
import com.tm.uone.ubenefits.entity.GiftInfo;
import com.tm.uone.ubenefits.ui.AddressManageActivity;
import com.tm.uone.ubenefits.ui.ExchangeHistoryActivity;
import com.tm.uone.ubenefits.ui.IntegrationExchangeActivity;
import com.tm.uone.ubenefits.ui.OrderInfoActivity;
import com.tm.uone.ubenefits.ui.UbenefitLoginActivity;
import com.tm.uone.ubenefits.ui.UbenefitsListActivity;
import com.tm.uone.widgets.pulltorefreshview.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import stubserver.StubServer;

/**
 * The points shop (U福利): gifts, points sign-in, exchanges and delivery addresses. Nothing in the
 * app opens it, so its screens are started by intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsShopTest {
    static final String PHONE = "13800000000";
    static final String USER_ID = "ub-token-" + PHONE;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString();
    }

    private static GiftInfo gift(long id, int type, String price, int amount) {
        GiftInfo gift = new GiftInfo();
        gift.setId(id);
        gift.setType(type);
        gift.setPrice(price);
        gift.setAmount(amount);
        gift.setName("礼品" + id);
        return gift;
    }

    private static <T extends android.app.Activity> ActivityController<T> openGift(Class<T> screen, GiftInfo gift, String points) {
        OrderCenterPrefs.setUserInfo("{\"token\":\"token-" + PHONE + "\"}");
        Intent intent = new Intent().putExtra("ubenefit_info", gift).putExtra("userId", USER_ID)
                .putExtra("userIntegral", points);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    public void signedInUserSeesTheirPointsAndExchangesAGiftForAnAccount() throws Exception {
        ActivityController<UbenefitsListActivity> shop = Robolectric.buildActivity(UbenefitsListActivity.class).setup();
        ListView list = ((PullToRefreshListView) shop.get().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("视频会员月卡", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.ubenefit_name)).getText());
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_check_point).performClick();

        shop.pause();
        UbenefitLoginActivity login = Robolectric.buildActivity(UbenefitLoginActivity.class,
                shadowOf(shop.get()).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(PHONE);
        login.findViewById(R.id.tv_get_validate_number).performClick();
        TestServer.waitFor(() -> !server.received("/pms/is/subscribe/sendSysVerifyCode").isEmpty());
        try (InputStream in = new URL(server.url() + "/sms/outbox").openStream()) {
            String code = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString(PHONE);
            ((EditText) login.findViewById(R.id.et_validation_number)).setText(code);
        }
        login.findViewById(R.id.btnv_ubenefit_confirm).performClick();
        TestServer.waitFor(login::isFinishing);

        ListAdapter guest = list.getAdapter();
        shop.resume();
        TestServer.waitFor(() -> list.getAdapter() != guest && list.getAdapter().getCount() == 5);
        ListAdapter gifts = list.getAdapter();
        assertEquals("500", ((TextView) gifts.getView(0, null, list).findViewById(R.id.tv_ub_number)).getText());

        gifts.getView(1, null, list).findViewById(R.id.ubenefit_detailbtn).performClick();
        Intent detail = shadowOf(shop.get()).getNextStartedActivity();
        IntegrationExchangeActivity exchange = Robolectric.buildActivity(IntegrationExchangeActivity.class, detail)
                .setup().get();
        exchange.findViewById(R.id.btnv_exchange).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        Button button = (Button) exchange.findViewById(R.id.btnv_exchange);
        TestServer.waitFor(() -> "已兑换".contentEquals(button.getText()));
        assertEquals("账号：" + USER_ID + "-1", ((TextView) exchange.findViewById(R.id.tv_success_username)).getText());
        assertTrue(((TextView) exchange.findViewById(R.id.tv_success_userpwd)).getText().toString().matches("密码：\\d{6}"));

        shop.pause().resume();
        TestServer.waitFor(() -> list.getAdapter() != gifts && list.getAdapter().getCount() == 5);
        assertEquals("400", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_ub_number)).getText());
        ExchangeHistoryActivity history = Robolectric.buildActivity(ExchangeHistoryActivity.class).setup().get();
        ListView records = (ListView) history.findViewById(R.id.llv_exchange);
        assertEquals(1, records.getAdapter().getCount());
        assertEquals("兑换成功", ((TextView) records.getAdapter().getView(0, null, records)
                .findViewById(R.id.tv_exchange_result)).getText());
    }

    @Test
    public void giftsThatCannotBeExchanged() throws Exception {
        // too few points: refused before asking the server
        IntegrationExchangeActivity dear = openGift(IntegrationExchangeActivity.class, gift(2, 1, "200", 5), "100").get();
        dear.findViewById(R.id.btnv_exchange).performClick();
        idle();
        assertEquals("积分不足，无法兑换", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("/uone/is/ubenefits/exchange").isEmpty());

        // gone from stock at the server since the list was loaded
        IntegrationExchangeActivity gone = openGift(IntegrationExchangeActivity.class, gift(4, 0, "50", 1), "500").get();
        gone.findViewById(R.id.btnv_exchange).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        Button button = (Button) gone.findViewById(R.id.btnv_exchange);
        TestServer.waitFor(() -> "卖光了".contentEquals(button.getText()));
        assertFalse(button.isEnabled());
        assertEquals("啊哦，卖光了~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void physicalGiftNeedsAnAddressAndIsThenSent() throws Exception {
        ActivityController<OrderInfoActivity> screen = openGift(OrderInfoActivity.class, gift(3, 2, "300", 3), "500");
        OrderInfoActivity order = screen.get();
        order.findViewById(R.id.btnv_sure).performClick();
        idle();
        assertEquals("请先新增地址哦", ShadowToast.getTextOfLatestToast());

        order.findViewById(R.id.llv_address).performClick();
        AddressManageActivity addresses = Robolectric.buildActivity(AddressManageActivity.class,
                shadowOf(order).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("新增收货地址", ((TextView) addresses.findViewById(R.id.tv_address_manage_titletext)).getText());
        ((EditText) addresses.findViewById(R.id.et_address_name)).setText("张三");
        ((EditText) addresses.findViewById(R.id.et_address_phone)).setText(PHONE);
        ((EditText) addresses.findViewById(R.id.et_address_detail)).setText("北京市西城区1号");
        addresses.findViewById(R.id.btn_address_save).performClick();
        idle();
        ListView saved = (ListView) addresses.findViewById(R.id.lv_address);
        shadowOf(saved).populateItems();
        assertEquals(1, saved.getCount());
        shadowOf(saved).performItemClick(0);
        assertTrue(addresses.isFinishing());
        assertEquals(0, AddressDatabase.getInstance(RuntimeEnvironment.getApplication()).getDefaultAddressId("ub-2"));

        screen.pause().resume();
        assertEquals("北京市西城区1号", ((TextView) order.findViewById(R.id.tv_address)).getText());
        order.findViewById(R.id.btnv_sure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        TestServer.waitFor(() -> OrderInfoActivity.exchanged);
        StubServer.Request sent = server.received("/uone/is/ubenefits/exchange").get(0);
        assertEquals("北京市西城区1号", sent.param("address"));
        assertEquals("张三", sent.param("name"));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_onebtn).getVisibility());
    }
    @Test
    public void deletingTheDefaultAddressMakesAnotherTheDefault() {
        // the store outlives a test, so this user is one no other test has
        AddressDatabase store = AddressDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (String street : new String[] {"一号", "二号"}) {
            ContentValues row = new ContentValues();
            row.put("userId", "ub-edit");
            row.put("name", "张三");
            row.put("contactPhoneNumber", PHONE);
            row.put("address", street);
            row.put("isDefault", street.equals("一号") ? 1 : 0);
            store.getWritableDatabase().insert(AddressDatabase.TABLE, null, row);
        }
        AddressManageActivity addresses = Robolectric.buildActivity(AddressManageActivity.class,
                new Intent().putExtra("userId", "ub-edit")).setup().get();
        idle();
        ListView list = (ListView) addresses.findViewById(R.id.lv_address);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        list.getChildAt(0).findViewById(R.id.tv_address_edit).performClick();
        idle();
        assertEquals("一号", ((EditText) addresses.findViewById(R.id.et_address_detail)).getText().toString());
        addresses.findViewById(R.id.tv_address_manage_delete).performClick();
        idle();
        assertEquals(1, store.getAddressCount("ub-edit"));
        assertEquals("二号", store.getDefaultAddress("ub-edit").getAddress());
    }
}
