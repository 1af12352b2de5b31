/*
 * Fills a semi-transparent black overlay with a message for player errors, choosing the layout
 * from the error code given to handleError. The network-error layout centers a text with a retry
 * icon below it; the unsupported layout shows text only and clears the icon reference.
 * setImvRefreshClickListener therefore works only after showNetworkError. Once onLayout has seen a
 * size change, every onDraw rescales the text and icon by the ratio of the view's width to
 * BrowserActivity.screenHeight.
 */
package com.tm.uone.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tm.uone.BrowserApp;
import com.tm.uone.BrowserActivity;
import com.tm.uone.R;

/**
 * 仅仅负责在 VideoView 显示出错的信息和是否重试
 */

public class PlayerErrorView extends RelativeLayout {

    /**
     * Intrinsic size of the partscreen refresh image, read in init() and shared by all instances;
     * it is the base icon size when the view is scaled down.
     */
    private static int ICON_WIDTH;
    private static int ICON_HEIGHT;

    /**
     * Set on the first layout that changes size; until then onDraw leaves the sizes as they were
     * built.
     */
    private boolean laidOut = false;
    private float scale = 1.0f;

    private TextView messageText;
    private ImageView retryIcon; // 圆形刷新图标
    private Context context;

    public PlayerErrorView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public void init() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        setLayoutParams(params);
        setBackgroundColor(getResources().getColor(R.color.black_color_bg));
        setAlpha(0.9F);
        setGravity(Gravity.CENTER);

        Drawable image = getResources().getDrawable(R.mipmap.media_player_partscreen_update_normal);
        // Written again each time an instance is created, so the static values come from the view
        // built most recently.
        PlayerErrorView.ICON_WIDTH = image.getIntrinsicWidth();
        PlayerErrorView.ICON_HEIGHT = image.getIntrinsicHeight();
    }

    /**
     * Any other code leaves the current content in place. Codes 1 and 100 only show a short toast
     * (duration 0 is Toast.LENGTH_SHORT) and do not change the overlay.
     */
    public void handleError(int what, int extra) {
        switch (what) {
            case -110:
                showNetworkError();
                break;
            case 1:
                Toast.makeText(BrowserApp.getAppContext(), "MEDIA_ERROR_UNKNOWN (1, " + extra + ")", 0).show();
                break;
            case 100:
                Toast.makeText(BrowserApp.getAppContext(), "MEDIA_ERROR_SERVER_DIED (100, " + extra + ")", 0).show();
                break;
            case -1010:
                showUnsupported();
        }
    }

    public void showNetworkError() {
        // Clears earlier content, so switching between error layouts never stacks them.
        removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.addRule(CENTER_IN_PARENT);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(params);

        messageText = new TextView(context);
        messageText.setTextColor(context.getResources().getColor(R.color.white));
        messageText.setTextSize(18.0F);
        messageText.setGravity(Gravity.CENTER);
        messageText.setText(R.string.media_player_network_fail);
        // This id lets the icon's BELOW rule find the text.
        messageText.setId(R.id.media_player_error_text);

        retryIcon = new ImageView(context);
        retryIcon.setImageResource(R.drawable.media_player_partscreen_update);
        retryIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        iconParams.addRule(RelativeLayout.BELOW, messageText.getId());
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // A raw 30-pixel gap, which adjustForScale replaces later.
        iconParams.topMargin = 30;

        retryIcon.setLayoutParams(iconParams);

        layout.addView(messageText);
        layout.addView(retryIcon);

        setVisibility(View.VISIBLE);

        addView(layout);
    }

    public void showUnsupported() {
        removeAllViews();

        messageText = new TextView(context);
        messageText.setTextColor(context.getResources().getColor(R.color.white));
        messageText.setTextSize(18.0F);
        messageText.setGravity(Gravity.CENTER);
        messageText.setText(R.string.media_player_unsupport);

        // Cleared so that adjustForScale and setImvRefreshClickListener skip the icon from the
        // earlier layout.
        retryIcon = null;
        addView(messageText);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            laidOut = true;
            // Width relative to screen height. A 500-pixel-wide view with screenHeight 1000 gives
            // 0.5, and a view wider than the screen height gives more than 1 and is treated as
            // full screen.
            scale = (float) (right - left) / BrowserActivity.screenHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After the first sized layout this runs on every draw, not only when the size changes.
        if (laidOut)
            adjustForScale();
    }

    public void adjustForScale() {
        if (messageText != null) {
            // Above 1 the text goes back to 18sp; otherwise scale 0.5 gives 14 × 0.5 = 7sp.
            if (scale > 1.0F) {
                messageText.setTextSize(18.0F);
            } else {
                messageText.setTextSize(14.0F * scale);
            }
        }
        if (retryIcon != null) {
            if (scale > 1.0F) {// 全屏模式
                retryIcon.setImageResource(R.drawable.media_player_fullscreen_update);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) retryIcon.getLayoutParams();
                layoutParams.topMargin = 30;
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                retryIcon.setLayoutParams(layoutParams);
            } else {// 普通模式
                retryIcon.setImageResource(R.drawable.media_player_partscreen_update);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) retryIcon.getLayoutParams();
                // At scale 0.5 the gap is 10 pixels and the icon is half of ICON_WIDTH by half of
                // ICON_HEIGHT; the int cast drops fractions.
                layoutParams.topMargin = (int) (20.0F * scale);
                layoutParams.width = (int) (PlayerErrorView.ICON_WIDTH * scale);
                layoutParams.height = (int) (PlayerErrorView.ICON_HEIGHT * scale);
                retryIcon.setLayoutParams(layoutParams);
            }
        }
    }

    public void setImvRefreshClickListener(View.OnClickListener listener) {
        // Only the network-error layout has an icon, and each showNetworkError call creates a new
        // icon. The listener must therefore be set again after every such call; if it is set
        // earlier it is lost.
        if (retryIcon != null) {
            retryIcon.setOnClickListener(listener);
        }
    }
}
