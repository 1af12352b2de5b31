/*
 * Coordinates one video's playback between the view, the URL resolver and the media engine, which
 * all share one MediaPlayerInfo. setDataSource records the page's callback URL and either
 * re-enters an already prepared player or tells the listener to start. Loading waits for the
 * surface: surfaceCreated attaches the display when the state counts as prepared; otherwise reset
 * hands the current URL to MediaUrlResolver, whose onParsed callback calls prepare.
 * surfaceDestroyed releases the engine when there is no network, then detaches the display. Most
 * control calls pass straight through to the engine.
 */
package com.tm.uone.player;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.tm.uone.BrowserApp;
import com.tm.uone.BrowserActivity;
import com.tm.uone.BrowserController;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.MediaPlayerInfo;
import com.tm.uone.entity.MediaPlayerJs;
import com.tm.uone.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * 播放器Presenter控制类，记录所有的播放器相关信息，包括视频播放器类型、播放的URL、播放的视频信息。
 * 解析视频链接类以及实际播放器控制类在此类中实例化。
 */
public class PlayerPresenter implements MediaController,
        SurfaceHolder.Callback {
    private final static String TAG = PlayerPresenter.class.getSimpleName();
    private PlaybackListener callback;
    private MediaEngine playerController;

    //解析网页视频链接拦截类
    private MediaUrlResolver mediaLoader;


    //播放的url
    private String currentUrl;
    /**
     * A one-permit semaphore created once and passed to the resolver on every reset, so all
     * resolves get the same one.
     */
    private Semaphore prepareLock;
    private BrowserController browser;
    //当前播放器播放的媒体信息
    private MediaPlayerInfo playerInfo;
    private Context context;
    /**
     * URL from the previous setDataSource call; resumeOrStart compares against it before it is
     * overwritten.
     */
    private String lastCallBackUrl;

    /**
     * Called by the resolver when parsing is done: the listener hears of it first, then the engine
     * is prepared.
     */
    private MediaUrlResolver.OnParseListener playerStateListener = new MediaUrlResolver.OnParseListener() {
        @Override
        public void onParsed() {
            if (callback != null) {
                callback.onMediaParsed();
            }
            prepare();
        }
    };

    public PlayerPresenter(final Context context, final PlaybackListener callback,
                           final int playerType) {
        this.context = context;
        prepareLock = new Semaphore(1);
        this.playerInfo = new MediaPlayerInfo(playerType);
        // Nothing is loaded yet, as after a release. State 0 reads as idle, and the progress timer
        // started with the first video would then drop the pending surface setup.
        playerInfo.setState(1);
        this.callback = callback;
        this.playerController = new MediaPlayerWrapper(playerInfo, callback);
        mediaLoader = new MediaUrlResolver(playerInfo, playerStateListener);
        // browser is set only when the context implements BrowserController, and updateTitle
        // chooses its branch on that.
        if (context instanceof BrowserController) {
            browser = (BrowserController) context;
        }
    }

    @Override
    public void setDataSource(final String url) {
        // While the original page view is in use the call is ignored, and lastCallBackUrl keeps
        // its old value.
        if (!playerInfo.isUseOriginView()) {
            //此处是加载播放链接的地方
            currentUrl = url;
            Log.i(TAG, " jsCallBackUrl : " + url
                    + " lastJsCallBackUrl : " + lastCallBackUrl);
            prepareTitle();
            // Order matters: resumeOrStart must see the previous URL, so loadCurrentUrl records
            // the new one only afterwards; swapped, the two URLs would always match.
            resumeOrStart();
            loadCurrentUrl();
        }
    }

    private void loadCurrentUrl() {
        setLastCallBackUrl(currentUrl);
    }

    private void prepareTitle() {
        updateTitle();
    }

    private void resumeOrStart() {
        // Example: the same URL arriving again while the state is 8 or more re-enters the player;
        // a new URL, or the same one before that state, starts afresh.
        if (TextUtils.equals(currentUrl, lastCallBackUrl)
                && isPlayerPrepared2()) {
            Log.i(TAG, "enter player by js callback ...");
            enterPlayer();
        } else {
            Log.i(TAG, "start player by js callback ...");
            startFromCallback();
        }
    }

    private void startFromCallback() {
        notifyPlayerStart();
    }

    protected void notifyPlayerStart() {
        if (callback != null) {
            callback.onPlayerStart();
        }
    }

    public void enterPlayer() {
        // Does nothing while the video is shown. Playback resumes before listeners are notified.
        if (callback != null && !callback.isVideoShown()) {
            resume();
            notifyEnterPlayer();
        }
    }

    private void notifyEnterPlayer() {
        if (callback != null) {
            callback.onEnterPlayer();
        }
    }

    @Override
    public MediaPlayerInfo getMediaInfo() {
        return playerInfo;
    }

    /**
     * 执行Js脚本播放下一个视频。
     */
    public void playNextVideo() {
        try {
            if (callback == null || context == null) {
                return;
            }

            // Only a BrowserActivity context runs the script, and without a play-next script in
            // preferences nothing happens.
            if (!(context instanceof BrowserActivity)) {
                return;
            }

            final MediaPlayerJs playerJs = AppPreferences
                    .getMediaPlayerJs();
            if (playerJs == null || TextUtils.isEmpty(playerJs.getPlayNext())) {
                return;
            }

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The stored script gets a javascript: prefix and runs on the UI thread, which
                    // WebView calls require; its result is ignored.
                    String jsStr = "javascript:" + playerJs.getPlayNext();
                    BrowserController browser = (BrowserController) context;
                    if (browser != null && browser.getWebView() != null) {
                        browser.getWebView().evaluateJavascript(jsStr, null);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception is printed and swallowed.
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // The display is detached and the surface marked unprepared before releasing;
        // surfaceCreated sets the flag again.
        resetSurface();
        playerInfo.setSurfacePrepared(false);
        if (playerController != null) {
            playerController.release();
        }
    }

    @Override
    public void reset() {
        if (mediaLoader != null) {
            // The resolver gets a one-item list holding currentUrl, which is null until
            // setDataSource has run.
            List<String> urls = new ArrayList<String>();
            urls.add(currentUrl);
            mediaLoader.resolve(prepareLock, urls);
        }
    }

    @Override
    public void prepare() {
        if (playerController != null) {
            playerController.prepare();
        }
    }

    @Override
    public void pause() {
        if (playerController != null) {
            playerController.pause();
        }
    }

    @Override
    public void resume() {
        if (playerController != null) {
            playerController.resume();
        }
    }

    @Override
    public void seekTo(final long time) {
        if (playerController != null) {
            playerController.seekTo(time);
        }
    }

    @Override
    public void seekToLater(final long delay, final long position) {
        if (playerController != null) {
            playerController.seekToLater(delay, position);
        }
    }

    public void updateTitle() {
        if (browser != null) {
            // With a browser, the web page title wins; otherwise an existing title is kept, with
            // the media URL as the fallback.
            playerInfo.setTitle(browser.getWebView().getTitle());
        } else {
            if (!TextUtils.isEmpty(playerInfo.getTitle())) {
                playerInfo.setTitle(playerInfo.getTitle());
            } else {
                playerInfo.setTitle(playerInfo.getMediaUrl());
            }
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated , isPlayerPrepared() : "
                + isPlayerPrepared2());
        // The screen stays on while the surface exists; the push-buffers type matches
        // attachSurface.
        holder.setKeepScreenOn(true);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        if (playerInfo != null) {
            playerInfo.setSurfacePrepared(true);
        }
        // With the state at 8 or more the display is attached directly; otherwise reset starts
        // resolving, and prepare follows from onParsed.
        if (isPlayerPrepared2()) {
            if (playerController != null) {
                playerController.setDisplay(holder);
            }
        } else {
            Log.d(TAG, "surfaceCreated refreshPlayerWithData");
            reset();
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format,
                               final int width, final int height) {
        Log.i(TAG, "surfaceChanged , width : " + width + " height : " + height);
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed ...");
        // The no-network release happens before the display is detached.
        releaseOnBadNetwork();
        resetSurface();
    }

    @Override
    public void detachSurface(final SurfaceHolder holder) {
        if (holder != null) {
            holder.removeCallback(this);
        }
    }

    private void resetSurface() {
        if (playerController != null) {
            playerController.setDisplay(null);
        }
        if (playerInfo != null) {
            playerInfo.setSurfacePrepared(false);
        }
    }

    @Override
    public void attachSurface(final SurfaceHolder holder) {
        // Registering this object as a callback makes the surface handlers above run for this
        // holder; detachSurface undoes it.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setLastCallBackUrl(final String jsCallBackUrl) {
        this.lastCallBackUrl = jsCallBackUrl;
    }

    @Override
    public void handlePlayNext() {
        // Hijack playback advances only for short single-URL videos: 4 * 60 * 1000 is 240000 ms,
        // so a 180000 ms video with one URL plays the next one while a 300000 ms video does not.
        // Other playback always advances.
        if (playerInfo.isUseHijack()) {
            // 劫持播放时，仅在时长小于4分钟且只有一个播放地址时播放下一个
            if (playerInfo.getDuration() < 4 * 60 * 1000
                    && playerInfo.getUrlList() != null
                    && playerInfo.getUrlList().size() == 1) {
                playNextVideo();
            }
        } else {
            playNextVideo();
        }
    }

    /**
     * 无网络或播放位置接近缓存位置时处理播放器
     */
    private void handleAnrInBlock() {
        // Only player type 0 is handled, and nothing happens before the state counts as prepared.
        if (playerInfo.getPlayerType() != 0) {
            return;
        }

        long postion = 0;

        if (isPlayerPrepared2()) {
            postion = getCurrentPosition();
            int bufferedRange = getMediaInfo().getBufferedPosition();
            int isNetWorkOk = NetworkUtil.getNetworkType(BrowserApp.getAppContext());
            Log.d(TAG, "handleANRInBlock , postion : " + postion
                    + " bufferedRange : " + bufferedRange + " networkType : "
                    + isNetWorkOk);

            // A network type of -1 is treated as no network: the listener gets (-110, -101) and
            // the engine is released.
            if (isNetWorkOk == -1 && callback != null) {
                // 无网络时通知错误
                callback.onError(-110, -101);
                playerController.release();
            } else if (postion > 0) {
                // Example: position 59500 with buffered 60000 gives 60500 > 60000, so the player
                // is released.
                if (postion + 1000 > bufferedRange) {
                    // 播放点接近或超过缓存点
                    playerController.release();
                }
            }
        }
    }

    private void releaseOnBadNetwork() {
        // Applies only when both the player type and the video view type are 0.
        if (playerInfo.getPlayerType() != 0
                || playerInfo.getVideoViewType() != 0) {
            return;
        }
        // 无网络时处理播放器
        if (NetworkUtil.getNetworkType(BrowserApp.getAppContext()) == -1) {
            Log.d(TAG, "surfaceDestory releasePlayerInBadNetwork");
            playerController.release();
        }
    }

    public boolean isPlayerPrepared2() {
        // This threshold alone decides "prepared" for resumeOrStart, surfaceCreated and
        // handleAnrInBlock.
        return getMediaInfo().getState() >= 8;
    }

    @Override
    public long getCurrentPosition() {
        return playerController.getCurrentPosition();
    }

    @Override
    public void seek(final long timePosition) {
        playerController.seek(timePosition);
    }

    @Override
    public void setDisplay(final SurfaceHolder holder) {
        playerController.setDisplay(holder);
    }
}
