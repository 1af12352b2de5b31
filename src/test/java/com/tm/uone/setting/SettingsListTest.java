package com.tm.uone.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.usercenter.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings list (its update check is the pop-up area's AppUpdateDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsListTest {

    @Test
    public void settingsEntriesOpenWhatTheirTitlesSay() {
        SettingUoneActivity activity = Robolectric.buildActivity(SettingUoneActivity.class).setup().get();
        ListView entries = (ListView) activity.findViewById(R.id.setting_listview);
        shadowOf(entries).populateItems();
        View update = entries.getChildAt(0);
        assertEquals("检测更新", ((TextView) update.findViewById(R.id.settinguone_name)).getText());
        assertEquals(BrowserApp.getVersionName(), ((TextView) update.findViewById(R.id.settinguone_desc)).getText());
        String[] opened = new String[3];
        for (int i = 1; i < 3; i++) {
            shadowOf(entries).performItemClick(i);
            opened[i] = shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
        }
        assertEquals(FeedBackActivity.class.getName(), opened[1]);
        assertEquals(AboutUoneActivity.class.getName(), opened[2]);

        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(null);
        shadowOf(entries).performItemClick(0);
        assertEquals(activity.getString(R.string.check_version_failed_network_issue),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
