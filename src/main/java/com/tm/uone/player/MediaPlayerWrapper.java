/*
 * Drives one IMediaPlayer for the MediaEngine interface. It creates an IJK player for player type
 * 1 and the platform player for any other type. It mirrors playback progress into the shared
 * MediaPlayerInfo and reports events to the PlaybackListener. prepare() must come first: it resets
 * or creates the player, attaches the listener set, picks the current URL part and starts async
 * preparation, moving the info state through 1, 2 and 4. The prepared callback sets state 8,
 * restores the saved position and starts playback through seekTo. Completion steps through the URL
 * parts, and positions are saved to the info and, for hijack sources, to MediaPlayerDao keyed by
 * the page URL.
 */
package com.tm.uone.player;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.tm.uone.BrowserApp;
import com.tm.uone.config.AppConfig2;
import com.tm.uone.database.MediaPlayerDao;
import com.tm.uone.entity.MediaPlayerInfo;
import com.tm.uone.scheduler.TaskTimer;
import com.tm.uone.util.NetworkUtil;

import java.util.List;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MediaPlayerWrapper implements MediaEngine {
    private static final String TAG = MediaPlayerWrapper.class.getSimpleName();

    /**
     * Null until prepare() creates it, and null again after release(). resetPlayer2 replaces it
     * when the release-on-reset option is set or an IllegalStateException occurs, and onPrepared
     * reassigns it to the instance that reported preparation.
     */
    private IMediaPlayer player;
    /**
     * Shared with the caller and used as the state record. The state is 1 after reset or release,
     * 2 after setDataSource, 4 after prepareAsync, 8 once prepared, 128 after the last part
     * completes, and 0 after an error or a prepare while the video is hidden.
     */
    private MediaPlayerInfo info;
    private MediaController.PlaybackListener listener;

    @Override
    public void resume() {
        // Passing 0 never reaches player.seekTo, because seekTo only seeks for seekPos > 0. A
        // prepared player therefore just starts from its current position.
        seekTo(0);
    }

    /**
     * If player type 0 is already playing, only the playing flag is set. Otherwise a prepared
     * player is started and then sought, but only when seekPos lies strictly between 0 and the
     * duration. An unprepared player is rebuilt and re-prepared through prepare().
     */
    @Override
    public void seekTo(long seekPos) {
        try {
            if (player != null) {
                // Only type 0 is checked for already playing, so a playing type 1 player still
                // goes through the start branch below.
                if (player.isPlaying() && info.getPlayerType() == 0) {
                    info.setPlaying(true);
                } else {
                    if (isPrepared()) {
                        player.start();
                        // For example, seekPos 30000 with duration 600000 seeks. A seekPos of 0, a
                        // negative one, or one at or past the duration starts without seeking.
                        if (seekPos > 0 && seekPos < player.getDuration()) {
                            player.seekTo(seekPos);
                        }
                        info.setPlaying(true);
                        Log.i(TAG, "mediaplayer start play... seekPos : " + seekPos);
                    } else {
                        Log.i(TAG, "mediaplayer start error, state : " + info.getState());
                        prepare();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seekToLater(long delay, final long position) {
        // Runs seekTo(position) once after delay through TaskTimer. Position is captured as a
        // final copy, so later changes by the caller do not affect it.
        new TaskTimer().scheduleOnce(new TimerTask() {
            @Override
            public void run() {
                seekTo(position);
            }
        }, delay);
    }

    /**
     * Pauses without releasing. The position is saved first unless the info asks for release on
     * background. Any exception falls through to release().
     */
    @Override
    public void pause() {
        try {
            if (!info.isReleaseOnBackground()) {
                // Saved before pausing so the stored position matches where playback stops.
                // saveLastPlayPosition itself does nothing unless the state is at least 8.
                saveLastPlayPosition();
            }
            if (player != null && player.isPlaying()) {
                player.pause();
            }
            info.setPlaying(false);
            if (player != null)
                Log.i(TAG, "pausePlayer, position : " + player.getCurrentPosition());
        } catch (Exception e) {
            release();
        }
    }

    @Override
    public void prepare() {
        // initPlayer must run first so preparePlayer works on a reset or new player that already
        // has every listener attached.
        initPlayer();
        preparePlayer();
    }

    @Override
    public void release() {
        if (player != null) {
            Log.i(TAG, "releasePlayer...");
            // Saved before stopping, because saveLastPlayPosition reads the player's current
            // position and needs isPrepared, which becomes false once state 1 is set below.
            saveLastPlayPosition();
            info.setPlaying(false);
            // A pause or stop refused in the player's current state is only logged, so release and
            // the null assignment still happen.
            try {
                if (player.isPlaying()) {
                    player.pause();
                }
                player.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "releasePlayer " + e.getMessage());
            }
            player.release();
            // With player null, seekTo, seek and setDisplay do nothing until prepare() creates a
            // new player.
            player = null;
            info.setState(1);
        }
    }

    /**
     * No player is created here. prepare() must be called before any playback method has an
     * effect.
     */
    public MediaPlayerWrapper(MediaPlayerInfo tag, MediaController.PlaybackListener listener) {
        this.info = tag;
        this.listener = listener;
    }

    /**
     * Builds the six callbacks and registers them on the current player. It needs a non-null
     * player, which resetPlayer2 guarantees when called through initPlayer.
     */
    private void setPlayerListeners() {
        //加载最小缓冲的监听
        IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener =
                new IMediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                        if (percent == info.getDuration()) {
                            Log.i(TAG, "bufferingUpdateListener , percent : " + percent + " duration : " + info.getDuration());
                        }
                        Log.i(TAG, "bufferingUpdateListener , percent : " + percent + " duration : " + info.getDuration());
                        // Forwards the percent together with the duration that onPrepared stored
                        // in the info.
                        if (listener != null)
                            listener.onBufferUpdate(percent, info.getDuration());
                    }
                };

        //播放完成准备下一个网址或者停止并重置播放器
        IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Log.i(TAG, "OnCompletionListener , isPlayerPrepared : " + isPrepared() + " pos : " + mp.getCurrentPosition() + " isPlaying : " + mp.isPlaying());
                if (mp == null || !isPrepared()) {
                    return;
                }
                info.setPlaying(mp.isPlaying());
                //播放完成后，切换到下一个网址并重置播放器并开始播放下一部视频
                int currentPart = info.getCurrentPart();
                List<String> urlList = info.getUrlList();
                // A null list, a single URL or the last index ends playback with state 128.
                // Otherwise the next part index is stored and the DAO point for the page is
                // zeroed. prepare() then rebuilds the player, and updateMediaUrl picks up that part.
                if (urlList == null || urlList.size() == 1 || currentPart + 1 >= urlList.size()) {
                    info.setState(128);
                    if (listener != null) {
                        listener.onCompletion(mp.getDuration());
                    }
                } else {
                    info.setCurrentPart(currentPart + 1);
                    if (listener != null) {
                        listener.onCompletion(mp.getDuration());
                    }
                    // Runs before prepare() so the page's stored point is already zero.
                    // updateMediaUrl then reads the part from info, since it is no longer -1.
                    recordUrlPosition();
                    prepare();
                }
            }
        };

        //播放失败
        IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {

            // Always returns true, marking the error as handled. A type 0 error while still
            // playing is ignored. Type 0 with network type -1 reports -110/-101, and otherwise
            // re-prepares through prepare(). Type 1 releases the player for codes -110 and -1010
            // before reporting what and extra.
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Only type 0 asks the player whether it is playing. A type 1 error is always
                // handled as not playing.
                boolean isPlaying = false;
                if (info.getPlayerType() == 0) {
                    isPlaying = mp.isPlaying();
                }
                info.setState(0);
                info.setPlaying(isPlaying);
                Log.e(TAG, "what : " + what + " extra : " + extra + " isPlaying : " + isPlaying);
                if (isPlaying) {
                    return true;
                }
                if (info.getPlayerType() == 0) {
                    if (NetworkUtil.getNetworkType(BrowserApp.getAppContext()) == -1) {
                        if (listener != null)
                            listener.onError(-110, -101);
                    } else {
                        //重播
                        prepare();
                    }
                } else if (info.getPlayerType() == 1) {
                    switch (what) {
                        case -110:
                            release();
                            // release() leaves state 1, so this sets it back to 0 for -110 only.
                            info.setState(0);
                            break;
                        case -1010:
                            release();
                            break;
                        default:
                            break;
                    }
                    if (listener != null)
                        listener.onError(what, extra);
                }
                return true;
            }
        };

        //播放准备完成
        final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer mediaPlayer) {
                if (mediaPlayer == null)
                    return;
                Log.i(TAG, "bufferingUpdateListener , isVideoViewVisiable : " + listener.isVideoShown() + " duration : " + info.getDuration());
                // State 8 is set before the visibility check so saveLastPlayPosition, which
                // requires isPrepared, can record the position in the hidden branch.
                info.setState(8);
                if (!listener.isVideoShown()) {
                    saveLastPlayPosition();
                    // Setting state 0 makes isPrepared false, so a later seekTo rebuilds the
                    // player through prepare() instead of starting this one.
                    info.setState(0);
                    return;
                }
                //更新视频播放尺寸
                notifyVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                //准备完成后获取总时长，更新总时长的UI
                long duration = mediaPlayer.getDuration();
                info.setDuration(duration);
                long pos = info.getLastPlayPosition();
                // For example, a saved 700000 with duration 600000, or a saved -1, becomes 0.
                if (pos < 0 || pos > duration)
                    pos = 0;
                //使用劫持源时读取缓存的播放进度
                if (info.isUseHijack() && pos <= 0) {
                    pos = MediaPlayerDao.getInstance().getCurrentPoint(info.getWebUrl());
                }
                Log.i(TAG, "OnPreparedListener seekPos : " + pos);
                if (listener != null)
                    listener.onPrepared(mediaPlayer.getCurrentPosition(), duration);
                //准备完成后开始播放视频
                player = mediaPlayer;
                // State is 8 here, so seekTo takes its prepared branch: it starts the player and
                // seeks when pos lies inside the media.
                seekTo(pos);
            }
        };
        //视频尺寸发生变化
        IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                Log.i(TAG, "OnVideoSizeChangedListener , width : " + width + " height : " + height);
                notifyVideoSize(width, height);
            }
        };
        //拖动完成
        IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mediaPlayer) {
                Log.i(TAG, "seekCompleteListener , pos : " + mediaPlayer.getCurrentPosition() + " druation : " + mediaPlayer.getDuration());
                if (listener != null) {
                    listener.onSeekComplete();
                }
                long pos = mediaPlayer.getCurrentPosition();
                long total = info.getDuration();
                // A seek that lands inside the media while the player is paused restarts playback
                // through resume().
                if (pos >= 0 && total > 0 && pos < total && !player.isPlaying()) {
                    MediaPlayerWrapper.this.resume();
                }
            }
        };
        player.setOnBufferingUpdateListener(bufferingUpdateListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnPreparedListener(preparedListener);
        player.setOnVideoSizeChangedListener(videoSizeChangedListener);
        player.setOnSeekCompleteListener(seekCompleteListener);
    }

    /**
     * Always records the player's position in the info once the checks pass. The DAO is touched
     * only for hijack sources that are not short videos. Playback counts as complete within 5000
     * ms of the end. For example, with total 600000, pos 596000 is complete: an existing row is
     * deleted, and none is inserted. With pos 300000, a row is inserted when the DAO returns -1,
     * otherwise its progress and part are updated.
     */
    public void saveLastPlayPosition() {
        if (info == null || TextUtils.isEmpty(info.getWebUrl()) || !isPrepared())
            return;
        try {
            long total = info.getDuration();
            long pos = player.getCurrentPosition();
            info.setLastPlayPosition(pos);
            Log.i(TAG, "setLastPlayPosition : " + player.getCurrentPosition());
            if (info.isUseHijack() && !info.isShortVideoData()) {
                int webUrlPos = MediaPlayerDao.getInstance().getCurrentPoint(info.getWebUrl());
                boolean isPlayCompleted = pos + 5000 >= total ? true : false;
                if (webUrlPos == -1 && !isPlayCompleted) {
                    // The DAO point is an int, so the long position is narrowed before insert.
                    info.setCurrentPoint((int) pos);
                    MediaPlayerDao.getInstance().insert(info);
                } else if (webUrlPos >= 0 && !isPlayCompleted) {
                    MediaPlayerDao.getInstance().updateProgress(info.getWebUrl(), pos, info.getCurrentPart());
                } else if (webUrlPos >= 0 && isPlayCompleted) {
                    MediaPlayerDao.getInstance().delete2(info.getWebUrl());
                }
            }
        } catch (NullPointerException e) {
        }

    }

    public void initPlayer() {
        resetPlayer2();
        setPlayerListeners();
    }

    /**
     * A null player gets a new instance with looping off. An existing one has its position saved
     * and is paused if prepared, then either released and rebuilt or reset in place. An
     * IllegalStateException from any of these steps also releases and rebuilds.
     */
    public void resetPlayer2() {
        if (player == null) {
            player = createMediaPlayer();
            player.setLooping(false);
        } else {
            try {
                Log.i(TAG, "resetPlayer(), isIllegalState : " + info.getState());
                if (isPrepared()) {
                    saveLastPlayPosition();
                    if (player.isPlaying())
                        player.pause();
                }

                if (info.isReleaseOnResetOption()) {
                    player.release();
                    player = createMediaPlayer();
                } else {
                    player.reset();
                }
            } catch (IllegalStateException e) {//播放器异常重置播放器
                Log.e(TAG, "resetPlayer error " + e.getMessage());
                player.release();
                player = createMediaPlayer();
            }
        }
        // Every path ends not playing in state 1. A rebuilt instance has no listeners, so
        // initPlayer attaches them right after.
        info.setPlaying(false);
        info.setState(1);
    }

    /**
     * Reports -1/-1 when no URL is available. The display is attached before setDataSource.
     * Exceptions are logged and reported as -1/-1, and the state stays wherever it had reached.
     */
    public void preparePlayer() {
        try {
            if (!updateMediaUrl()) {
                if (listener != null)
                    listener.onError(-1, -1);
                return;
            }
            Log.i(TAG, "preparePlayer , datasource : " + info.getMediaUrl());

            if (listener != null) {
                // The display is attached before setDataSource and prepareAsync, so the player has
                // a surface when preparation completes.
                if (listener.getSurfaceHolder() != null) {
                    player.setDisplay(listener.getSurfaceHolder());
                }
                listener.onPreparing();
            }
            player.setDataSource(BrowserApp.getAppContext(), Uri.parse(info.getMediaUrl()));
            info.setState(2);
            player.prepareAsync();
            info.setState(4);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.onError(-1, -1);
        }
    }

    /**
     * Sets the page's stored point to 0 and records the current part. It inserts a new row when
     * the DAO returns -1 for the page and updates the existing row otherwise. Nothing is stored
     * for an empty web URL.
     */
    public void recordUrlPosition() {
        String webUrl = info.getWebUrl();
        if (!TextUtils.isEmpty(webUrl)) {
            //将该网页的播放进度置零并记录当前分片
            int webUrlPos = MediaPlayerDao.getInstance().getCurrentPoint(webUrl);
            if (webUrlPos == -1) {
                MediaPlayerInfo tag2 = new MediaPlayerInfo();
                tag2.setCurrentPoint(0);
                tag2.setWebUrl(webUrl);
                tag2.setCurrentPart(info.getCurrentPart());
                MediaPlayerDao.getInstance().insert(tag2);
            } else {
                MediaPlayerDao.getInstance().updateProgress(webUrl, 0, info.getCurrentPart());
            }
        }
    }

    private void notifyVideoSize(int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(width, height);
        }
    }

    private boolean updateMediaUrl() {
        boolean isUrlUpdate = false;
        int currPart;
        //获取视频分片的索引号
        if (info.getCurrentPart() == -1) {
            currPart = MediaPlayerDao.getInstance().getCurrentPart(info.getWebUrl());
        } else {
            currPart = info.getCurrentPart();
        }
        List<String> urlList2 = info.getUrlList();
        if (urlList2 != null && urlList2.size() != 0) {
            // An index past the end falls back to the first part. For example, with three URLs and
            // a stored part 5, part 0 plays.
            if (currPart >= urlList2.size()) {
                currPart = 0;
            }
            String mediaUrl = urlList2.get(currPart);
            // A different URL clears the saved position, so onPrepared does not seek a new part to
            // the old part's offset.
            if (!TextUtils.equals(info.getMediaUrl(), mediaUrl)) {
                info.setLastPlayPosition(0);
            }
            info.setMediaUrl(mediaUrl);
            info.setCurrentPart(currPart);
            isUrlUpdate = true;
        }
        // False only for a null or empty list, and then the info is left unchanged.
        return isUrlUpdate;
    }

    /**
     * Player type 1 gets an IJK player with the options below applied before any data source is
     * set. Every other type gets an AndroidMediaPlayer.
     */
    private IMediaPlayer createMediaPlayer() {
        AbstractMediaPlayer mediaPlayer = null;
        if (info.getPlayerType() == 1) {
            Log.i(TAG, "create IJK Player");
            mediaPlayer = new IjkMediaPlayer();
            configureIjkOptions((IjkMediaPlayer) mediaPlayer);
        } else {
            Log.i(TAG, "create AndroidMediaPlayer");
            mediaPlayer = new AndroidMediaPlayer();
        }
        return mediaPlayer;
    }

    public boolean isPrepared() {
        // States 8 and 128 both count as prepared. States 0, 1, 2 and 4 do not.
        return info.getState() >= 8;
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seek(long seekToMillis) {
        if (player != null) {
            // A raw seek, unlike seekTo: it neither starts playback nor checks the position
            // against the duration.
            player.seekTo(seekToMillis);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    private void configureIjkOptions(IjkMediaPlayer ijkMediaPlayer) {
        IjkMediaPlayer.native_setLogLevel(3);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", AppConfig2.getDataPath());
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        // With start-on-prepared set to 0, the player does not start by itself. Playback starts
        // from onPrepared through seekTo after the saved position is resolved.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", -1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
    }
}
