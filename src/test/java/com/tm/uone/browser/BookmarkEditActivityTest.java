package com.tm.uone.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.database.CustomHotAppStore;
import com.tm.uone.entity.HomepageUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The bookmark editor refuses a blank title, and puts the page on the home page, under a short
 * title, when that is marked.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkEditActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private BookmarkEditActivity open(String title, String url) {
        Intent intent = new Intent(context, BookmarkEditActivity.class)
                .putExtra("title", title).putExtra("url", url).putExtra("position", 0);
        return Robolectric.buildActivity(BookmarkEditActivity.class, intent).setup().get();
    }

    private void edit(Activity activity, String title, String url) {
        ((EditText) activity.findViewById(R.id.et_title)).setText(title);
        ((EditText) activity.findViewById(R.id.et_url)).setText(url);
        activity.findViewById(R.id.commontitle_right).performClick();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString();
    }

    @Test
    public void blankTitleIsRefusedAndTheHomePageMarkAddsAShortTitle() {
        BookmarkEditActivity activity = open("Example", "http://edit.example.com/home");
        edit(activity, "  ", "http://edit.example.com/home");
        assertEquals(context.getString(R.string.edit_bookmark_title_empty), toast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.iv_favorite_to_homepage).performClick();
        edit(activity, "Examples", "http://edit.example.com/home");
        assertTrue(activity.isFinishing());
        HomepageUnit added = null;
        for (HomepageUnit unit : CustomHotAppStore.getInstance(context).getAllApps()) {
            added = "http://edit.example.com/home".equals(unit.getName()) ? unit : added;
        }
        assertEquals("Exa...", added.getTitle());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isupdatehomepage", false));
    }
}
