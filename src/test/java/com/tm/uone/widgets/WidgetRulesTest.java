package com.tm.uone.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.database.CustomHotAppStore;
import com.tm.uone.widgets.slidingmenu.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules of the shared widgets: the failure page's wording and retry, the exit dialogs closed
 * together, the side menu's resting places.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void failurePageWordsTheNetworkStateAndRetriesOnTap() {
        DataLoadFailureLayout layout = new DataLoadFailureLayout(activity);
        TextView message = (TextView) layout.getChildAt(1);
        View refreshLine = layout.getChildAt(2);
        layout.hide();
        layout.showLoadFailure(activity);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(activity.getString(R.string.exception_net_slow), message.getText().toString());
        assertEquals(View.GONE, refreshLine.getVisibility());

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        layout.showError(activity);
        assertEquals(activity.getString(R.string.exception_neterror), message.getText().toString());

        layout.showMessage(5, "暂无应用");
        assertEquals("暂无应用", message.getText().toString());
        assertEquals(R.mipmap.discovery_nothing,
                shadowOf(((ImageView) layout.getChildAt(0)).getDrawable()).getCreatedFromResId());

        final int[] retries = {0};
        layout.setOnClickListener(new DataLoadFailureLayout.OnRetryClickListener() {
            @Override
            public void onRetry() {
                retries[0]++;
            }
        });
        assertEquals(View.VISIBLE, refreshLine.getVisibility());
        layout.performClick();
        assertEquals(1, retries[0]);
        layout.reset();
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void exitDialogsAreDismissedTogether() {
        new ExitDialog(activity);
        new ExitDialog(activity);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ExitDialog.dismissAll();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void sideMenuRestsClosedOverTheScreenWideContent() {
        SlidingMenu.menuOpen = false;
        SlidingMenu menu = new SlidingMenu(activity, null);
        LinearLayout row = new LinearLayout(activity);
        row.addView(new View(activity), new LinearLayout.LayoutParams(280, -1));
        row.addView(new View(activity), new LinearLayout.LayoutParams(-1, -1));
        menu.addView(row);
        activity.setContentView(menu);
        menu.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 720, 1280);
        assertEquals(720, row.getChildAt(1).getWidth());
        assertEquals(280, menu.getScrollX());
        menu.openMenu();
        assertTrue(SlidingMenu.menuOpen);
        menu.closeMenu();
        assertFalse(SlidingMenu.menuOpen);
    }

    @Test
    public void favoritePopupShortensHomePageNamesAndAddsOnce() {
        FavoritePopup popup = new FavoritePopup(activity);
        popup.showPopup("http://long.example/", "ABCDEFG");
        View home = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.iv_favorite_to_homepage);
        home.performClick();
        CustomHotAppStore store = CustomHotAppStore.getInstance(activity);
        assertTrue(store.existsByName("http://long.example/"));
        assertEquals("ABC...", store.getAllApps().get(store.getAllApps().size() - 1).getTitle());

        long count = store.getCount();
        new FavoritePopup(activity).showPopup("http://long.example/", "ABCDEFG");
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.iv_favorite_to_homepage).performClick();
        assertEquals(count, store.getCount());
    }
}
