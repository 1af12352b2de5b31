package com.tm.uone.ubenefits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.database.AddressDatabase;
import com.tm.uone.ubenefits.ui.AddressManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The points shop (U福利): gifts, points sign-in, exchanges and delivery addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsShopTest {

    @Test
    public void firstAddressIsEnteredThenChosenAsTheDefault() {
        AddressManageActivity activity = Robolectric.buildActivity(AddressManageActivity.class,
                new Intent().putExtra("userId", "ub-1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("新增收货地址", ((TextView) activity.findViewById(R.id.tv_address_manage_titletext)).getText());
        ((EditText) activity.findViewById(R.id.et_address_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.et_address_phone)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.et_address_detail)).setText("北京市西城区1号");
        activity.findViewById(R.id.btn_address_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.lv_address);
        assertEquals(1, list.getAdapter().getCount());
        AddressDatabase store = AddressDatabase.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("北京市西城区1号", store.getDefaultAddress("ub-1").getAddress());
        assertTrue(store.getDefaultAddressId("ub-1") > 0);
        assertEquals(0, store.getDefaultAddressId("ub-2"));
    }
}
