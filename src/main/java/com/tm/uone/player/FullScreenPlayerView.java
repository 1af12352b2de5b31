/*
 * Hosts the video player view that switches between a small, draggable and pinch-scalable window
 * and a full-screen mode. Orientation changes arrive through setPortraitMode and setLandscapeMode,
 * which post fullScreenRunnable or smallScreenRunnable. Those runnables reapply layout, system UI
 * and orientation, or slide the view in, and may show a one-time guide overlay. The
 * orientationChanged flag, set by toggleFullScreen, decides which path runs. The shared
 * layoutParams object carries the small window's size and margins between scaling, sliding and the
 * runnables. Playback and page state sit in a PlayerPresenter created here, and window full-screen
 * changes go to the context when it implements FullScreenHost.
 */
package com.tm.uone.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tm.uone.BrowserApp;
import com.tm.uone.BrowserActivity;
import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.download.DownloadListener;
import com.tm.uone.download.M3u8PlaylistFetcher;
import com.tm.uone.entity.MediaPlayerInfo;
import com.tm.uone.thirdparty.ThirdPartyStats;

/**
 * 实现播放器View 实现全屏、半屏功能
 */

public class FullScreenPlayerView extends BaseVideoView {

    /**
     * Which screen edge a finished drag snaps toward; onSlideFinished uses 0 for neither and
     * returns before animating.
     */
    private static final int SECTION_LEFT = 1;
    private static final int SECTION_RIGHT = 2;

    /**
     * The setup call runs right after super, so the scale detector, layout params and presenter
     * exist once construction returns.
     */
    public FullScreenPlayerView(@NonNull Context context) {
        super(context);
        setNormalSystemUi();
    }

    /**
     * playerHelper stays null when the context is not a FullScreenHost. isStatusBarHidden and
     * isPortraitLocked then return false, and the enter/exit calls do nothing.
     */
    private void setNormalSystemUi() {
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        // The small window starts at maxWidth by scaledHeight; pinch scaling later resizes these
        // same params, and onSlideFinished gives them margins.
        layoutParams = new FrameLayout.LayoutParams(maxWidth, scaledHeight);
        layoutTopAligned();
        // 初始化播放控制对象
        controller = new PlayerPresenter(context, this, 0);
        // Context实现了全屏接口时保存其引用
        if (context instanceof FullScreenHost) {
            playerHelper = (FullScreenHost) context;
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left,
                            final int top, final int right, final int bottom) {
        // Only an actual size change rescales the center view to the new width and turns its
        // interaction on, which then lets onDraw refresh its layout on every draw.
        if (changed && centerView != null) {
            int width = right - left;
            centerView.setInteractionEnabled(true);
            centerView.scaleForWidth(width);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (centerView != null && centerView.isInteractionEnabled()) {
            centerView.refreshLayout();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void setPortraitMode() {
        super.setPortraitMode();
        // Posting defers the layout work to the handler's queue, so it runs after
        // super.setPortraitMode has returned rather than inside it.
        handler.post(fullScreenRunnable);
    }

    @Override
    protected void setLandscapeMode() {
        super.setLandscapeMode();
        // Landscape mode pairs with smallScreenRunnable and is also deferred through the handler.
        handler.post(smallScreenRunnable);
    }

    /**
     * Pinch scaling of the small window: onScaleBegin snapshots the current size, and each onScale
     * multiplies it by the clamped factor and writes it into layoutParams, so the size accumulates
     * over the whole gesture.
     */
    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        //当前宽，高
        private float currentWidth, currentHeight;
        // 用户缩放时x,y坐标轴的聚焦点
        private int focusX, focusY;
        // 最大缩放比例
        private float maxScale = 1.0f;
        // 最小缩放比例
        private float minScale = 0.5f;
        // 缩放比例的基准尺寸
        private int baseSize = BrowserActivity.screenWidth;

        // Returning true accepts the gesture, so onScale calls follow.
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // 初始化，获取当前宽高，用户缩放的聚焦点
            currentWidth = getWidth();
            currentHeight = getHeight();
            focusX = getLeft() + getWidth() / 2;
            focusY = getTop() + getHeight() / 2;
            return true;
        }

        /**
         * 缩放的比例由detector.getScaleFactor()来确定
         * 图像的缩放比例为当前宽度/基准尺寸，缩放后保持在minScale与maxScale之间。
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // 获取当前的缩放比例
            float ratio = currentWidth / baseSize;
            // 获取缩放增量，也就是缩小或放大的增量
            float delta = detector.getScaleFactor();
            // 如果比例小于最大比例并且增量大于1.0、或者比例大于最小比例并且增量小于1.0，则进行处理
            if (!((ratio < maxScale) && delta > 1.0f)
                    && !((ratio > minScale) && delta < 1.0f)) {
                // Example with baseSize 1080: width 1080 gives ratio 1.0, and a factor of 1.2
                // matches neither case, so the gesture is ignored here; shrinking from 1.0 still
                // passes.
                return true;
            }
            // 当比例乘以delta后小于最小比例，则令delta等于最小比例/比例
            if (ratio * delta < minScale) {
                delta = minScale / ratio;
            }
            // 当比例乘以delta后大于最大比例，则令delta等于最大比例/比例
            if (ratio * delta > maxScale) {
                // Example: width 972 gives ratio 0.9; a factor of 1.2 would reach 1.08, so delta
                // becomes 1.0 / 0.9, about 1.11, and the width lands on 1080.
                delta = maxScale / ratio;
            }
            // 设置当前宽高
            currentWidth *= delta;
            currentHeight *= delta;
            // 更新视图的宽高
            layoutParams.width = (int) currentWidth;
            layoutParams.height = (int) currentHeight;
            // The casts drop fractions, and setLayoutParams triggers a new layout at the new size.
            setLayoutParams(layoutParams);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    };

    /**
     * 位置调整
     */
    private void setImmersiveSystemUi() {
        int dy;
        // Only a hidden view is revealed and animated; a view already shown is left unchanged.
        if (!isShown()) {
            setVisibility(VISIBLE);
            if (BrowserApp.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the view slides up from one screen height below its place.
                dy = screenHeight;
                if (centerView != null) {
                    centerView.refreshLayout();
                }
            } else {
                // In portrait it slides down from above, starting high enough to clear its top
                // margin plus height; topMargin 200 and height 600 start it 800 pixels up.
                dy = -Math.max(layoutParams.topMargin + layoutParams.height,
                        layoutParams.height);
                if (centerView != null) {
                    centerView.refreshLayout();
                }
            }
            // A zero offset would animate nothing, so the method stops here with the view already
            // made visible.
            if (dy == 0) {
                return;
            }
            // The 300 ms translation ends at offset 0, the laid-out position; any running
            // animation is cleared first.
            TranslateAnimation mHiddenAction = new TranslateAnimation(0, 0, dy, 0);
            mHiddenAction.setDuration(300);
            clearAnimation();
            setAnimation(mHiddenAction);
            startAnimation(mHiddenAction);
        }
    }

    /**
     * Runs after portrait mode is entered: it asks the host to enter full screen if the host
     * reports playing, then restores the view's own size and margins from layoutParams.
     */
    private Runnable fullScreenRunnable = new Runnable() {
        @Override
        public void run() {

            if (isPortraitLocked()) {
                setWindowFullscreenFlag();
            }
            setLayoutParams(layoutParams);
            // orientationChanged is set by toggleFullScreen. When it is true, orientation
            // and system UI are reapplied instead of sliding the view in.
            if (orientationChanged) {
                applyRequestedOrientation();
                applySystemUi();
            } else {
                setImmersiveSystemUi();
            }
            // The part-screen guide shows while its first-time preference is set; showing it
            // clears the preference.
            if (AppPreferences.isFirstPartScreenMediaPlayer()) {
                setSystemUiVisibility2();
            }
        }
    };
    /**
     * Runs after landscape mode is entered: the view is made to fill its parent, and when the host
     * reports playing, stopHideControlsTimer asks it to leave full screen.
     */
    private Runnable smallScreenRunnable = new Runnable() {
        @Override
        public void run() {
            applySystemUi();
            applyRequestedOrientation();
            refreshTitleView();

            if (isPortraitLocked()) {
                stopHideControlsTimer();
            }

            setLayoutParams(new FrameLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            // As in fullScreenRunnable, the slide-in is skipped when toggleFullScreen caused the
            // change.
            if (!orientationChanged) {
                setImmersiveSystemUi();
            }
            // The full-screen guide, shown once while its preference is set.
            if (AppPreferences.isFirstFullScreenMediaPlayer()) {
                setSystemUiVisibility2();
            }
        }
    };

    @Override
    public boolean isStatusBarHidden() {
        return playerHelper != null ? playerHelper.isFullScreen() : false;
    }

    @Override
    public boolean isPortraitLocked() {
        return playerHelper != null && playerHelper.isPlaying();
    }

    /**
     * Used by smallScreenRunnable and refreshOrientation when the host reports playing.
     */
    public void stopHideControlsTimer() {
        if (playerHelper != null) {
            playerHelper.exitFullScreen();
        }
    }

    /**
     * Called by fullScreenRunnable when the host reports playing.
     */
    public void setWindowFullscreenFlag() {
        if (playerHelper != null) {
            playerHelper.enterFullScreen();
        }
    }

    /**
     * 设置视频播放Guide信息
     */
    protected void setSystemUiVisibility2() {
        // An overlay already showing is removed first, so at most one guide sits on the decor
        // view.
        try {
            if (rootLayout != null) {
                togglePlayPause();
            }

            // 2 is Configuration.ORIENTATION_LANDSCAPE. The guide is built in full-screen mode or
            // in portrait; in landscape outside full screen nothing happens.
            final boolean isLandscape = 2 == BrowserApp.getAppContext().getResources()
                    .getConfiguration().orientation;
            if (fullScreen || !isLandscape) {
                rootLayout = new RelativeLayout(context);
                ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                rootLayout.setLayoutParams(layout);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.black_color_bg));
                rootLayout.setAlpha(0.7f);
                ImageView iv = new ImageView(context);
                iv.setLayoutParams(layout);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // fullScreen picks both the image and the preference to clear, and clearing it
                // stops the runnables from showing this guide again.
                if (fullScreen) {
                    AppPreferences.setFirstFullScreenMediaPlayer(false);
                    iv.setImageResource(R.mipmap.media_player_first_fullscreen_guide);
                } else {
                    AppPreferences.setFirstPartScreenMediaPlayer(false);
                    iv.setImageResource(R.mipmap.media_player_first_partscreen_guide);
                }
                rootLayout.addView(iv);
                rootLayout.bringToFront();
                // A tap anywhere on the dimmed overlay removes it.
                rootLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePlayPause();
                    }
                });
                if (decorView != null) {
                    decorView.addView(rootLayout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the guide overlay from the decor view and drops the reference, so the next guide
     * call builds a fresh one.
     */
    private void togglePlayPause() {
        decorView.removeView(rootLayout);
        rootLayout = null;
    }

    @Override
    public void dismissView() {
        super.dismissView();
        // Dismissing the player also takes down its guide overlay.
        togglePlayPause();
    }

    @Override
    public void onOrientationChanged(int configuration) {
        super.onOrientationChanged(configuration);
        // On rotation the overlay is removed only if it is currently visible.
        if (rootLayout != null && rootLayout.isShown())
            togglePlayPause();
    }

    @Override
    public void updateDownloadIcon() {
        if (titleView != null) {
            // The download button depends on the file name guessed from the media URL, lowercased:
            // .mp4 and .3gp show it at once, .m3u8 waits for the playlist fetch, and any other
            // name or no name hides it.
            final String mediaUrl = getMediaInfo().getMediaUrl();
            String fileName = URLUtil.guessFileName(mediaUrl, null, null);
            fileName = fileName == null ? null : fileName.toLowerCase();
            if (fileName != null
                    && (fileName.endsWith(".mp4") || fileName.endsWith(".3gp"))) {
                setTitleViewDonwloadVisiable(View.VISIBLE);
            } else if (fileName != null && fileName.endsWith(".m3u8")) {
                // For a playlist the result comes through the callback: success shows the icon and
                // failure hides it.
                M3u8PlaylistFetcher playlistFetcher = new M3u8PlaylistFetcher(
                        mediaUrl);
                playlistFetcher.setListener(new M3u8PlaylistFetcher.PlaylistCallback() {

                    @Override
                    public void onSuccess() {
                        setTitleViewDonwloadVisiable(View.VISIBLE);
                    }

                    @Override
                    public void onFailure() {
                        setTitleViewDonwloadVisiable(View.GONE);
                    }
                });
                playlistFetcher.execute((Object[]) new String[0]);
            } else {
                setTitleViewDonwloadVisiable(View.GONE);
            }
            // The click handler uses the URL captured when this method ran but reads the title at
            // click time.
            titleView.setImvDownloadClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ThirdPartyStats.recordEvent(context, "Player", "Name",
                            "视频缓存");
                    DownloadListener.startDownload(context, mediaUrl, getMediaInfo()
                            .getTitle());
                }
            });
        }
    }

    /**
     * 更新网页地址，地址变化或强制更新时重新判断播放方式。
     */
    public void setWebUrl(final String JsCallback, boolean isTitleService) {
        MediaPlayerInfo mediaPlayerinfo = controller.getMediaInfo();
        // isTitleService forces the update even when the URL is unchanged; without it, a null
        // JsCallback would throw here.
        if (isTitleService
                || !JsCallback.equals(mediaPlayerinfo.getWebUrl())) {
            // A page change while the player is not shown releases it and exits. The release saves
            // the old video's position, so it comes before the URL changes.
            if (!isShown()) {
                releaseAndExit();
            }
            mediaPlayerinfo.setWebUrl(JsCallback);
            mediaPlayerinfo.setWebUrlChanged(true);
            // The hijack flag is recomputed only when updateOriginViewFlag returns false.
            if (!PlayerUtils.updateOriginViewFlag(mediaPlayerinfo, JsCallback)) {
                PlayerUtils.updateHijackFlag(mediaPlayerinfo, JsCallback);
            }
        }
    }

    @Override
    protected void initBottomView() {
        super.initBottomView();
        if (bottomView != null) {
            // The clarity label toggles the guide view: hide it if showing, otherwise show it.
            bottomView.setTvClarityOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (guideView != null && guideView.isShowing()) {
                        hideGuide();
                    } else {
                        showGuide();
                    }
                }
            });
            // The exit-full-screen button goes through toggleFullScreen, so the same
            // orientationChanged path applies.
            bottomView.setImvExitFullScreenOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    toggleFullScreen();
                }
            });
        }
    }

    /**
     * 设置全屏或者半屏播放
     */
    public void toggleFullScreen() {
        // Set before the mode change so the posted runnable reapplies orientation and system UI
        // instead of sliding the view in.
        orientationChanged = true;
        // Portrait always goes to landscape mode; in landscape, fullScreen decides between
        // returning to portrait and entering landscape mode again.
        if (BrowserApp.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ThirdPartyStats.recordEvent(context, "Player", "Name",
                    "全屏切换");
            setLandscapeMode();
        } else {
            if (fullScreen) {
                ThirdPartyStats.recordEvent(context, "Player", "Name",
                        "小窗切换");
                setPortraitMode();
            } else {
                ThirdPartyStats.recordEvent(context, "Player", "Name",
                        "全屏切换");
                setLandscapeMode();
            }
        }
    }

    /**
     * Scales about the view's center over 200 ms and keeps the end frame, then drops the animation
     * and lays the view out centered on (x, y) at the size in layoutParams; x 500 and width 400
     * give left 300 and right 700.
     */
    private void startScaleAnimation(float valueX, float toX, float valueY, float toY,
                                     final int x, final int y) {
        clearAnimation();
        ScaleAnimation anim = new ScaleAnimation(valueX, toX, valueY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        anim.setDuration(200);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                clearAnimation();
                // 以(x, y)为中心重新布局
                int left = x - layoutParams.width / 2;
                int top = y - layoutParams.height / 2;
                int right = x + layoutParams.width / 2;
                int bottom = y + layoutParams.height / 2;
                layout(left, top, right, bottom);
                Log.e("test", "left : " + left + " right : " + right + "top : " + top + " bottom : " + bottom);

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

        });
        setAnimation(anim);
        startAnimation(anim);
    }

    @Override
    protected void onSlideFinished(int scrollingDestination,
                                   int leftMarginBoundary, final View vContentView) {
        int section = 0;
        // A drop counts as past an edge once more than half the view is beyond it. With width 400
        // and boundary 1080, below -200 is the left edge, above 880 the right, and anything
        // between keeps its place with no animation.
        if (scrollingDestination < -(vContentView.getMeasuredWidth() / 2)) {
            section = SECTION_LEFT;
        } else if (scrollingDestination > leftMarginBoundary - vContentView.getMeasuredWidth() / 2) {
            section = SECTION_RIGHT;
        } else {
            return;
        }

        clearAnimation();
        int width = vContentView.getWidth();
        int height = vContentView.getHeight();
        int top = vContentView.getTop();
        int left = vContentView.getLeft();
        int right = vContentView.getRight();

        float toX = 0f;
        // toY stays 0, so the snap only moves the view horizontally.
        float toY = 0f;

        //拖出屏幕边缘时移回屏幕内
        if (section == SECTION_LEFT) {
            // Left: shift right by the overhang, so a left of -150 moves 150 pixels. Right: shift
            // left by however far the right side passes the boundary.
            toX = left >= 0 ? 0 : -left;
        } else if (section == SECTION_RIGHT) {
            toX = right - leftMarginBoundary <= 0 ? 0 : -(right - leftMarginBoundary);
        }

        final TranslateAnimation animation = new TranslateAnimation(0, toX, 0, toY);
        animation.setDuration(100);
        animation.setFillAfter(true);

        if (section == SECTION_LEFT) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    vContentView.clearAnimation();
                    // The margins go into layoutParams too, so fullScreenRunnable's later
                    // setLayoutParams keeps the snapped position.
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = top;
                    vContentView.layout(0, top, width, top + height);
                }
            });
        } else if (section == SECTION_RIGHT) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    vContentView.clearAnimation();
                    // A right snap places the view flush against leftMarginBoundary.
                    int left = leftMarginBoundary - width;
                    layoutParams.leftMargin = left;
                    layoutParams.topMargin = top;
                    vContentView.layout(left, top, leftMarginBoundary, top + height);
                }
            });
        }

        vContentView.setAnimation(animation);
        vContentView.startAnimation(animation);
    }

    @Override
    public void refreshOrientation() {
        super.refreshOrientation();
        // After a rotation, a full-screen view whose host reports playing asks the host to leave
        // full screen.
        if (fullScreen && isPortraitLocked()) {
            stopHideControlsTimer();
        }
    }

    public boolean initViews() {
        // Reports whether the presenter's media info says to use the original view.
        return controller.getMediaInfo().isUseOriginView() ? true : false;
    }

    @Override
    protected boolean canRotateScreen() {
        // Rotation is always allowed for this view.
        return true;
    }
}
