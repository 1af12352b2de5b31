/*
 * Abstract FrameLayout that shows a video surface with a title bar, center overlay, bottom control
 * bar, error view and clarity picker, and reacts to the MediaController's playback callbacks. The
 * periodic ProgressTimerTask, the TouchListener gestures and the show/hide-controls helpers report
 * through numbered messages to a single Handler rather than always touching views themselves. Its
 * hint icon ids 3, 4 and 5 match the seek, volume and brightness gesture modes. Playback start
 * builds the surface through SurfaceSetupTask, which attaches this view to the activity's decor
 * view and only then creates the bars and touch listener, so view helpers null-check their
 * targets. The fullScreen flag, set from the current orientation, decides which gestures apply and
 * which layout and system UI flags are used. Hooks such as onSlideFinished, canRotateScreen,
 * isPortraitLocked, isStatusBarHidden and updateDownloadIcon return defaults or do nothing here.
 */
package com.tm.uone.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.entity.MediaPlayerInfo;
import com.tm.uone.scheduler.TaskTimer;
import com.tm.uone.scheduler.TickListener;
import com.tm.uone.scheduler.TickTimer;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.NetworkUtil;
import com.tm.uone.widgets.slidingmenu.ScreenUtil;

import java.util.TimerTask;

/**
 * A subclass must assign controller before anything reaches getMediaInfo, because that method and
 * most state checks dereference it without a null test.
 */
public abstract class BaseVideoView extends FrameLayout implements MediaController.PlaybackListener {

    private static final String TAG = BaseVideoView.class.getSimpleName();
    /**
     * Read once and compared against KITKAT, JELLY_BEAN and ICE_CREAM_SANDWICH to pick the system
     * UI flag set in setImmersiveSystemUi.
     */
    protected static final int sdkVersion = Build.VERSION.SDK_INT;
    /** 状态栏高度 */
    protected final static int statusBarHeight = ScreenUtil.getStatusBarHeight(BrowserApp.getAppContext());
    /** 屏幕宽高*/
    protected final static int screenWidth = ScreenUtil.getScreenWidth(BrowserApp.getAppContext());
    /**
     * These constants are computed once when the class loads and never change afterwards; the
     * touch listener and the layout helpers read BrowserActivity's screen size instead, swapping
     * width and height by orientation.
     */
    protected final static int screenHeight = ScreenUtil.getScreenHeight(BrowserApp.getAppContext());

    /** UI组件*/
    protected RelativeLayout rootLayout;
    protected PlayerTitleBar titleView;
    protected PlayerErrorView failureView;
    protected PlayerOverlay centerView;
    protected PlayerControlBar bottomView;
    protected ClaritySelectView guideView;

    /** 核心播放类 */
    protected MediaController controller;
    /** 视频最早占满的宽度*/
    protected final static int maxWidth = screenWidth;
    /** 视频全屏后缩放的高度*/
    protected final static int scaledHeight = (int) Math.ceil(screenWidth * ((float) screenWidth / screenHeight));

    protected VideoSurfaceView surfaceView;
    protected SurfaceHolder surfaceHolder;
    protected Context context;
    /** SeekBar进度条事件 */
    private SeekBarListener seekBarListener;
    /** 触屏机制*/
    protected ScaleGestureDetector scaleDetector;
    /** 视频窗口的布局*/
    protected FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    protected int barHeight;
    /**
     * Root view of the activity window; SurfaceSetupTask adds this whole player into it and
     * releaseSurface removes it again, so the player is a window-level overlay rather than a child
     * of the page layout.
     */
    protected FrameLayout decorView;
    public final static int defaultMargin = AppUtils.dpToPx(BrowserApp.getAppContext(), 30);
    /** 控制栏(标题/播放按钮/时间等)是否可见*/
    protected boolean controlsVisible = false;
    /** 全屏标记*/
    protected boolean fullScreen = false;
    /** 屏幕方向是否改变*/
    protected boolean orientationChanged = false;
    /** 失去焦点前是否在播放*/
    private boolean resumeAfterFocus = false;
    protected FullScreenHost playerHelper;
    /** 线程定时器*/
    private TaskTimer progressTimer;
    /**
     * progressTimer doubles as the running flag: startProgressTimer schedules only while it is
     * null and stopProgressTimer cancels and nulls it, so repeated start calls never stack a
     * second task.
     */
    private TimerTask progressTask;

    /**
     * The superclass gets the application context while the passed context is kept for window
     * work; it is cast to Activity here and in many methods, so the caller must pass an Activity
     * or a ClassCastException follows.
     */
    public BaseVideoView(@NonNull Context context) {
        super(BrowserApp.getAppContext());
        this.context = context;
        // Bar height is 15% of BrowserActivity.screenHeight, truncated: for 1920 it gives 288, and
        // the same value is handed to the title bar, overlay, control bar and clarity picker.
        this.barHeight = (int) (com.tm.uone.BrowserActivity.screenHeight * 0.15);
        decorView = (FrameLayout) ((Activity) context).getWindow().getDecorView();
    }

    /**
     * Created lazily by startHideControlsTimer and thrown away by stopHideControlsTimer, so each
     * new show of the controls builds a fresh timer and listener.
     */
    private TickListener hideControlsTask;
    private TickTimer heartbeatPinger;

    /**
     * new Handler() binds to the looper of the constructing thread, so the timer task posts here
     * instead of changing views on its own thread; case numbers are message codes sent by
     * ProgressTimerTask, TouchListener, showControls and hideControls.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int position;
            int duration;
            String messageText;

            switch (msg.what) {
                // Playback progress from the timer task: arg1 is the current position and arg2 the
                // duration, both in milliseconds cut to int.
                case 0:

                    position = msg.arg1;
                    duration = msg.arg2;

                    // Progress is drawn only when the position moved past the last recorded one;
                    // with a stored 10000 and a new 10000 the player counts as stalled and the
                    // spinner is shown instead.
                    if (duration > 0 && position > getMediaInfo().getLastPlayPosition()) {
                        hideLoading();
                        updateBottomViewProgress(position, duration);
                    }

                    else {
                        showLoading();
                    }

                    // Stored on every tick, so the next tick compares against this one whether or
                    // not the bar was updated.
                    getMediaInfo().setLastPlayPosition(position);
                    break;

                // Shows the title and bottom bars; the flag check makes a second show message a
                // no-op.
                case 1:
                    if (!controlsVisible) {
                        controlsVisible = true;
                        setBottomViewVisiable(View.VISIBLE);
                        setTitleViewVisiable(View.VISIBLE);
                        // Center button goes to state 2 only when media is both playing and past
                        // the prepared state.
                        if (isPlaying2() && isPrepared()) {
                            setCenterViewControlBtnState(2);
                        }
                    }
                    break;

                // Sent once for live streams: the spinner is cleared and the seek bar disabled
                // since a live stream has no seekable duration.
                case 6:
                    hideLoading();
                    setBottomViewSkbProgressEnable(false);
                    break;

                // Sent after a long stall, putting the play icon back and re-applying the
                // keep-screen-on flag.
                case 8:
                    showPlayIcon();
                    keepScreenOn();
                    break;

                case 9:
                    showLoading();
                    break;

                // Seek bar moved: arg1 is milliseconds, so it is divided by 1000 before formatting
                // the current-time label.
                case 10:
                    String currentTime;
                    if (bottomView != null) {
                        currentTime = PlayerUtils.formatTime(msg.arg1 / 1000, controller.getMediaInfo().getDuration());
                        bottomView.setTvCurrentTime(currentTime);
                    }
                    break;

                // Seek gesture preview; arg1 is the target and arg2 the start position in
                // milliseconds.
                case 12:
                    position = msg.arg1;
                    int startPosition = msg.arg2;
                    String time = PlayerUtils.formatTime(position / 1000, controller.getMediaInfo().getDuration());
                    // True when the target lies ahead of the position the drag started from;
                    // passed to the hint as its direction flag.
                    boolean preHidden = position > startPosition;

                    showMessage(0, time, preHidden, 3);

                    // Marking the seek bar pressed makes the timer task stop posting progress and
                    // keeps case 262 from hiding the bars mid-gesture.
                    setBottomViewSkbPressed(true);
                    setBottomViewSkbProgress(position);
                    break;

                // Volume percent from the gesture; the flag is false only at 0%.
                case 13:
                    messageText = msg.arg1 + "%";
                    showMessage(0, messageText, msg.arg1 > 0, 4);
                    break;

                case 14:
                    messageText = msg.arg1 + "%";
                    showMessage(0, messageText, msg.arg1 > 0, 5);
                    break;

                // Delivered 500 ms after a finger lift with the gesture's touchMode in arg1;
                // pending hint messages of that gesture are dropped so a late one cannot reopen
                // the hint.
                case 15:
                    int movePlayAction = msg.arg1;
                    // For a seek gesture the real seek uses the seek bar's progress, which case 12
                    // kept at the dragged target.
                    if (movePlayAction == 3) {
                        handler.removeMessages(12);
                        if (bottomView != null) {
                            int newPos = bottomView.getSkbProgress();
                            seekTo(newPos);
                        }
                    } else if (movePlayAction == 5) {
                        handler.removeMessages(14);
                    } else if (movePlayAction == 4) {
                        handler.removeMessages(13);
                    }

                    showMessageText(8, "");
                    break;

                case 16:
                    setCenterViewControlVisiable(msg.arg1);
                    break;

                // Falls through so that code 17 hides the spinner and then the whole center view,
                // like code 18.
                case 17:
                    hideLoading();
                    // falls through

                case 18:
                    hideCenterView();
                    break;

                // Hides the bars unless the user is holding the seek bar; the play icon is hidden
                // only while media plays, so a paused video keeps its play button.
                case 262:
                    if (controlsVisible && !isSeekBarPressed()) {
                        controlsVisible = false;
                        setTitleViewVisiable(View.GONE);
                        setBottomViewVisiable(View.GONE);
                        hideGuide();
                        if (isPlaying2()) {
                            setCenterViewControlVisiable(View.GONE);
                        }
                    }
                    break;

                default:
                    break;
            }

            // Handler's default handleMessage is reached for every code after the switch.
            super.handleMessage(msg);
        }

    };

    /** 获取线程播放网络视频的定时器和任务task*/
    class ProgressTimerTask extends TimerTask {

        /**
         * Counts timer ticks spent in a stall; reset to 0 each tick that reports progress.
         */
        int retryCount = 0;

        @Override
        public void run() {

            try {

                // A prepared live stream needs no progress, so the task posts code 6 and stops its
                // own timer.
                if (isPrepared() && getMediaInfo().isLive()) {
                    handler.sendEmptyMessage(6);
                    stopProgressTimer();
                    return;
                }

                // Before preparation no position is read; idle and preparing states are told
                // apart.
                if (!isPrepared()) {

                    if (isIdle()) {
                        // Idle means nothing is loading: every queued message is dropped first so
                        // no late progress or show message overrides the hidden center view.
                        handler.removeCallbacksAndMessages(null);
                        handler.sendEmptyMessage(18);
                    } else {
                        handler.sendEmptyMessage(9);
                        Message msg = Message.obtain();
                        msg.what = 16;
                        msg.arg1 = GONE;
                        handler.sendMessage(msg);
                    }
                    return;
                }

                // Progress is posted only while playing and while the user is not dragging the
                // seek bar, so timer updates never fight the finger.
                boolean playing = isPlaying2();
                if (playing && !isSeekBarPressed()) {
                    // Both values are cast to int to fit Message arg fields.
                    long position = controller.getCurrentPosition();
                    long duration = controller.getMediaInfo().getDuration();
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = (int) position;
                    msg.arg2 = (int) duration;
                    handler.sendMessage(msg);
                    retryCount = 0;
                }

                // Not playing while the overlay still shows the playing state counts as a stall.
                // First tick posts the spinner (count 0); ticks run until the count reaches 11, so
                // the 12th stalled tick posts code 8 for the play icon and the count restarts at
                // 1.
                if (!playing && isCenterViewPlaying()) {
                    if (retryCount == 0) {
                        handler.sendEmptyMessage(9);
                    }
                    if (retryCount > 10) {
                        handler.sendEmptyMessage(8);
                        retryCount = 0;
                    }
                    retryCount++;
                }

            } catch (IllegalStateException e) {
                // Controller or media info access failing ends the periodic task instead of
                // throwing again every tick.
                stopProgressTimer();
                e.printStackTrace();
            } catch (NullPointerException e) {
                stopProgressTimer();
                e.printStackTrace();
            }
        }

    }

    /**
     * 播放区塞滚动条控制开始和结束监听器
     *
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Last progress value reported by the seek bar, consumed when the finger lifts.
         */
        int seekPosition;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            try {
                // fromUser is not checked, so this follows every progress change, including
                // programmatic ones, and each change posts code 10 to refresh the time label.
                seekPosition = progress;
                Message msg = Message.obtain();
                msg.what = 10;
                msg.arg1 = seekPosition;
                handler.sendMessage(msg);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {

            try {

                // The actual seek happens only on release; seekTo does nothing until the player is
                // prepared.
                seekTo(seekPosition);

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Title, center overlay and bottom bar are built in this order after the surface exists;
     * SurfaceSetupTask calls this after adding the surface at index 0, so these controls stack
     * above it.
     */
    private void initViews() {
        initTitleView();
        initCenterView();
        initBottomView();
    }

    /** 初始化标题栏*/
    protected void initTitleView() {
        // The title bar is created and added once; later calls only refresh its time, title and
        // back listener.
        if (titleView == null) {
            titleView = new PlayerTitleBar(getMediaInfo().getVideoViewType(), barHeight);
            addView(titleView);
        }
        clearTitleView();
        updateTitleInfo();
        setTitleBackListener();
    }

    /** 主要实现中央播放图标点击事件*/
    protected void initCenterView() {
        if (centerView == null) {
            centerView = new PlayerOverlay(context);
            // The overlay puts its own views into this layout rather than being added as one
            // child.
            centerView.addViews(this, getMediaInfo().getVideoViewType(), barHeight);
        }

        setCenterClickListener();
    }

    /** 主要实现底部拖动条拖动事件*/
    protected void initBottomView() {
        if (bottomView == null) {
            bottomView = new PlayerControlBar(context, getMediaInfo().getVideoViewType(), barHeight);
            addView(bottomView);
        }
        // The bar starts with seeking and clarity disabled and its progress reset; onPrepared
        // enables it once a duration is known.
        disableBottomControls();
        setBottomSeekListener();
        resetBottomView();
    }

    /** 视频的播放和隐藏/显示*/
    class TouchListener implements OnTouchListener {
        /**
         * Down and last positions use raw screen coordinates, so offsets stay correct while the
         * view itself is moved by a drag.
         */
        float downX = 0;
        float downY = 0;
        float lastX = 0;
        float lastY = 0;
        float rawX = 0;
        float rawY = 0;
        // 当前的音量
        int startVolume;
        // 最大音量
        int maxVolume = 15;
        // 初始位置
        long startPosition = 0;
        // 视频总长度
        long duration = 1;
        /**
         * Replaced by a quarter of the duration when a seek gesture starts.
         */
        long seekStep = 60000;
        /**
         * A finger must move 20 px on one axis before any gesture mode is chosen.
         */
        int slopThreshold = 20;

        /**
         * 0 tap, 1 window drag, 2 pinch scale, 3 seek, 4 volume, 5 brightness; ACTION_UP hands
         * this value to handler code 15.
         */
        int touchMode;
        int screenWidth;
        int screenHeight;
        /**
         * True from ACTION_DOWN until a fullscreen gesture mode is fixed; in windowed mode it is
         * never cleared, so each move past the slop sets mode 1 again.
         */
        boolean moved = false;

        /** 音频管理类 */
        AudioManager audioManager;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            rawX = event.getRawX();
            rawY = event.getRawY();

            float offsetX = 0;
            float offsetY = 0;
            float stepX = 0;
            float stepY = 0;

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    // Every touch starts as a tap; screen size is refreshed since the orientation
                    // may have changed since the last touch.
                    touchMode = 0;
                    moved = true;
                    updateScreenSize();
                    downX = rawX;
                    downY = rawY;
                    lastX = downX;
                    lastY = downY;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger in windowed mode switches to scaling, but only if a scale
                    // detector has been set.
                    if (!fullScreen && scaleDetector != null) {
                        touchMode = 2;
                        if (surfaceHolder != null) {
                            surfaceHolder.setSizeFromLayout();
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:

                    // 放大或缩小
                    if (touchMode == 2 && scaleDetector != null) {
                        // While scaling, moves go only to the detector and none of the drag logic
                        // below runs.
                        scaleDetector.onTouchEvent(event);
                        return true;
                    }

                    // offset is measured from the down point and drives volume and seek; step is
                    // the change since the last move and drives window drag and brightness.
                    offsetX = rawX - downX;
                    offsetY = rawY - downY;

                    stepX = rawX - lastX;
                    stepY = rawY - lastY;

                    if (moved) {

                        // Within the slop the move is ignored, so small jitter on a tap still ends
                        // as touchMode 0 and toggles the controls.
                        if (Math.abs(offsetX) < slopThreshold && Math.abs(offsetY) < slopThreshold) {
                            break;
                        }

                        // Outside fullscreen any movement drags the player window.
                        if (!fullScreen) {
                            touchMode = 1;
                        } else {

                            // Fullscreen gestures wait for preparation; moved stays true so the
                            // mode is chosen on a later move.
                            if (!isPrepared()) {
                                break;
                            }

                            // Horizontal movement seeks, except on live streams, where touchMode
                            // stays 0 and the lift is treated like a tap.
                            if (Math.abs(offsetX) >= Math.abs(offsetY)) {
                                if (!getMediaInfo().isLive()) {
                                    touchMode = 3;
                                    startPosition = controller.getCurrentPosition();
                                    duration = getMediaInfo().getDuration();
                                    // Example: a 400000 ms video gives a 100000 ms step, so a
                                    // swipe across the full view width moves playback by a quarter
                                    // of the video.
                                    seekStep = duration / 4;
                                }
                            } else {

                                // Vertical movement on the left half adjusts brightness, on the
                                // right half volume.
                                if (downX < getWidth() / 2) {
                                    touchMode = 5;
                                } else {
                                    touchMode = 4;

                                    if (audioManager == null) {
                                        audioManager =
                                                (AudioManager) BrowserApp.getAppContext().getSystemService(
                                                        Context.AUDIO_SERVICE);
                                    }
                                    // Maximum and starting volume are sampled once per gesture so
                                    // the new level is relative to the volume at gesture start.
                                    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                    startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                }
                            }
                            // Clearing moved fixes the mode for the rest of this touch.
                            moved = false;
                        }
                    }

                    // Window drag: the surface is pinned to the video's native size while the view
                    // moves.
                    if (touchMode == 1) {

                        if (surfaceHolder != null) {
                            surfaceHolder
                                    .setFixedSize(getMediaInfo().getVideoWidth(), getMediaInfo().getVideoHeight());
                        }

                        // Each edge is shifted by the step since the last move event.
                        int l = v.getLeft() + (int) stepX;
                        int t = (int) stepY + v.getTop();
                        int r = (int) stepX + v.getRight();
                        int b = v.getBottom() + (int) stepY;

                        // The top is kept below the status bar, or at 0 when it is hidden; with a
                        // 60 px bar a computed top of 40 becomes 60 and the bottom follows at 60
                        // plus the view height.
                        if (isStatusBarHidden()) {
                            if (t < 0) {
                                t = 0;
                                b = 0 + v.getHeight();
                            }
                        } else {
                            if (t < statusBarHeight) {
                                t = statusBarHeight;
                                b = t + v.getHeight();
                            }
                        }

                        // The bottom is kept on screen, moving the top up to keep the height.
                        if (b > screenHeight) {
                            b = screenHeight;
                            t = b - v.getHeight();
                        }
                        // The computed edges are stored in the shared layoutParams, which
                        // centerVideoLayout and layoutTopAligned later overwrite.
                        layoutParams.leftMargin = l;
                        layoutParams.topMargin = t;
                        layoutParams.rightMargin = r;
                        layoutParams.bottomMargin = b;
                        setLayoutParams(layoutParams);

                    } else if (touchMode == 4) {//可调音量

                        // 根据滑动偏移来调整音量比例
                        int newVolume = Math.round(-offsetY / getHeight() * maxVolume + startVolume);
                        // Upward swipes raise volume. Example: offsetY -200 over a 1000 px view
                        // with maximum 15 and start 5 gives round(3 + 5) = 8, then clamped to
                        // 0..15.
                        if (newVolume >= maxVolume) {
                            newVolume = maxVolume;
                        } else if (newVolume <= 0) {
                            newVolume = 0;
                        }

                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);

                        Message msg = new Message();
                        msg.what = 13;
                        // Shown as a percentage of the maximum; 8 of 15 gives 53.
                        msg.arg1 = (int) ((float) newVolume / maxVolume * 100);
                        handler.sendMessage(msg);

                    } else if (touchMode == 5) {//屏幕亮度调节

                        // Brightness is re-read every move and nudged by the per-move step: 0.5
                        // with stepY -50 over 1000 px gives 0.55, clamped to 0..1.
                        float newBrightness = ScreenUtil.getWindowBrightness((Activity) context) + -stepY / getHeight();
                        if (newBrightness >= 1) {
                            newBrightness = 1;
                        } else if (newBrightness <= 0) {
                            newBrightness = 0;
                        }

                        ScreenUtil.setWindowBrightness((Activity) context,newBrightness);

                        Message msg = new Message();
                        msg.what = 14;
                        msg.arg1 = Math.round(newBrightness * 100);
                        handler.sendMessage(msg);

                    } else if (touchMode == 3) {//可以拖动视频进度条

                        // Seeking shows the bars so the seek bar can follow the drag.
                        if (!controlsVisible) {
                            showControls();
                        }

                        // 获取拖动后播放的位置
                        long newPosition = (int) (offsetX / getWidth() * seekStep) + startPosition;
                        // Target is start plus the width fraction times the step: start 60000,
                        // offset half the width, step 100000 gives 110000; clamped to 0..duration.
                        if (newPosition >= duration) {
                            newPosition = duration;
                        } else if (newPosition <= 0) {
                            newPosition = 0;
                        }

                        Message msg = new Message();
                        msg.what = 12;
                        msg.arg1 = (int) newPosition;
                        // The start position rides along so the hint can tell forward from
                        // backward.
                        msg.arg2 = (int) startPosition;
                        handler.sendMessage(msg);

                    }

                    // Saved after every move so the next step is relative to this event.
                    lastX = rawX;
                    lastY = rawY;

                    break;

                case MotionEvent.ACTION_UP:

                    if (touchMode == 1) {
                        // Ending a window drag lets a subclass act on the final left margin.
                        onSlideFinished(layoutParams.leftMargin, screenWidth, v);
                    }
                    // The audio manager is dropped so the next volume gesture fetches it and its
                    // levels again.
                    if (audioManager != null) {
                        audioManager = null;
                    }

                    // 如果不是单纯点击事件，隐藏提示
                    if (touchMode != 0) {
                        // Gestures hide their hint half a second after lift through code 15.
                        Message msg = new Message();
                        msg.what = 15;
                        msg.arg1 = touchMode;
                        handler.sendMessageDelayed(msg, 500);
                    } else {

                        // A plain tap toggles the bars.
                        if (!controlsVisible) {
                            showControls();
                        } else {
                            hideControls();
                        }
                    }
                    break;

                default:
                    break;
            }
            return true;

        }

        /**
         * In portrait the stored BrowserActivity width and height are swapped, giving the bottom
         * limit used in window drag and the width handed to onSlideFinished.
         */
        private void updateScreenSize() {
            // 竖屏时交换宽高
            if (Configuration.ORIENTATION_PORTRAIT == BrowserApp.getAppContext().getResources()
                    .getConfiguration().orientation) {
                screenWidth = com.tm.uone.BrowserActivity.screenHeight;
                screenHeight = com.tm.uone.BrowserActivity.screenWidth;
            } else {
                screenWidth = com.tm.uone.BrowserActivity.screenWidth;
                screenHeight = com.tm.uone.BrowserActivity.screenHeight;
            }
        }

    }

    /**
     * Called by SurfaceSetupTask, so a new listener with fresh gesture state replaces the old one
     * each time the surface is rebuilt.
     */
    protected void initTouchListener() {
        this.setOnTouchListener(new TouchListener());
    }

    /**
     * Hook called when a window drag ends; does nothing here.
     */
    protected void onSlideFinished(int newLeftMargin, int screenWidth2, View view) {
    }

    /** 播放和暂停点击事件 */
    public void setCenterClickListener() {
        if (centerView != null) {
            centerView.setPlayIconClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayPause();
                }
            });
        }
    }

    public void setBottomSeekListener() {
        if (bottomView != null) {
            seekBarListener = new SeekBarListener();
            bottomView.setOnSeekBarChangeListener(seekBarListener);
        }
    }

    /**
     * The back button pauses and hides only for view type 0 that is not released on background;
     * every other case releases the player and tears down the surface.
     */
    public void setTitleBackListener() {
        if (titleView != null) {
            titleView.setIvBackClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getMediaInfo().getVideoViewType() == 0
                            && !getMediaInfo().isReleaseOnBackground()) {
                        close();
                    } else {
                        releaseAndExit();
                    }
                }
            });
        }
    }

    /** 底部控制条seekbar更新 */
    @Override
    public void onBufferUpdate(int buffProgress, long duration) {
        // With a 100-step bar the buffer percent is used as is; with a millisecond-based bar it is
        // scaled to the duration; with no bar or unknown duration the raw percent is used.
        int buffPercentage = buffProgress;

        if (getBottomViewSkbProgressMax() == 100) {

            setBottomViewSkbSecondaryProgress(buffPercentage);

        } else if (getBottomViewSkbProgressMax() != 0 && duration > 0) {

            // Example: 40% of a 200000 ms video gives secondary progress 80000.
            buffPercentage = Math.round(((float) buffProgress / 100) * duration);
            setBottomViewSkbSecondaryProgress(buffPercentage);

        } else {

            setBottomViewSkbSecondaryProgress(buffPercentage);

        }

        // The stored buffered position is in the same unit as the value just drawn.
        getMediaInfo().setBufferedPosition(buffPercentage);

    }

    @Override
    public void onCompletion(long currentPosition) {
        // Position is passed as both values so the bar shows as full before the controller moves
        // to the next item.
        updateBottomViewProgress(currentPosition, currentPosition);
        refreshTitleView();

        if (controller != null) {
            controller.handlePlayNext();
        }
    }

    @Override
    public boolean onError(int errorCode, int extra) {
        // Returning true marks the error handled after replacing the center overlay with the error
        // view.
        hideCenterView();
        showFailureView(errorCode, extra);
        return true;
    }

    @Override
    public void onPrepared(long currentPosition, long duration) {

        // The bar's maximum becomes the duration in milliseconds, so progress, seeking and
        // buffering all work in milliseconds afterwards.
        setBottomViewSkbProgressMax(duration);
        updateBottomViewProgress(currentPosition, duration);
        enableBottomControls();
    }

    @Override
    public void onMediaParsed() {
        setBottomViewClarity(getMediaInfo().getCurrentClarityTag());
        updateTitleInfo();
    }

    @Override
    public void onPreparing() {
        updateDownloadIcon();
    }

    /** 拖动完成 */
    @Override
    public void onSeekComplete() {
        setBottomViewSkbPressed(false);
        setCenterViewControlVisiable(View.GONE);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // The surface and its holder are resized together and a layout pass is requested so the
        // new size takes effect.
        if (surfaceView != null) {
            surfaceView.setVideoSize(width, height);
            surfaceHolder.setFixedSize(width, height);
            requestLayout();
        }
    }

    @Override
    public boolean isVideoShown() {
        return isShown();
    }

    /**
     * Starts the spinner and the progress timer; without a prepared surface the setup task is
     * posted rather than run inline, otherwise controls are refreshed and the controller reset.
     */
    @Override
    public void onPlayerStart() {
        Log.e(TAG, "onCreateView  createProgressTimer  seekbarTimer " + (progressTimer == null));
        showLoading();
        startProgressTimer();
        if (!controller.getMediaInfo().isSurfacePrepared()) {
            handler.post(new SurfaceSetupTask());
        } else {
            refreshControls();
            refreshPlayer();
        }
        // A view not yet shown gets its orientation mode applied now.
        if (!isShown()) {
            refreshOrientation();
        }
    }

    @Override
    public void onEnterPlayer() {
        hideLoading();
        startProgressTimer();
        refreshOrientation();
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    /** 生成surfaceView的屏幕控制器 */
    class SurfaceSetupTask implements Runnable {
        @Override
        public void run() {
            // Any earlier surface is released first, which also detaches this view from the decor
            // view, so the addView below never finds it still attached.
            releaseSurface();
            surfaceView = new VideoSurfaceView(com.tm.uone.BrowserApp.getAppContext());
            surfaceView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
            // Fullscreen gets a plain black background, windowed mode a background image.
            int bgResId = fullScreen ? R.color.black : R.mipmap.media_player_background;
            setBackgroundResource(bgResId);
            // Index 0 keeps the surface behind every control added later.
            addView(surfaceView, 0);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setKeepScreenOn(true);
            // This view must be in the window before the holder is given to the controller and the
            // controls are built.
            decorView.addView(BaseVideoView.this);
            controller.attachSurface(surfaceHolder);
            Log.e(TAG, "RefreshSurface.....");
            initViews();
            initTouchListener();
        }
    }

    /**
     * Only hands the URL to the controller; surface setup follows when the controller calls
     * onPlayerStart.
     */
    public void playVideo(String url) {
        if (controller != null) {
            controller.setDataSource(url);
        }
    }

    /** 恢复播放和暂停播放 */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        // Focus changes act only while the player is visible.
        if (isShown()) {
            if (hasWindowFocus) {
                resumePlayback();
            } else {
                pausePlayback();
            }
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /** 暂停播放 */
    public void pausePlayback() {
        // Remembers whether playback was running so resumePlayback resumes only what this pause
        // stopped; unprepared media never resumes.
        if (isPrepared()) {
            resumeAfterFocus = isPlaying2();
            if (resumeAfterFocus) {
                controller.pause();
            }
        } else {
            resumeAfterFocus = false;
        }
        // With release-on-background the controller is released after pausing.
        if (controller.getMediaInfo().isReleaseOnBackground()) {
            controller.release();
        }
        stopProgressTimer();
    }

    /** 恢复播放 */
    public void resumePlayback() {
        startProgressTimer();
        // The timer restarts even when playback does not resume, so stall and idle states are
        // still reported.
        if (isPrepared() && resumeAfterFocus) {
            controller.resume();
        }
    }

    public void onOrientationChanged(int controlsMode) {
        setLayout(controlsMode);
    }

    /**
     * The current configuration decides the mode: landscape means fullscreen, anything else
     * windowed.
     */
    public void refreshOrientation() {
        keepScreenOn();
        orientationChanged = false;
        if (BrowserApp.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeMode();
        } else {
            setPortraitMode();
        }
    }

    /**
     * Leaving fullscreen resets window brightness, undoing any brightness gesture.
     */
    protected void setPortraitMode() {
        fullScreen = false;
        //恢复亮度
        ScreenUtil.setWindowBrightness((Activity) context,-1f);

    }

    protected void setLandscapeMode() {
        fullScreen = true;
    }

    /**
     * Fullscreen locks sensor landscape; windowed mode locks portrait only when isPortraitLocked
     * says so, and otherwise lets the system choose.
     */
    protected void applyRequestedOrientation() {
        if (fullScreen) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            if (isPortraitLocked()) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    /**
     * Returns false here, so setLayout's forced-fullscreen branch runs only in a subclass that
     * overrides this.
     */
    protected boolean canRotateScreen() {
        return false;
    }

    /**
     * Centers the video by screen size minus the video width or height, halved: a 1920 px wide
     * landscape screen with a 1280 px video gives a left margin of 320; in portrait the stored
     * width and height are swapped.
     */
    void centerVideoLayout() {
        int newLeftMargin = 0;
        int newTopMargin = 0;
        if (BrowserApp.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newLeftMargin = (com.tm.uone.BrowserActivity.screenWidth - layoutParams.width) / 2;
            newTopMargin = (com.tm.uone.BrowserActivity.screenHeight - layoutParams.height) / 2;
        } else {
            newLeftMargin = (com.tm.uone.BrowserActivity.screenHeight - layoutParams.width) / 2;
            newTopMargin = (com.tm.uone.BrowserActivity.screenWidth - layoutParams.height) / 2;
        }
        layoutParams.setMargins(newLeftMargin, newTopMargin, 0, 0);
    }

    /**
     * Pins the video to the top, below the status bar unless it is hidden, and centers it
     * horizontally.
     */
    void layoutTopAligned() {
        int newLeftMargin = 0;
        int newTopMargin = 0;
        if (isStatusBarHidden()) {
            newTopMargin = 0;
        } else {
            newTopMargin = statusBarHeight;
        }
        if (BrowserApp.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newLeftMargin = (com.tm.uone.BrowserActivity.screenWidth - layoutParams.width) / 2;
        } else {
            newLeftMargin = (com.tm.uone.BrowserActivity.screenHeight - layoutParams.width) / 2;
        }
        layoutParams.leftMargin = newLeftMargin;
        layoutParams.topMargin = newTopMargin;
    }

    /**
     * Only the fullscreen case switches to MATCH_PARENT; the margins computed before it are then
     * not applied.
     */
    void setLayout(int controlsMode) {

        // Forced fullscreen needs a rotatable screen and controls mode 1; a video at least as wide
        // as the screen is top-aligned, a narrower one centered.
        boolean forceFullscreen = canRotateScreen() && controlsMode == 1;

        if (forceFullscreen) {
            if (layoutParams.width >= maxWidth) {
                layoutTopAligned();
            } else {
                centerVideoLayout();
            }

            setLayoutParams(layoutParams);
        } else if (!fullScreen) {
            centerVideoLayout();
            setLayoutParams(layoutParams);

        } else {
            centerVideoLayout();

            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /** 一段时间后控件自动隐藏 */
    private void startHideControlsTimer() {
        // The timer and listener are created once per run; an already existing timer is started
        // again with the same listener.
        if (heartbeatPinger == null) {

            heartbeatPinger = new TickTimer();

            hideControlsTask = new TickListener() {
                @Override
                public void onTick(Object s) {
                    hideControls();
                }
            };
        }

        // Passes 5000 and the hide task to the timer.
        heartbeatPinger.start(5000, hideControlsTask);
    }

    /**
     * Stops a running timer and drops both objects so the next show starts clean.
     */
    private void stopHideControlsTimer() {
        if (heartbeatPinger != null) {
            if (heartbeatPinger.isRunning()) {
                heartbeatPinger.stop();
            }
            heartbeatPinger = null;
        }
        if (hideControlsTask != null) {
            hideControlsTask = null;
        }
    }

    /** 启动进度条的定时器和任务 */
    public void startProgressTimer() {
        // The task is scheduled with arguments 0 and 1000, starting at once and repeating.
        if (progressTimer == null) {

            progressTimer = new TaskTimer();
            progressTask = new ProgressTimerTask();
            progressTimer.schedulePeriodic(progressTask, 0, 1000);
        }
    }

    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /** 根据全屏标记设置窗口和系统栏 */
    protected void applySystemUi() {

        // Window flags are touched only when this class manages the status bar, which is always
        // here since isStatusBarHidden returns false.
        if (!isStatusBarHidden()) {
            setWindowFullscreenFlag();
            setSystemUiVisibility2();
        }
    }

    /**
     * Fullscreen sets FLAG_FULLSCREEN and lets the window extend past screen decorations; windowed
     * mode clears both.
     */
    private void setWindowFullscreenFlag() {

        WindowManager.LayoutParams attrs = ((Activity) context).getWindow().getAttributes();

        if (fullScreen) {

            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            ((Activity) context).getWindow().setAttributes(attrs);
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else {

            // Clears only the fullscreen bit and keeps the other window flags.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) context).getWindow().setAttributes(attrs);
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private void setSystemUiVisibility2() {
        if (fullScreen) {
            setImmersiveSystemUi();
        } else {
            setNormalSystemUi();
        }
    }

    private void setNormalSystemUi() {
        ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * The three SDK ranges do not overlap, so at most one branch runs: immersive from KITKAT, hide
     * navigation and status bar on JELLY_BEAN up to KITKAT, hide navigation only on
     * ICE_CREAM_SANDWICH up to JELLY_BEAN.
     */
    private void setImmersiveSystemUi() {

        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            ((Activity) context)
                    .getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN && sdkVersion < Build.VERSION_CODES.KITKAT) {
            ((Activity) context)
                    .getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
            ((Activity) context).getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * The flag is cleared and added again so the window attributes are re-applied even when it was
     * already set.
     */
    public void keepScreenOn() {
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public MediaController getController() {
        return controller;
    }

    public boolean isFullScreenShown() {
        return isShown() && fullScreen;
    }

    /** 底部控制条seekbar更新 */
    public void updateBottomViewProgress(long position, long duration) {
        if (bottomView != null) {
            bottomView.updateProgress(position, duration);
        }
    }

    public int getBottomViewSkbProgressMax() {
        int progressMax = 0;
        if (bottomView != null) {
            progressMax = bottomView.getSkbProgressMax();
        }
        return progressMax;
    }

    public void setBottomViewSkbSecondaryProgress(int buffPercentage) {
        if (bottomView != null) {
            bottomView.setSecondaryProgress(buffPercentage);
        }
    }

    /**
     * If the bar rejects the duration, it falls back to 100, which onBufferUpdate then reads as
     * percent mode.
     */
    public void setBottomViewSkbProgressMax(long max) {
        if (bottomView != null) {
            try {
                bottomView.setSkbProgressMax((int) max);
            } catch (IllegalStateException e) {
                bottomView.setSkbProgressMax(100);
            }
        }
    }

    /**
     * Storing the new clarity tag and resetting the controller reloads the stream at that clarity.
     */
    protected void switchClarity(int switchClarityTag) {

        ThirdPartyStats.reportStat(context, "Player", "Name", "清晰度切换");

        getMediaInfo().setCurrentClarityTag(switchClarityTag);

        hideGuide();

        refreshPlayer();
    }

    /**
     * Reset is the controller call used for retry, clarity switch and surface reuse.
     */
    public void refreshPlayer() {
        if (controller != null) {
            controller.reset();
        }
    }

    /**
     * Goes through controller on every call, so it throws if no controller is set.
     */
    public MediaPlayerInfo getMediaInfo() {
        return controller.getMediaInfo();
    }

    public boolean isPortraitLocked() {
        return false;
    }

    public boolean isStatusBarHidden() {
        return false;
    }

    private void setBottomViewSkbProgressEnable(boolean enable) {
        if (bottomView != null) {
            bottomView.setSkbProgressEnable(enable);
        }
    }

    private void setBottomViewClarityEnable(boolean enable) {
        if (bottomView != null) {
            bottomView.setTvClarityEnable(enable);
        }
    }

    private void setBottomViewExitFullScreenEnable(boolean enable) {
        if (bottomView != null) {
            bottomView.setTvExitFullScreenEnable(enable);
        }
    }

    private void bringViewToFront(View view) {
        if (view != null) {
            view.bringToFront();
        }
    }

    /**
     * With no bottom bar the seek bar counts as released.
     */
    protected boolean isSeekBarPressed() {
        boolean notPlaying = false;
        if (bottomView != null) {
            notPlaying = bottomView.isSkbProgressPressed();
        }
        return notPlaying;
    }

    /**
     * With no overlay the player counts as playing, which lets the stall check in
     * ProgressTimerTask run.
     */
    protected boolean isCenterViewPlaying() {
        boolean notPlaying = true;
        if (centerView != null) {
            notPlaying = centerView.isPlaying();
        }
        return notPlaying;
    }

    /**
     * Media states from 8 upward count as prepared; seeking, gestures and resume all wait for
     * this.
     */
    public boolean isPrepared() {
        return getMediaInfo().getState() >= 8;
    }

    public boolean isIdle() {
        return getMediaInfo().getState() == 0;
    }

    public boolean isPlaying2() {
        return getMediaInfo().isPlaying();
    }

    private void setTitleViewVisiable(int titleViewVisiable) {
        if (titleView != null) {
            titleView.setVisibility(titleViewVisiable);
        }
    }

    private void setBottomViewVisiable(int bottomViewVisiable) {
        if (bottomView != null) {
            bottomView.setVisibility(bottomViewVisiable);
        }
    }

    /** 底部控制条的各种状态控制 */
    public void setBottomViewSkbPressed(boolean b) {
        if (bottomView != null) {
            bottomView.setSkbProgressPressed(b);
        }
    }

    public void setBottomViewSkbProgress(long newPosition) {
        if (bottomView != null) {
            bottomView.setSkbProgress(newPosition);
        }
    }

    /**
     * The flag and id are passed unchanged to the overlay; ids 3, 4 and 5 come from seek, volume
     * and brightness.
     */
    public void showMessage(int arg0, String message, boolean b, int id) {
        if (centerView != null) {
            centerView.showHintWithIcon(arg0, message, b, id);
        }
    }

    public void showMessageText(int arg0, String message) {
        if (centerView != null) {
            centerView.showHint(arg0, message);
        }
    }

    public void setBottomViewClarity(int currentClarityTag) {
        if (bottomView != null) {
            bottomView.setTvClarity(currentClarityTag);
        }
    }

    /** 暂停并退出 */
    public void close() {
        if (controller != null) {
            controller.pause();
        }
        dismissView();
    }

    /**
     * Unlike close, this releases the controller and removes the surface and this view from the
     * window.
     */
    public void releaseAndExit() {
        if (controller != null) {
            controller.release();
        }
        dismissView();
        releaseSurface();
    }

    /**
     * Returns at once when the view is not shown, so repeated calls do nothing.
     */
    public void dismissView() {
        if (!isShown()) {
            return;
        }
        Log.i(TAG, "WebVideoView, destory View...");
        // fullScreen is cleared first so the orientation and system UI calls below take their
        // windowed branches.
        fullScreen = false;
        clearAnimation();
        setVisibility(View.GONE);
        stopProgressTimer();
        hideFailureView();
        applyRequestedOrientation();
        applySystemUi();
        com.tm.uone.widgets.slidingmenu.ScreenUtil.setWindowBrightness((Activity) context,-1f);
    }

    /**
     * Exceptions are caught so teardown can run even if detaching fails partway.
     */
    public void releaseSurface() {
        try {
            if (surfaceView != null) {
                controller.detachSurface(surfaceHolder);
                removeView(surfaceView);
                surfaceView = null;
                surfaceHolder = null;
                // Removing from the decor view lets SurfaceSetupTask attach this view again later.
                decorView.removeView(BaseVideoView.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pause shows the play icon; resume hides the spinner and error view and hides the play icon
     * unless the bars are up.
     */
    private void togglePlayPause() {
        try {
            if (isPlaying2()) {
                controller.pause();
                showPlayIcon();
            } else {
                controller.resume();
                hideLoading();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void showLoading() {
        hideFailureView();
        // 显示播放区进度条(圆圈的)
        setCenterViewProgressBarVisiable(View.VISIBLE);
    }

    /**
     * The play icon is hidden only when the bars are hidden, keeping it reachable while they show.
     */
    public void hideLoading() {
        hideFailureView();
        setCenterViewProgressBarVisiable(View.GONE);
        setCenterViewControlBtnState(0);
        if (!controlsVisible) {
            setCenterViewControlVisiable(View.GONE);
        }
    }

    /**
     * Stops the spinner and sets the center button to state 4.
     */
    public void showPlayIcon() {
        setCenterViewProgressBarVisiable(View.GONE);
        setCenterViewControlBtnState(4);
    }

    /** 隐藏中央控件 */
    public void hideCenterView() {
        if (centerView != null) {
            centerView.hideAll();
        }
    }

    public void setCenterViewControlVisiable(int visiable) {
        if (centerView != null) {
            centerView.setPlayIconVisibility(visiable);
        }
    }

    public void setCenterViewControlBtnState(int state) {
        if (centerView != null) {
            centerView.setPlayState(state);
        }
    }

    public void setCenterViewProgressBarVisiable(int visiable) {
        if (centerView != null) {
            centerView.setLoadingState(visiable);
        }
    }

    /**
     * Any current error view is removed and a new one is built, since hideFailureView nulls the
     * field.
     */
    public void showFailureView(int errorCode, int extra) {
        if (failureView != null) {
            hideFailureView();
        }
        if (failureView == null) {
            failureView = new PlayerErrorView(context);
        }
        failureView.handleError(errorCode, extra);
        failureView.setImvRefreshClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry acts when some network is reported, or for any view type other than 0
                // whatever the network.
                if (NetworkUtil.getNetworkType(BrowserApp.getAppContext()) != -1
                        || getMediaInfo().getVideoViewType() != 0) {
                    refreshPlayer();
                    hideFailureView();
                    showLoading();
                    Log.i(TAG, "failureView Refresh button Click...refresh player");
                }
            }
        });
        // Seeking is disabled while clarity stays enabled so the user can retry at another
        // clarity.
        setBottomViewSkbProgressEnable(false);
        setBottomViewClarityEnable(true);
        bringViewToFront(bottomView);
        bringViewToFront(titleView);
        // Added last, so it sits above the surface and the bars just raised.
        addView(failureView);
    }

    /**
     * Always nulls the field, so a later showFailureView builds a new view.
     */
    public void hideFailureView() {
        removeViewSafely(failureView);
        failureView = null;
    }

    /** 安全移除View */
    protected void removeViewSafely(View view) {
        // A shown view is set to GONE before removal; any removal error is caught and printed.
        if (view != null) {
            try {
                if (view.isShown()) {
                    view.setVisibility(GONE);
                }
                removeView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void enableBottomControls() {

        setBottomViewClarityEnable(true);
        setBottomViewExitFullScreenEnable(true);
        setBottomViewSkbProgressEnable(true);
    }

    /**
     * Exit-fullscreen is left as it was; only enableBottomControls turns it on.
     */
    public void disableBottomControls() {

        setBottomViewClarityEnable(false);
        setBottomViewSkbProgressEnable(false);
    }

    /**
     * Showing posts code 1 and arms the auto-hide timer; hideControls posts code 262 and disarms
     * it.
     */
    private void showControls() {
        handler.sendEmptyMessage(1);
        startHideControlsTimer();
    }

    private void hideControls() {
        handler.sendEmptyMessage(262);
        stopHideControlsTimer();
    }

    protected void refreshTitleView() {
        clearTitleView();
        updateTitleInfo();
        setTitleBackListener();
    }

    private void clearTitleView() {
        if (titleView != null) {
            titleView.updateTime();
        }
    }

    private void updateTitleInfo() {
        if (titleView != null) {
            titleView.setTvTitle(controller.getMediaInfo());
        }
    }

    protected void resetBottomView() {
        if (bottomView != null) {
            bottomView.resetProgress();
        }
    }

    public void refreshControls() {
        refreshTitleView();
        resetBottomView();
    }

    /**
     * The picker is created once and shown with the current media info in this layout.
     */
    public void showGuide() {
        if (guideView == null) {
            guideView = new ClaritySelectView(BrowserApp.getAppContext(), barHeight);
        }
        guideView.show(this, controller.getMediaInfo());
    }

    /**
     * Removes the picker's container and drops the picker, so the next showGuide builds a fresh
     * one.
     */
    public void hideGuide() {
        if (guideView != null) {
            removeViewSafely(guideView.getContainer());
            guideView.setContainer((LinearLayout) null);
            guideView = null;
        }
    }

    public void updateDownloadIcon() {
    }

    public void setTitleViewDonwloadVisiable(int visiable) {

        if (titleView != null) {
            titleView.setIvDownloadVisiable(visiable);
        }
    }

    /**
     * Seeks are ignored before preparation; the spinner appears until the controller reports the
     * seek finished.
     */
    private void seekTo(int position) {
        if (isPrepared()) {
            setCenterViewProgressBarVisiable(View.VISIBLE);
            controller.seek(position);
        }
    }
}
