/*
 * A single shared helper that puts feedback and favorite buttons over the current web page and
 * hides them after 3000 ms without a touch. show() reads the page URL and title from the web view.
 * If an overlay already exists for the same URL, it makes it visible again. Otherwise it inflates
 * a new overlay, wires the buttons and attaches it, replacing any earlier overlay that has the
 * same view id. Every touch or click restarts the timer. When the timer fires it calls hide(),
 * which stops the timer and drops the view reference, so the next show() builds a fresh overlay.
 */
package com.tm.uone.widgets;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tm.uone.R;
import com.tm.uone.browser.webView.VideoEnabledWebView;
import com.tm.uone.scheduler.TickListener;
import com.tm.uone.scheduler.TickTimer;

public class WebFloatingButton {

    /**
     * getInstance() creates this once, from the first activity passed in. Later calls ignore their
     * argument, and show() updates the activity instead.
     */
    private static WebFloatingButton instance = null;
    private static final int DELAY_MS = 3000;
    private TickTimer timer = null;
    private TickListener timerCallback = null;

    private Activity activity = null;
    private LayoutInflater inflater = null;
    private View floatView = null;
    private String lastUrl = "";
    private String currentUrl = "";
    private String currentTitle = "";

    private WebFloatingButton(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
    }

    public static WebFloatingButton getInstance(Activity activity) {
        if(instance == null) {
            instance = new WebFloatingButton(activity);
        }
        return instance;
    }

    public void show(final Activity activity, ViewGroup view) {
        // Any other view type is rejected with a line on standard output, and nothing is shown.
        if (!(view instanceof WebView) && !(view instanceof VideoEnabledWebView)) {
            System.out.print("the view must be WebView or VideoEnabledWebView!");
            return;
        }

        if (view instanceof WebView) {
            currentUrl = ((WebView)view).getUrl();
            currentTitle = ((WebView)view).getTitle();
        } else if (view instanceof VideoEnabledWebView) {
            currentUrl = ((VideoEnabledWebView)view).getUrl();
            currentTitle = ((VideoEnabledWebView)view).getTitle();
        }

        // With a null or empty URL nothing is shown. The URL and title fields have already been
        // overwritten at this point, though.
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }


        // The activity is kept current so that the feedback dialog and the favorite popup open on
        // the activity that called show().
        if (this.activity == null || this.activity != activity) {
            this.activity = activity;
        }
        // Reuse happens only when a view is still held and the URL has not changed. After hide(),
        // floatView is null, so the overlay is always rebuilt.
        if (floatView != null && TextUtils.equals(currentUrl, lastUrl)) {
            floatView.setVisibility(View.VISIBLE);
            restartTimer();
        } else {
            // Once this check has run, lastUrl always equals currentUrl.
            if (TextUtils.isEmpty(lastUrl) || !TextUtils.equals(currentUrl, lastUrl)) {
                lastUrl = currentUrl;
            }

            floatView = inflater.inflate(R.layout.layout_topfloating, null);
            final ImageView feedbackBtn = (ImageView)floatView.findViewById(R.id.iv_floating_feecback);
            final ImageView favoriteBtn = (ImageView)floatView.findViewById(R.id.iv_floating_favorite);
            final ImageView bg1 = (ImageView)floatView.findViewById(R.id.iv_floating_feecback_bg);
            final ImageView bg2 = (ImageView)floatView.findViewById(R.id.iv_floating_favorite_bg);
            feedbackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restartTimer();
                    openFeedback(currentUrl);
                }
            });

            favoriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restartTimer();
                    openFavorite(currentTitle, currentUrl);
                }
            });

            // The touch listeners return false so the click listeners still fire. While pressed,
            // they show the button's background at alpha 100 of 255, and they restart the timer on
            // every event.
            feedbackBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        bg1.getBackground().setAlpha(100);
                        bg1.setVisibility(View.VISIBLE);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        bg1.setVisibility(View.GONE);
                    }
                    restartTimer();
                    return false;
                }
            });

            favoriteBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        bg2.getBackground().setAlpha(100);
                        bg2.setVisibility(View.VISIBLE);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        bg2.setVisibility(View.GONE);
                    }
                    restartTimer();
                    return false;
                }
            });

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The overlay sits at the bottom-right, 240 px above the bottom and 20 px from the
            // right.
            lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            lp.bottomMargin = 240;
            lp.rightMargin = 20;
            floatView.setLayoutParams(lp);
            floatView.setId(R.id.float_view);

            // A VideoEnabledWebView takes the overlay as its own child. A WebView's overlay goes
            // into the WebView's parent, and only when that parent is a FrameLayout. Otherwise
            // nothing is attached, but the timer still starts.
            if (view instanceof VideoEnabledWebView) {
                // Removing the old overlay by its id keeps earlier overlays, which hide() only
                // sets to GONE, from piling up.
                View oldView = view.findViewById(R.id.float_view);
                if (oldView != null) {
                    view.removeView(oldView);
                }
                view.addView(floatView);
            } else if (view instanceof WebView) {
                ViewParent parent = view.getParent();
                if (parent != null && parent instanceof FrameLayout)
                {
                    View oldView = ((FrameLayout)parent).findViewById(R.id.float_view);
                    if (oldView != null) {
                        ((FrameLayout)parent).removeView(oldView);
                    }
                    ((FrameLayout)parent).addView(floatView);
                }
            }

            restartTimer();
        }
    }

    /**
     * The view is set to GONE but stays in the hierarchy until the next show() removes it by id.
     */
    public void hide() {
        stopTimer();
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
            floatView = null;
        }
    }

    public void restartTimer() {
        startTimer(DELAY_MS);
    }

    /**
     * stopTimer() discards the old timer and callback, so each start builds new ones and runs for
     * DELAY_MS, which is 3000 ms.
     */
    private void startTimer(long timerDelay) {
        stopTimer();
        if(null == timer) {
            timer = new TickTimer();
        }
        if(null == timerCallback) {
            timerCallback = new TickListener() {
                @Override
                public void onTick(Object o) {
                    hide();
                }
            };
        }
        timer.start(DELAY_MS, timerCallback);
    }

    private void stopTimer() {
        if(null != timer) {
            // The timer is stopped only if it is running, and then dropped either way.
            if(timer.isRunning()) {
                timer.stop();
            }
            timer = null;
        }
        if(null != timerCallback) {
            timerCallback = null;
        }
    }

    private void openFeedback(String currentUrl) {
        // Opens a new feedback dialog on the current activity for the page URL.
        new FeedbackDialog(activity).showFeedback(currentUrl);
    }

    private void openFavorite(String currentTitle, String currentUrl) {
        // Opens a new favorite popup with the page URL and title.
        final FavoritePopup favoritePopup = new FavoritePopup(activity);
        favoritePopup.showPopup(currentUrl, currentTitle);
    }
}
