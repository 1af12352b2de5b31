/*
 * Shows a small image button in its own floating window above the activity, lets the user drag it
 * with a finger, and reports a tap to a listener. show() builds the window parameters, wires the
 * touch handling and adds the view. During a drag, updatePosition() moves the window; remove()
 * takes the view down and copies its last position into static fields, so the next show() opens at
 * the same spot. Two static helpers turn the activity's fullscreen flag on and off.
 */
package com.tm.uone.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.util.BrowserUtils;

public class DraggableWindow {
    private  final static String TAG = "FloatWindowTest";

    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    ImageView floatButton;
    private float touchOffsetX = 0,touchOffsetY = 0;
    private float rawX = 0,rawY = 0;
    private float downRawX = 0, downRawY = 0;
    private FloatClickListener clickListener;
    /**
     * Static, so the position is shared by every instance. It starts 100 px in from the right edge
     * and 215 px up from the bottom of the screen, and remove() overwrites it.
     */
    private static int savedX = BrowserUtils.getScreenWidth(BrowserApp.getAppContext()) - 100;
    private static int savedY = BrowserUtils.getScreenHeight(BrowserApp.getAppContext()) - 215;

    public DraggableWindow() {

    }

    @SuppressLint("ClickableViewAccessibility")
    public void show(final Activity activity) {
        windowManager = (WindowManager) BrowserApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // Below API 19 the window uses TYPE_PHONE; from API 19 on it uses TYPE_TOAST.
        if (Build.VERSION.SDK_INT < 19){
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key input going to the activity behind the button.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // LEFT|TOP gravity makes x and y plain offsets from the top-left corner, which is the same
        // frame the raw touch coordinates use in updatePosition().
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        layoutParams.x = savedX;
        layoutParams.y = savedY;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        floatButton = new ImageView(activity);
        floatButton.setImageResource(R.drawable.image_fullscreen_selector);

        floatButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of the visible display frame is the status bar height, so subtracting it
                // from the raw y measures the finger from below the status bar.
                Rect outRect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                int statusBarHeight = outRect.top;

                rawX = event.getRawX();
                rawY = event.getRawY() - statusBarHeight;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // This is where the finger landed inside the button. It is kept so that
                        // dragging moves the button without making its corner jump under the
                        // finger.
                        touchOffsetX = event.getX();
                        touchOffsetY = event.getY();
                        downRawX = rawX;
                        downRawY = rawY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updatePosition();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchOffsetX = 0;
                        touchOffsetY = 0;
                        // a release close to the press point counts as a click
                        if (Math.abs(rawX - downRawX) < 5 && Math.abs(rawY - downRawY) < 5) {
                            if (clickListener != null) {
                                clickListener.onClick();
                            }
                        }
                        break;
                }
                // Returning true consumes every event, so the later MOVE and UP events keep coming
                // to this listener.
                return true;
            }
        });

        // If addView throws, the exception is swallowed and the button is simply not shown.
        try{
            windowManager.addView(floatButton, layoutParams);
        } catch (Exception e) {

        }
    }

    public void setClickListener(FloatClickListener listener) {
        clickListener = listener;
    }

    private void updatePosition() {
        if(layoutParams != null) {
            // Example: the press was at (30, 20) inside the view, and the finger is now at raw
            // (500, 800) after the status bar shift, so the window moves to (470, 780).
            layoutParams.x= (int)( rawX- touchOffsetX);
            layoutParams.y= (int)(rawY - touchOffsetY);
            if(windowManager != null && floatButton != null) {
                windowManager.updateViewLayout(floatButton, layoutParams);
            }
        }
    }

    public void remove() {
        // Each block checks its fields for null, so a second call, or a call before show(), does
        // nothing.
        if(windowManager != null && floatButton != null) {
            try {
                windowManager.removeView(floatButton);
            } catch (Exception ex) {
            }
            windowManager = null;
            floatButton = null;
            clickListener = null;
        }

        if (layoutParams != null) {
            // Keeping the last position in the static fields lets the next show() reopen the
            // button where the user left it.
            savedX = layoutParams.x;
            savedY = layoutParams.y;
            layoutParams = null;
        }
    }

    /**
     * Clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS on the activity window, and prints any
     * exception instead of throwing it.
     */
    public static void exitFullscreen(final Activity activity) {
        try {
            WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attr);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    public static void enterFullscreen(final Activity activity) {
        // Passing FLAG_FULLSCREEN as the mask changes only that bit and leaves the other window
        // flags as they are.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Called when a press is released within 5 px of where it started on both axes.
     */
    public interface FloatClickListener{
        void onClick();
    }
}
