package com.tm.uone.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.util.UoneConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The about screen and the settings list.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void aboutShowsTheVersionCopiesTheMailAddressAndSavesTheQrCode() {
        AboutUoneActivity activity = Robolectric.buildActivity(AboutUoneActivity.class).setup().get();
        assertEquals("V" + BrowserApp.getVersionName(), ((TextView) activity.findViewById(R.id.versioninfo)).getText());
        ListView mails = (ListView) activity.findViewById(R.id.about_listview);
        shadowOf(mails).populateItems();
        assertEquals(1, mails.getCount());
        shadowOf(mails).performItemClick(0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("contact@mail.example", clipboard.getText().toString());

        File gallery = new File(UoneConstants.DOWNLOAD_DIR_PATH);
        gallery.mkdirs();
        activity.findViewById(R.id.image_aboutuone).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.listFiles((dir, name) -> name.endsWith(".jpg")).length > 0);
    }
}
