/*
 * Builds the bottom control bar for video playback: a current-time label, a seek bar styled from
 * an XML layout's attributes, a total-time label and, in mode 0 only, a clarity label and a
 * full-screen toggle. Its styling follows a scale equal to the bar's width divided by the screen
 * width. onLayout computes that scale and flags a pending update, and onDraw applies
 * updateLayoutForScale before drawing, switching between full-screen styling (scale 1 or more) and
 * partial-screen styling. Public setters forward to the child views behind null checks, and
 * updateProgress maps a position and duration onto the seek bar and time labels.
 */
package com.tm.uone.player;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tm.uone.BrowserApp;
import com.tm.uone.BrowserActivity;
import com.tm.uone.R;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.util.AppUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 视频播放底部控制栏
 * 
 * 
 */
public class PlayerControlBar extends RelativeLayout {

    /**
     * Margins are converted from 10, 15 and 20 dp with the application context when the class
     * loads; updateLayoutForScale multiplies them by scale.
     */
    private static int MARGIN_SMALL = AppUtils.dpToPx(BrowserApp.getAppContext(),10);

    private static int MARGIN_MEDIUM = AppUtils.dpToPx(BrowserApp.getAppContext(),15  );

    private static int MARGIN_LARGE = AppUtils.dpToPx(BrowserApp.getAppContext(),20);

    /**
     * createViews sets the maximum to 100, which updateProgress treats as percent mode; any other
     * non-zero maximum receives raw positions.
     */
    private SeekBar seekBar;

    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView clarityView;
    
    private TextView exitFullScreenView;

    /**
     * Unscaled bar height from the constructor; updateLayoutForScale multiplies it by scale and
     * floors it at BaseVideoView.defaultMargin.
     */
    private int height;
    /**
     * Starts at 1, so the first updateLayoutForScale call made from init applies full-screen
     * styling until a layout pass changes the scale.
     */
    private float scale = 1;
    /**
     * Only 0 creates the clarity and toggle views; with any other value those two fields stay null
     * and every method that uses them checks for null first.
     */
    private int mode = -1;

    /**
     * Constructor context, used by setTvClarity to resolve colours; createViews works with the
     * application context instead.
     */
    private Context context;

    /**
     * Set by onLayout when the bounds change and cleared by onDraw after it applies the scaled
     * layout, so the work is done once for each change.
     */
    private boolean layoutPending = false;

    /**
     * mode and height must be stored before init runs, since both createViews and
     * updateLayoutForScale read them.
     */
    public PlayerControlBar(Context context, int mode, int mHeight) {
        super(context);
        this.context = context;
        this.mode = mode;
        this.height = mHeight;
        init();
    }

    private void init() {
        createViews(BrowserApp.getAppContext());

        // This must follow createViews, which sets the layout params and child views that
        // updateLayoutForScale reads and changes.
        updateLayoutForScale();
    }

    private void createViews(Context context) {
        setBackgroundResource(R.mipmap.media_player_partscreen_bottombar_bg);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        // The bar's own params are set here so that getLayoutParams() is not null when
        // updateLayoutForScale sets the height during init.
        setLayoutParams(lp);

        currentTimeView = new TextView(context);
        currentTimeView.setGravity(Gravity.CENTER);
        currentTimeView.setText("00:00");
        currentTimeView.setTextColor(getResources().getColor(android.R.color.white));
        currentTimeView.setId(R.id.media_player_current_time);
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        currentTimeView.setLayoutParams(lp2);


        // In mode 0 the toggle sits at the right edge and the clarity label is placed to its left.
        if (mode == 0) {
        	exitFullScreenView =  new TextView(context);
        	exitFullScreenView.setText("小窗");
    		exitFullScreenView.setTextSize(14);
    		exitFullScreenView.setTextColor(context.getResources().getColor(android.R.color.white));
    		exitFullScreenView.setId(R.id.media_player_toggle_full_screen);
    		exitFullScreenView.setGravity(Gravity.CENTER);
    		LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		exitFullScreenView.setLayoutParams(lp3);
            
            // The clarity label starts hidden and gray; updateLayoutForScale and setTvClarity
            // decide when it shows and what colour it takes.
            clarityView = new TextView(context);
            clarityView.setText("标清");
            clarityView.setTextColor(context.getResources().getColor(R.color.gray_dark));
            clarityView.setGravity(Gravity.CENTER);
            clarityView.setVisibility(View.GONE);
            clarityView.setId(R.id.media_player_toggle_clarity);
            LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp4.addRule(RelativeLayout.CENTER_VERTICAL);
            lp4.addRule(RelativeLayout.LEFT_OF, exitFullScreenView.getId());
            clarityView.setLayoutParams(lp4);
        }

        totalTimeView = new TextView(context);
        totalTimeView.setText("00:00");
        totalTimeView.setGravity(Gravity.CENTER);
        totalTimeView.setTextColor(getResources().getColor(android.R.color.white));
        totalTimeView.setId(R.id.media_player_total_time);
        LayoutParams lp5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp5.addRule(RelativeLayout.CENTER_VERTICAL);
        // clarityView is non-null only in mode 0; otherwise total time is pinned to the right edge
        // with 80 dp of right padding where the extra views would be.
        if (clarityView != null) {
            lp5.addRule(RelativeLayout.LEFT_OF, clarityView.getId());
        } else {
            lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            totalTimeView.setPadding(0, 0, AppUtils.dpToPx(BrowserApp.getAppContext(),80), 0);
        }
        totalTimeView.setLayoutParams(lp5);

        AttributeSet attrs = null;
        // The parser's attribute set is taken before the loop moves it, and the SeekBar reads the
        // attributes at its current position when it is built.
        XmlResourceParser parser = context.getResources().getXml(R.layout.custom_seek_bar);

        // 使用Pull解释器解释该XML布局文件
        attrs = Xml.asAttributeSet(parser);
        try {
            int type = 0;
            // Advances to the first start tag so that the attribute set shows the root element's
            // attributes; the empty body is deliberate.
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            }
            // If no start tag is found, this only logs an error in debug mode, and the seek bar is
            // still built from the parser.
            if (type != XmlPullParser.START_TAG) {
                CrashLogger.logError("seekbar", "the xml file is error!\n");
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        seekBar = new SeekBar(context, attrs);
        // Closed only after the SeekBar constructor has read the attributes.
        parser.close();
        seekBar.setMax(100);
        seekBar.setIndeterminate(false);
        seekBar.setMinimumHeight(1);
        // Raw pixel padding that updateLayoutForScale later replaces with the scaled margin.
        seekBar.setPadding(16, 10, 16, 10);
        seekBar.setId(R.id.media_player_skb);
        LayoutParams lp6 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp6.addRule(RelativeLayout.CENTER_VERTICAL);
        // The seek bar fills the space between the two time labels, so those labels need their ids
        // before these rules are added.
        lp6.addRule(RelativeLayout.RIGHT_OF, currentTimeView.getId());
        lp6.addRule(RelativeLayout.LEFT_OF, totalTimeView.getId());
        seekBar.setLayoutParams(lp6);

        addView(currentTimeView);
        addView(seekBar);
        addView(totalTimeView);

        if (mode == 0) {
            addView(clarityView);
            addView(exitFullScreenView);
        }
    }

    
    /**
     * Integer division comes first in smallMargin. For example, if MARGIN_SMALL is 20 px,
     * MARGIN_MEDIUM 30 and MARGIN_LARGE 40, a scale of 0.5 gives smallMargin 20/2*0.5 = 5,
     * mediumMargin 10, recommendMargin 15, center 20 and a text size of 7.
     */
    private void updateLayoutForScale() {
        // Scaled values

        final int smallMargin = (int) (MARGIN_SMALL / 2 * scale);
        final int mediumMargin = (int) (MARGIN_SMALL * scale);
        final int recommendMargin = (int) (MARGIN_MEDIUM * scale);
        final int center = (int) (MARGIN_LARGE * scale);

        float textSize = (float) (14 * scale);

        // Keeps the text readable on very small bars; a scale of 0.3 would give 4.2, which is
        // raised to 5.
        if (textSize < 5) {
            textSize = 5;
        }

        // For example, a height of 120 at scale 0.5 gives 60, unless BaseVideoView.defaultMargin
        // is larger, in which case that value is used.
        int childHeight = (int) (height * scale);
        if (childHeight < BaseVideoView.defaultMargin) {
            childHeight = BaseVideoView.defaultMargin;
        }
        getLayoutParams().height = childHeight;

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) currentTimeView.getLayoutParams();
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) totalTimeView.getLayoutParams();

        currentTimeView.setTextSize(textSize);
        totalTimeView.setTextSize(textSize);

        // The time labels are inset from the bar edges by the scaled large margin.
        lp2.leftMargin = center;
        lp3.rightMargin = center;

        // Full-screen branch: the bar is at least as wide as the screen.
        if (scale >= 1) {
            // 全屏
            setBackgroundResource(R.mipmap.media_player_fullscreen_bottombar_bg);
            seekBar.setPadding(center, 10, center, 10);
            seekBar.setThumb(getResources().getDrawable(R.mipmap.media_player_light_point));
            
            // The toggle shows text on a transparent background in a square with childHeight
            // sides, and the clarity label becomes visible.
            if (mode == 0) {
                LayoutParams lp4 = (LayoutParams) clarityView.getLayoutParams();
                lp4.rightMargin = recommendMargin;
                clarityView.setTextSize(textSize);
                clarityView.setPadding(mediumMargin, mediumMargin, mediumMargin, mediumMargin);
                clarityView.setVisibility(View.VISIBLE);

                exitFullScreenView.setTextSize(textSize);
                exitFullScreenView.setText("小窗");
                exitFullScreenView.setBackgroundResource(R.color.transparent);
                LayoutParams lp5 = (LayoutParams) exitFullScreenView.getLayoutParams();
                lp5.width = childHeight;
                lp5.height = childHeight;
                lp5.rightMargin = recommendMargin;
                lp5.bottomMargin = 0;
            }

        } else {
            // 非全屏
            setBackgroundResource(R.mipmap.media_player_partscreen_bottombar_bg);
            seekBar.setPadding(center, 10, center, 10);
            seekBar.setThumb(getResources().getDrawable(R.mipmap.media_player_partscreen_light_point));
            // Partial-screen branch: the clarity label is hidden and the toggle shows the
            // enter-full-screen drawable with no text.
            if (mode == 0) {
                clarityView.setVisibility(View.GONE);

                exitFullScreenView.setText("");
                exitFullScreenView.setTextSize(textSize);
                exitFullScreenView.setBackgroundResource(R.drawable.media_player_enter_fullscreen);
                LayoutParams lp5 = (LayoutParams) exitFullScreenView.getLayoutParams();
                lp5.width = childHeight;
                lp5.height = childHeight;
                lp5.rightMargin = smallMargin;
                lp5.bottomMargin = -15;
            }

        }
    }

    /**
     * Returns 0 when there is no seek bar.
     */
    public int getSkbProgress() {
        return seekBar != null ? seekBar.getProgress() : 0;
    }

    public void setTotalTimeVisiable(int visiable) {
        if (totalTimeView != null) {
            totalTimeView.setVisibility(visiable);
        }
    }

    public void setCurrentTimeVisiable(int visiable) {
        if (currentTimeView != null) {
            currentTimeView.setVisibility(visiable);
        }
    }

    public void setskbProgressVisiable(int visiable) {
        if (seekBar != null) {
            seekBar.setVisibility(visiable);
        }
    }

    /**
     * resolutionsModel must be a valid index into ClarityNames.names. Only values 0 to 3 make the
     * label clickable and white; others leave it gray and not clickable. Visibility follows the
     * current scale, just as in updateLayoutForScale.
     */
    public void setTvClarity(int resolutionsModel) {
        if (clarityView != null) {
            if (scale >= 1) {
                clarityView.setVisibility(View.VISIBLE);
            } else {
                clarityView.setVisibility(View.GONE);
            }
            clarityView.setText(ClarityNames.names[resolutionsModel]);
            boolean clickable = (resolutionsModel >= 0 && resolutionsModel < 4);
            int subtitleColor = clickable ? R.color.white : R.color.gray_dark;
            clarityView.setClickable(clickable);
            clarityView.setTextColor(context.getResources().getColor(subtitleColor));
        }
    }

    public void setSkbProgressPressed(boolean b) {
        if (seekBar != null) {
            seekBar.setPressed(b);
        }
    }
    
    /**
     * Setting any value other than 100 switches updateProgress from percent mode to raw-position
     * mode.
     */
    public void setSkbProgressMax(int progress) {
        if (seekBar != null) {
            seekBar.setMax(progress);
        }
    }
    
    public void setSkbProgress(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    /**
     * The long is cast to int, so values above Integer.MAX_VALUE wrap.
     */
    public void setSkbProgress(long progress) {
        if (seekBar != null) {
            seekBar.setProgress((int) progress);
        }
    }
    
    public void setSkbProgressEnable(boolean b) {
        if (seekBar != null) {
            seekBar.setEnabled(b);
        }
    }

    public void setSecondaryProgress(int progress) {
        if (seekBar != null) {
            seekBar.setSecondaryProgress(progress);
        }
    }

    public boolean isSkbProgressPressed() {
        return seekBar != null ? seekBar.isPressed() : false;
    }
    
    public int getSkbProgressMax() {
        return seekBar != null ? seekBar.getMax() : 0;
    }


    public void setTvClarityEnable(boolean b) {
        if (clarityView != null) {
            clarityView.setEnabled(b);
        }
    }

    public void setTvExitFullScreenEnable(boolean b) {
        if (exitFullScreenView != null) {
            exitFullScreenView.setEnabled(b);
        }
    }
    
    public void setTvClarityText(String text) {
        if (clarityView != null) {
            clarityView.setText(text);
        }
    }

    public void setTvCurrentTime(String text) {
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    public void setTvTotalTime(String text) {
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(listener);
        }
    }
    
    
    public void setImvExitFullScreenOnClickListener(OnClickListener listener) {
        if (exitFullScreenView != null) {
            exitFullScreenView.setOnClickListener(listener);
        }
    }
    
    public void setTvClarityOnClickListener(OnClickListener listener) {
        if (clarityView != null) {
            clarityView.setOnClickListener(listener);
        }
    }

    /**
     * Returns both labels to 00:00 and clears the primary and secondary progress.
     */
    public void resetProgress() {
        setTvCurrentTime("00:00");
        setTvTotalTime("00:00");
        setSkbProgress(0);
        setSecondaryProgress(0);
    }

    /**
     * current is clamped to duration first. In percent mode the product is taken in long so it
     * cannot overflow; for example, current 30000 and duration 120000 give 100L*30000/120000 = 25.
     */
    public void updateProgress(int current, int duration) {
        if (current > duration) {
            current = duration;
        }
        // The helper receives the value in seconds, along with the full duration.
        String totalTime = PlayerUtils.formatTime(duration / 1000, duration);
        String currentTime = PlayerUtils.formatTime(current / 1000, duration);

        if (getSkbProgressMax() == 100 && duration > 0) {
            long progress = 100L * current / duration;
            setSkbProgress((int) progress);
        } else if (getSkbProgressMax() != 0) {
            setSkbProgress(current);
        }

        setTvCurrentTime(currentTime);
        setTvTotalTime(totalTime);
    }

    /**
     * Long variant of the same mapping, with labels built by formatTimeMillis; 100 * current is
     * already long arithmetic because current is long.
     */
    public void updateProgress(long current, long duration) {
        if (current > duration) {
            current = duration;
        }
        String totalTime = PlayerUtils.formatTimeMillis(duration / 1000, duration);
        String currentTime = PlayerUtils.formatTimeMillis(current / 1000, duration);

        if (getSkbProgressMax() == 100 && duration > 0) {
            long progress = 100 * current / duration;
            setSkbProgress((int) progress);
        } else if (getSkbProgressMax() != 0) {
            setSkbProgress(current);
        }

        setTvCurrentTime(currentTime);
        setTvTotalTime(totalTime);
    }
    
    
    /**
     * Only a change in bounds recomputes scale. For example, a bar 540 px wide on a screen 1080 px
     * wide gives 0.5, which selects partial-screen styling at the next draw.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            scale = (float) (r - l) / BrowserActivity.screenWidth;

            layoutPending = true;
        }

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The scaled layout is applied just before drawing, and the flag is cleared so that
        // redraws without a bounds change skip this work.
        if (layoutPending) {
            updateLayoutForScale();
            layoutPending = false;
        }

        super.onDraw(canvas);
    }

    public float getScale() {
        return scale;
    }


    /**
     * Stores the value without flagging a re-layout; getScale and setTvClarity read it, and the
     * next bounds change in onLayout overwrites it.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }


}
