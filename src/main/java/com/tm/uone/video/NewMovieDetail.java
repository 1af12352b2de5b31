/*
 * Plays one video URL, taken from the launching intent's "videoUrl" extra, on a SurfaceView
 * through an IMediaPlayer, with a portrait layout and a landscape full-screen layout. onCreate
 * binds the views, the surface, and the volume and brightness controls. onResume calls playUrl,
 * which builds a fresh player, attaches its listeners and calls prepareAsync; the prepared
 * listener then starts playback and restores any position that onPause saved before it released
 * the player. A one-second Timer mirrors the playback position onto the seek bar, and Handlers
 * auto-hide the controls, hide the volume overlay and react to buffering that lasts a minute.
 * Shared flags such as prepared, prepareRequested, fullScreen and locked gate the gestures,
 * buttons and keys, while changePlayState swaps in a PlayStateFragment to show the current state.
 */
package com.tm.uone.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.config.AppConfig2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频详情页
 */
public class NewMovieDetail extends FragmentActivity {

	/**
	 * 上次触屏事件动作的时间
	 */
	private long lastTouchTime = 0;
	/**
	 * 目前电影的播放状态
	 */
	private int playState = 1;

	/**
	 * 标记是否全屏
	 */
	private boolean fullScreen = false;

	/**
	 * 播放器播放前的初始化是否成功
	 */
	private boolean prepared = false;
	/**
	 * Set just before prepareAsync and cleared by the prepared listener or by releasePlayer.
	 * Together with prepared, it lets resumePlayback tell a prepare still in progress apart from a
	 * player that was never started.
	 */
	private boolean prepareRequested = false;

	/**
	 * While locked, touches on the surface skip the gesture detector, and the back key only
	 * reveals this button.
	 */
	private ImageView lockView;/** 锁定屏幕按钮 */
	/**
	 * Filled by adjustVolume and hidden by operationHideHandler three seconds after the last
	 * change, or by the next touch release on the surface.
	 */
	View operationLayout;/** 改变音量亮度布局 */
	/**
	 * Previews the target time during a horizontal swipe in full screen and is hidden when the
	 * finger lifts.
	 */
	View scheduleLayout;/** 改变进度布局 */
	ImageView operationBg;
	ImageView operationPercent;
	/**
	 * 标记是否已经释放资源
	 */
	private boolean released = false;

	/**
	 * Hidden on entering full screen and shown again on leaving it.
	 */
	View movieInfoView;

	private TextView sourceText;/** 选集按钮 */
	private ImageView scheduleBg;/** 更改进度图标 */
	private TextView scheduleText;/** 改变进度text */
	private View volumeLayout;/** 音量进度条布局 */
	private View brightnessLayout;/** 亮度调节条布局 */
	private VideoRelativeLayout videoLayout;
	private ImageButton zoomOutButton;
	private View titleView;
	private View seekbarLayout;

	private String videoUrl;
	private TextView movieNameText, timeUsedText, timeLeftText;
	private ImageButton playButton, fullScreenButton, volumeButton, bottomPlayButton, brightnessButton;
	private View fullScreenButtonsLayout;
	private SeekBar progressSeekBar;
	private VerticalSeekBar volumeSeekBar, brightnessSeekBar;

	/**
	 * Null whenever no player exists: playUrl creates it, and releasePlayer, onPause and onDestroy
	 * drop it, so most uses test it first.
	 */
	private IMediaPlayer mediaPlayer;
	SurfaceView surfaceView;
	/**
	 * Assigned in initSurface and cleared in onDestroy. playUrl does nothing without it, and
	 * releasePlayer releases the player only while it is set.
	 */
	private SurfaceHolder surfaceHolder;

	private PlayStateFragment playStateFragment;
	private AudioManager audioManager;

	/**
	 * A non-null timer marks the position updates as running, which is how startProgressTimer
	 * refuses to schedule a second task when onResume runs again. stopTimers cancels and clears
	 * both fields so the next resume can start afresh.
	 */
	private Timer progressTimer;
	private TimerTask timerTask;

	private Context context;

	private DetailHandler weakHandler;

	private boolean unusedFlag = false;

	/**
	 * Playback position in milliseconds, saved by onPause while prepared. The prepared listener
	 * seeks to it once after the next prepare and then zeroes it, and onNewIntent clears it so a
	 * different video starts from the beginning.
	 */
	private int pendingSeekPosition = 0;

	// 为 false 时使用 IjkMediaPlayer
	private boolean useSystemPlayer = true;
	/**
	 * True while the user drags the progress bar, so the timer task stops overwriting the thumb
	 * until the drag ends.
	 */
	private boolean seeking = false;
	private int bufferingPercent = 0;

	private int pendingPlayState = 0;
	private boolean wasPlayingBeforeSeek = false;

	private int currentSourceIndex = -1;
	private boolean controlsInitialized = false;
	private boolean locked = false;
	private boolean controlsEnabled = true;
	private boolean fragmentShown = false;
	private boolean bufferingShown = false;
	private boolean sourceLoaded = false;
	private int unusedMode = 0;
	private final int defaultState = 1;
	private boolean hasPendingState = false;

	/**
	 * Mirrors the surface lifetime reported by surfaceCallback. playUrl attaches the display at
	 * once only when this is true; otherwise surfaceCreated attaches it once the surface appears.
	 */
	private boolean surfaceReady = false;
	private boolean dataLoaded = false;

	/**
	 * Handles message 0, which resetHideTimer posts five seconds after each touch. Earlier
	 * messages are never removed, so several may arrive, and the 4900 ms check against
	 * lastTouchTime lets only the one posted after the latest touch act. Example: touches at 0 ms
	 * and 3000 ms post messages due at 5000 and 8000; the first sees 2000 ms elapsed and is
	 * skipped, the second sees 5000 ms and hides the controls. Because hiding also needs
	 * isPlaying, the controls stay up while paused.
	 */
	private Handler hideHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 :

					if (System.currentTimeMillis() - lastTouchTime >= 4900) {
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							setControlsVisible(false);
						}
					}
					break;
			}
		}
	};

	/**
	 * Any message hides the volume overlay. adjustVolume removes and reposts message 10 on each
	 * change, so the overlay disappears three seconds after the last change rather than the first.
	 */
	private Handler operationHideHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			operationLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * 选集的点击事件
	 */
	AdapterView.OnItemClickListener episodeClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//选集列表
			selectEpisode(position, false);
			setControlsVisible(false);
		}
	};

	/**
	 * 选择源的点击事件
	 */
	AdapterView.OnItemClickListener sourceClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectSource(position);
		}
	};

	/**
	 * surfaceView 的回调
	 */
	SurfaceHolder.Callback surfaceCallback;
	{
		// Attaches the player's display when the surface is created and detaches it when the
		// surface is destroyed. surfaceReady is updated first, so playUrl knows whether a surface
		// exists even when no player has been built yet.
		surfaceCallback = new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceReady = true;
				if (mediaPlayer == null)
					return;
				if (holder != null) {
					mediaPlayer.setDisplay(holder);
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				surfaceReady = false;
				if (mediaPlayer == null)
					return;
				mediaPlayer.setDisplay((SurfaceHolder) null);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
		};
	}

	IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(IMediaPlayer mp) {
		}
	};

	/**
	 * 信号，视频播放完毕
	 */
	IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
		// At the end of the video, clears BrowserApp state, shows play state 1 and leaves through
		// MovieManager via goBack.
		@Override
		public void onCompletion(IMediaPlayer mp) {
			BrowserApp.clear();
			changePlayState(1);
			goBack();
		}
	};
	/**
	 * 进度条拖动的监听
	 */
	SeekBar.OnSeekBarChangeListener progressChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// Runs for user drags and for the timer's setProgress calls alike, keeping the elapsed and
		// remaining labels in step. Progress is in milliseconds because the bar's max is the
		// duration. Remaining time is clamped at zero in case progress passes the duration.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (mediaPlayer != null) {
				int total = (int) mediaPlayer.getDuration();
				int leaveTime = total - progress;

				if (leaveTime < 0) {
					leaveTime = 0;
				}

				timeUsedText.setText(TimeFormatter.format(progress));
				timeLeftText.setText(TimeFormatter.format(leaveTime));

				// seekStep is swipe pixels per millisecond, chosen so a horizontal swipe of twice
				// AppConfig2.screenHeight spans the whole video. Example: a screenHeight of 1920
				// and a 3,840,000 ms video give 3840 / 3840000 = 0.001, so a 100 px swipe moves
				// 100,000 ms. It is computed once per prepare, because the prepared listener
				// resets it to 0.
				if (seekStep == 0) {
					seekStep = (float) AppConfig2.screenHeight * 2/ total;
				}
			}
		}

		/*
		 *开始滑动箭头
		 */
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seeking = true;
		}

		/*
		 * 箭头停止滑动
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// seeking is cleared before the early return, so the timer resumes updating even when
			// a drag ends before the player is prepared. A finished drag seeks to the thumb and
			// also resumes playback if it was paused.
			seeking = false;
			if (!prepared || mediaPlayer == null || seekBar == null) {
				return;
			}
			mediaPlayer.seekTo(seekBar.getProgress());
			if(!mediaPlayer.isPlaying()){
				mediaPlayer.start();
				updatePlayButtons(true);
			}
		}
	};

	/**
	 * 准备好了以后，开始播放
	 */
	IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(final IMediaPlayer mp) {
			// Returns without touching the player or the UI once released is set.
			if (released) {
				return;
			}
			prepared = true;
			prepareRequested = false;
			// Reset so that onProgressChanged recomputes the swipe scale from this video's
			// duration.
			seekStep = 0;
			
			changePlayState(0);

			// The bar's max becomes the duration, so its progress uses the same milliseconds as
			// getCurrentPosition and seekTo.
			progressSeekBar.setMax((int) mp.getDuration());
			// Restores the position that onPause saved; it is consumed once and zeroed either way.
			if (pendingSeekPosition > 0) {
				mp.seekTo(pendingSeekPosition);
			}
			pendingSeekPosition = 0;

			mediaPlayer.start();
			updatePlayButtons(true);

			// In full screen or while locked, the title stays hidden. In portrait, the seek bar,
			// which was hidden while loading, is shown now that a duration exists.
			if (locked || fullScreen) {
				titleView.setVisibility(View.INVISIBLE);
			} else {
				seekbarLayout.setVisibility(View.VISIBLE);
			}
			// Starts the five-second auto-hide countdown for the controls.
			resetHideTimer();
		}
	};

	IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
			// Reads the size from the player into the fields updateVideoSize uses, then refits the
			// surface.
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			updateVideoSize();
		}
	};

	IMediaPlayer.OnBufferingUpdateListener bufferUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(IMediaPlayer mp, final int percent) {
			// changePlayState replaces playStateFragment with a new instance each time, so the
			// percentage goes to whichever state fragment is current.
			if (playStateFragment != null) {
				playStateFragment.setState(percent);
			}
		}
	};

	IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			return false;
		}

	};

	IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			// 701 and 702 are the standard MediaPlayer info codes for buffering start and end.
			// Start shows play state 2 and arms a 60-second message 1002 on bufferHandler. End
			// shows state 0 and removes every pending 1002, so the message only fires when
			// buffering has not ended within a minute.
			switch (what) {
				case 701 :
					changePlayState(2);

					
					/**
					 * 60s 后仍在缓冲则重新加载播放源
					 */
					Message message = Message.obtain();
					message.what = 1002;
					bufferHandler.sendMessageDelayed(message, 60 * 1000);
					
					break;
				case 702 :
					changePlayState(0);
					bufferHandler.removeMessages(1002);
					break;
				default :
					break;
			}
			return false;
		}
	};

	final Handler bufferHandler = new Handler(){
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// Reached only when no buffering-end event removed the message within 60 seconds. It
			// calls resetSource and then, unless sourceLoaded is set, loadSource.
			if(1002 == message.what){
				AppLog.warn("tag", "Buffer_SIGN, loadMovieSource");
				resetSource();
				if (!sourceLoaded) {
					loadSource();
				}
			}
		}
	};
	
	
	/**
	 * Interprets touches on the video surface. onDown marks a new gesture, and the first onScroll
	 * of that gesture fixes its axis: 1 for vertical when the vertical distance is larger, 0
	 * otherwise. Vertical drags in full screen change brightness or volume. Horizontal drags in
	 * full screen with a prepared player preview a target time, which onFling or onScrollEnd then
	 * commits.
	 */
	private class VideoGestureListener extends TouchGestureDetector.SimpleGestureListener {
		private boolean gestureStarted = false;
		private int gestureAxis;
		private float volumeDistance;
		private float brightnessDistance;
		private float seekDistance;

		@Override
		public boolean onDown(MotionEvent e) {
			gestureStarted = true;
			// Only the vertical accumulators restart with each gesture; seekDistance is cleared
			// after onFling or onScrollEnd issues a seek.
			volumeDistance = 0;
			brightnessDistance = 0;
			return super.onDown(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap toggles the controls, using the title's visibility as the
			// current state.
			if (titleView.isShown()) {
				setControlsVisible(false);
			} else {
				setControlsVisible(true);
			}
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// In full screen, a tap release leaves full screen through the zoom-out button's click
			// handler.
			if (e.getAction() == MotionEvent.ACTION_UP) {
				if (fullScreen) {
					zoomOutButton.performClick();
				}
			}
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			float absX = Math.abs(distanceX);
			float absY = Math.abs(distanceY);
			if (gestureStarted) {
				gestureStarted = false;
				if (absY > absX) {
					gestureAxis = 1;
				} else {
					gestureAxis = 0;
				}
			}
			if (gestureAxis == 1 && fullScreen) {
				// The touch's starting raw X picks the control: a start left of half
				// AppConfig2.screenHeight adjusts brightness, anything else adjusts volume.
				// Brightness moves by the number of thresholds crossed, rounded; with
				// brightnessStep at about 8.47 px, a 20 px drag gives round(2.36) = 2 levels.
				// Volume moves one level per threshold crossing, however far the drag went. Each
				// accumulator restarts at zero after it triggers.
				volumeDistance += distanceY;
				brightnessDistance += distanceY;
				// 判断亮度和声音
				if (e1.getRawX() < AppConfig2.screenHeight / 2) {
					if (brightnessDistance > brightnessStep) {
						adjustBrightness(true, Math.round(brightnessDistance / brightnessStep));
						brightnessDistance = 0;
					} else if (brightnessDistance < -brightnessStep) {
						adjustBrightness(false, Math.round(-brightnessDistance / brightnessStep));
						brightnessDistance = 0;
					}
				} else {
					if (volumeDistance > volumeStep) {
						adjustVolume(true);
						volumeDistance = 0;
					} else if (volumeDistance < -volumeStep) {
						adjustVolume(false);
						volumeDistance = 0;
					}
				}
			} else if (gestureAxis == 0 && fullScreen && prepared) {
				// The preview target is the current position minus seekDistance / seekStep,
				// clamped to 0 and the duration; only the overlay updates here, and no seek
				// happens. Example: with seekStep 0.001 and seekDistance −50 px, the target is
				// 50,000 ms ahead and shows the forward icon. A target behind the current position
				// shows the backward icon.
				seekDistance += distanceX;
				int currentPosition = (int) mediaPlayer.getCurrentPosition();
				int totalDuration = (int) mediaPlayer.getDuration();
				int newPosition = currentPosition - (int) (seekDistance / seekStep);
				if (newPosition > totalDuration) {
					newPosition = totalDuration;
				}
				if (newPosition < 0) {
					newPosition = 0;
				}
				int drawableId = R.drawable.speed;
				if (newPosition < currentPosition) {
					drawableId = R.drawable.backward;
				}
				scheduleLayout.setVisibility(View.VISIBLE);
				scheduleBg.setBackgroundResource(drawableId);
				scheduleText.setText(TimeFormatter.format(newPosition) + "/" + TimeFormatter.format(totalDuration));
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Commits the same target the scroll preview showed, clamped to the video's bounds,
			// and clears seekDistance for the next swipe.
			if (gestureAxis == 0 && prepared && fullScreen) {
				int totalDuration = (int) mediaPlayer.getDuration();
				int currentPosition = (int) mediaPlayer.getCurrentPosition();
				long seekPosition = currentPosition - (int) (seekDistance / seekStep);
				if (seekPosition >= totalDuration) {
					seekPosition = totalDuration;
				}
				if (seekPosition <= 0) {
					seekPosition = 0;
				}
				mediaPlayer.seekTo(seekPosition);
				seekDistance = 0;
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScrollEnd(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Same commit as onFling, for a swipe that ends without a fling.
			if (gestureAxis == 0 && prepared && fullScreen) {
				int totalDuration = (int) mediaPlayer.getDuration();
				int currentPosition = (int) mediaPlayer.getCurrentPosition();
				long seekPosition = currentPosition - (int) (seekDistance / seekStep);
				if (seekPosition >= totalDuration) {
					seekPosition = totalDuration;
				}
				if (seekPosition <= 0) {
					seekPosition = 0;
				}
				mediaPlayer.seekTo(seekPosition);
				seekDistance = 0;
			}
			return super.onScrollEnd(e1, e2, velocityX, velocityY);
		}

	}

	/**
	 * brightnessSeekBar's progress doubles as the stored level on a 0 to 255 scale. The new level
	 * is clamped to that range, applied through BrightnessHelper and written back to the bar.
	 */
	private void adjustBrightness(boolean increase, int count) {
		int currentBrightness = brightnessSeekBar.getProgress();
		if (increase) {
			if (currentBrightness < 255) {
				currentBrightness = Math.min(255, currentBrightness + count);
			}
		} else {
			if (currentBrightness > 0) {
				currentBrightness = Math.max(0, currentBrightness - count);
			}
		}
		BrightnessHelper.setBrightness(this, currentBrightness);
		brightnessSeekBar.setProgress(currentBrightness);
		operationBg.setImageResource(R.drawable.brightness_big);
	}

	/**
	 * 播放或停止
	 * @param playing
	 */
	private void updatePlayButtons(boolean playing) {
		// Does nothing without a player. Both play buttons are updated because only one of them is
		// visible in each layout.
		if (mediaPlayer == null)
			return;
			
		if (playing) {
			bottomPlayButton.setImageResource(R.drawable.pause_2);
			playButton.setImageResource(R.drawable.pause_1);
		} else {
			bottomPlayButton.setImageResource(R.drawable.play_2);
			playButton.setImageResource(R.drawable.play_1);
		}
	}

	/**
	 * Swipe pixels per millisecond of seeking; 0 means it has not yet been computed for the
	 * current video.
	 */
	float seekStep = 0F;
	/**
	 * 改变声音
	 * @param increase
	 */
	private void adjustVolume(boolean increase) {
		// Steps the volume by one level within 0 to maxVolume and shows the overlay for three
		// seconds. The stream volume itself is written by volumeChangeListener when the volume
		// bar's progress changes.
		int progress = volumeSeekBar.getProgress();
		if (increase) {
			if (progress < maxVolume) {
				progress++;
			} else {
				progress = maxVolume;
			}
		} else {
			if (--progress < 0) {
				progress = 0;
			}
		}
		operationLayout.setVisibility(View.VISIBLE);
		operationHideHandler.removeMessages(10);
		operationHideHandler.sendEmptyMessageDelayed(10, 3000);
		ViewGroup.LayoutParams layoutParams = operationPercent.getLayoutParams();
		// The filled width is the level's share of the full bar, multiplied before dividing so
		// integer math does not truncate early. Example: a 300 px bar with maxVolume 15 and level
		// 5 gives 300 × 5 / 15 = 100 px.
		layoutParams.width = findViewById(R.id.operation_full).getLayoutParams().width * progress / maxVolume;
		operationPercent.setLayoutParams(layoutParams);
		volumeSeekBar.setProgress(progress);
		if (progress == 0) {
			operationBg.setImageResource(R.drawable.video_volumn_no);
		} else {
			operationBg.setImageResource(R.drawable.video_volumn);
		}
	}

	/**
	 * Tears down the current player only when both the player and the surface holder exist. After
	 * stopping, it paints the surface with a CLEAR transfer mode so the last frame does not stay
	 * on screen; any failure there is caught and printed, so reset and release still run. It then
	 * zeroes the video size and prepare flags and rewinds the seek bar, so playUrl can build a new
	 * player.
	 */
	private void releasePlayer() {
		if (mediaPlayer != null && surfaceHolder != null) {
			mediaPlayer.stop();
			try {
				Canvas canvas = surfaceHolder.getSurface().lockCanvas(null);
				Paint paint = new Paint();
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				if (canvas != null) {
					canvas.drawPaint(paint);
				}
				surfaceHolder.getSurface().unlockCanvasAndPost(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer.setDisplay((SurfaceHolder) null);
			mediaPlayer = null;
			videoWidth = 0;
			videoHeight = 0;
			prepared = false;
			prepareRequested = false;
			progressSeekBar.setProgress(0);
		}
	}

	/**
	 * Drag thresholds in pixels. volumeStep is screenWidth / (2 × maxVolume) per level, and
	 * brightnessStep is 2 × screenWidth / 255 per level. Example: a screenWidth of 1080 and
	 * maxVolume of 15 give 36 px per volume level and about 8.47 px per brightness level.
	 */
	int volumeStep;
	float brightnessStep;

	/**
	 * Highest STREAM_MUSIC level, read in initVolume. It is the volume bar's max and the upper
	 * clamp in adjustVolume.
	 */
	private int maxVolume;

	/**
	 * 初始化亮度调节条
	 */
	private void initBrightness() {
		// Seeds the bar from BrightnessHelper's current level; the 0 to 255 range must match the
		// clamps in adjustBrightness.
		int currentBrightness = BrightnessHelper.getBrightness(this);
		brightnessStep = 2 * AppConfig2.screenWidth / 255F;
		brightnessSeekBar = (VerticalSeekBar) findViewById(R.id.brightness_seekBar);
		brightnessSeekBar.setMax(255);
		brightnessSeekBar.setOnSeekBarChangeListener(brightnessChangeListener);
		brightnessSeekBar.setProgress(currentBrightness);
	}

	SeekBar.OnSeekBarChangeListener brightnessChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	
	/**
	 * 启动进度条的定时更新
	 */
	private boolean startProgressTimer() {
		// Returns false without scheduling when a timer already exists, so repeated onResume calls
		// never stack tasks. The task first runs after 100 ms and then every 1000 ms. It skips its
		// update when unprepared, without a player or during a drag, and fills in the bar's max if
		// it is still 0.
		if (progressTimer != null) {
			return false;
		}
		if (progressTimer == null) {
			progressTimer = new Timer();
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					if (!prepared || mediaPlayer == null) {
						return;
					}

					if (seeking) {
						return;
					}

					if (progressSeekBar.getMax() == 0) {
						progressSeekBar.setMax((int) mediaPlayer.getDuration());
					}

					progressSeekBar.setProgress((int) mediaPlayer.getCurrentPosition());
				}
			};
		}
		if (progressTimer != null && timerTask != null) {
			progressTimer.schedule(timerTask, 100, 1000);
		}
		return true;
	}

	/**
	 * Cancels and clears both timer fields so startProgressTimer can schedule again, then calls
	 * resetSource.
	 */
	private void stopTimers() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		
		resetSource();
	}

	/**
	 * 返回
	 */
	public void goBack() {
		// Delegates to the MovieManager singleton that this activity registers with in onCreate.
		MovieManager.getInstance().goBack();
	}

	/**
	 * 配置改变填充视频
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refits the surface to the new orientation, using the last known video size.
		updateVideoSize();
	}
	
	/**
	 * Video size from the player's size callback. It is 0 until known and after releasePlayer, and
	 * updateVideoSize does nothing while either value is 0.
	 */
	int videoWidth;
	int videoHeight;

	/**
	 * 根据屏幕方向调整视频尺寸
	 */
	public void updateVideoSize() {

		// Fits the surface to the video's aspect ratio. In portrait the box is screenWidth wide
		// and screenWidth²/screenHeight tall, so its ratio is screenHeight/screenWidth; in
		// landscape, screenWidth serves as the height and screenHeight as the width. The local
		// videoWidth and videoHeight shadow the fields, so the measured size stays untouched.
		int orientaition = getResources().getConfiguration().orientation;

		if (videoWidth > 0 && videoHeight > 0) {
			float videoRatio = (float) videoWidth / videoHeight;
			if (orientaition == Configuration.ORIENTATION_PORTRAIT) {
				float videoWidth = AppConfig2.screenWidth;
				float videoHeight = AppConfig2.screenWidth * ((float) AppConfig2.screenWidth / AppConfig2.screenHeight);
				float ratio = videoWidth / videoHeight;

				// A video wider than the box, or one that ScreenUtil does not match to it, fills
				// the width; any other video fills the box height. Example: on a 1080 × 1920
				// screen the box is 1080 × 607.5, with a ratio of about 1.78. A 2.35:1 video is
				// wider, so it becomes 1080 × 459.
				if (!ScreenUtil.isAspectMatch(ratio, videoRatio) || videoRatio > ratio) {
					videoHeight = videoWidth / videoRatio;
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
					layoutParams.height = (int) videoHeight;
					layoutParams.width = (int) videoWidth;
					surfaceView.setLayoutParams(layoutParams);
				} else {
					videoWidth = videoHeight * videoRatio;
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
					layoutParams.height = (int) videoHeight;
					layoutParams.width = (int) videoWidth;
					surfaceView.setLayoutParams(layoutParams);
				}
			} else if (orientaition == Configuration.ORIENTATION_LANDSCAPE) {
				float ratio = (float) AppConfig2.screenHeight / AppConfig2.screenWidth;

				// Mirrors the portrait rule: a matching video that is not wider takes the full
				// screenWidth as its height and gets its width from the ratio, and any other video
				// fills screenHeight as its width. Example: a 2.35:1 video on a 1920 px long side
				// becomes 1920 × 817.
				if (ScreenUtil.isAspectMatch(ratio, videoRatio) && !(videoRatio > ratio)) {
					float videoWidth = AppConfig2.screenWidth * videoRatio;
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
					layoutParams.height = AppConfig2.screenWidth;
					layoutParams.width = (int) videoWidth;
					surfaceView.setLayoutParams(layoutParams);
				} else {
					float videoHeight = AppConfig2.screenHeight / videoRatio;
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
					layoutParams.height = (int) videoHeight;
					layoutParams.width = AppConfig2.screenHeight;
					surfaceView.setLayoutParams(layoutParams);
				}
			}
		}
	}

	/**
	 * Routes the player's button clicks; the volume and brightness toggles only respond in full
	 * screen.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.zoom_out :
					// fullScreen is cleared before unlocking, so the lock button's handler already
					// lays out the portrait controls when it shows them.
					fullScreen = false;
					if (locked) {
						lockView.performClick();
					}
					movieInfoView.setVisibility(View.VISIBLE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

					setControlsVisible(true);

					Drawable seekThumb = getResources().getDrawable(R.drawable.seek_point);
					progressSeekBar.setThumb(seekThumb);
					break;
				case R.id.full_screen :
					// Entering full screen hides the movie info, forces landscape, hides the
					// status bar and switches to the larger seek thumb. A second press while
					// already in full screen does nothing.
					if (fullScreen == false) {
						fullScreen = true;
						movieInfoView.setVisibility(View.GONE);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

						setControlsVisible(true);

						Drawable drawable = getResources().getDrawable(R.drawable.seek_point_large);
						progressSeekBar.setThumb(drawable);
					}
					break;
				case R.id.volume :
					if (!fullScreen)
						break;
					if (volumeLayout.getVisibility() == View.VISIBLE) {
						volumeLayout.setVisibility(View.INVISIBLE);
					} else {
						volumeLayout.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.brightness :
					if (!fullScreen)
						break;
					if (brightnessLayout.getVisibility() == View.VISIBLE) {
						brightnessLayout.setVisibility(View.INVISIBLE);
					} else {
						brightnessLayout.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.lock_view :
					// Locking hides every control but keeps the lock button visible so it can be
					// pressed again to unlock; unlocking brings the controls back.
					if (locked) {
						locked = false;
						setControlsVisible(true);
						lockView.setImageResource(R.drawable.image_unlock);
					} else {
						locked = true;
						setControlsVisible(false);
						lockView.setVisibility(View.VISIBLE);
						lockView.setImageResource(R.drawable.image_lock);
					}
					break;
				case R.id.play :
				case R.id.bt_play :
					togglePlayPause();
					break;
				case R.id.movie_name : {
					// The title text acts as a back button: in portrait it leaves the screen, and
					// in full screen it leaves full screen.
					if (!fullScreen)
						goBack();
					else {
						zoomOutButton.performClick();
					}
					break;
				}
				case R.id.btn_next :
					playNext();
					break;
			}
		}
	};

	/**
	 * 播放下一集
	 */
	private void playNext() {

	}
	/**
	 * 开启视频
	 */
	public void playUrl(String url) {
		// An empty URL is ignored. Otherwise the state shows 1 and any previous player is
		// released, so each call builds a new player from scratch.
		if (!TextUtils.isEmpty(url)) {
			AppLog.info("tag","video url = " + url);
			changePlayState(1);
			releasePlayer();

			// The player type follows useSystemPlayer, and for IjkMediaPlayer the
			// http-detect-range-support format option is set to 0. All listeners are attached
			// before preparing, so the prepared, info and completion callbacks drive the rest of
			// playback. The display is set now only if the surface already exists.
			if (mediaPlayer == null) {
				if (surfaceHolder == null)
					return;
				if (!useSystemPlayer) {
					mediaPlayer = new IjkMediaPlayer();
					((IjkMediaPlayer) mediaPlayer)
							.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
				}else{
					mediaPlayer = new AndroidMediaPlayer();
				}

				mediaPlayer.setOnCompletionListener(completionListener);
				mediaPlayer.setOnErrorListener(errorListener);
				mediaPlayer.setOnInfoListener(infoListener);
				mediaPlayer.setOnPreparedListener(preparedListener);
				mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
				mediaPlayer.setOnBufferingUpdateListener(bufferUpdateListener);
				mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);

				if (surfaceReady) {
					mediaPlayer.setDisplay(surfaceHolder);
				}

				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
			if (mediaPlayer != null) {
				// Both flags are cleared before setDataSource. If that call throws, the exception
				// is printed and prepareRequested stays false, so a later resumePlayback calls
				// loadSource instead of waiting.
				prepared = false;
				prepareRequested = false;
				try {
					mediaPlayer.setDataSource(url);
					if(!prepared && !prepareRequested){
						prepareRequested = true;
						mediaPlayer.prepareAsync();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 显示播放的UI
	 * @param enabled
	 */
	public void setControlsVisible(boolean enabled) {
		// When showing, the layout follows fullScreen. Full screen shows the lock button, the
		// bottom play button, the button row and the source text, while portrait shows playButton
		// and the full-screen button and closes both slider panels. The seek bar only appears once
		// the player is prepared. When hiding, the title stays visible until the video is
		// prepared.
		if (enabled) {
			if (fullScreen) {
				lockView.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.GONE);
				bottomPlayButton.setVisibility(View.VISIBLE);
				fullScreenButton.setVisibility(View.GONE);
				fullScreenButtonsLayout.setVisibility(View.VISIBLE);

				sourceText.setVisibility(View.VISIBLE);
			} else {
				lockView.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
				bottomPlayButton.setVisibility(View.GONE);
				fullScreenButton.setVisibility(View.VISIBLE);
				fullScreenButtonsLayout.setVisibility(View.GONE);

				sourceText.setVisibility(View.GONE);
				volumeLayout.setVisibility(View.INVISIBLE);
				brightnessLayout.setVisibility(View.INVISIBLE);
			}

			if (prepared) {
				seekbarLayout.setVisibility(View.VISIBLE);
			} else {
				seekbarLayout.setVisibility(View.INVISIBLE);
			}

			titleView.setVisibility(View.VISIBLE);
		} else {
			lockView.setVisibility(View.GONE);
			if (prepared) {
				titleView.setVisibility(View.INVISIBLE);
			}
			seekbarLayout.setVisibility(View.INVISIBLE);
			volumeLayout.setVisibility(View.INVISIBLE);
			brightnessLayout.setVisibility(View.INVISIBLE);
		}
	}

	public void onPageChanged(int state, int direction){	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with MovieManager first, then keeps the screen on and starts in portrait.
		MovieManager.getInstance().register(this);

		// Must be set before initSurface, which passes it to the gesture detector.
		context = this;
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		weakHandler = new DetailHandler(this);
		setContentView(R.layout.new_movie_detail);

		lockView = (ImageView) findViewById(R.id.lock_view);
		lockView.setOnClickListener(clickListener);
		operationLayout = findViewById(R.id.operation_volume_brightness);
		scheduleLayout = findViewById(R.id.operation_schedule_brightness);
		operationBg = (ImageView) findViewById(R.id.operation_bg);
		operationPercent = (ImageView) findViewById(R.id.operation_percent);

		movieInfoView = findViewById(R.id.movie_info_fragment);
		sourceText = (TextView) findViewById(R.id.source_layout);
		scheduleText = (TextView) findViewById(R.id.schedule_text);
		scheduleBg = (ImageView) findViewById(R.id.schedule_bg);
		volumeLayout = findViewById(R.id.volume_seekbar_layout);
		brightnessLayout = findViewById(R.id.brightness_seekbar_layout);
		zoomOutButton = (ImageButton) findViewById(R.id.zoom_out);
		titleView = findViewById(R.id.title);
		seekbarLayout = findViewById(R.id.frame_seekbar);

		Intent intent = getIntent();
		// The URL comes from the "videoUrl" extra and is also shown as the movie name; playback
		// itself starts in onResume.
		videoUrl = intent.getStringExtra("videoUrl");
		dataLoaded = intent.getBooleanExtra("isDataLoaded", false);
		
		timeUsedText = (TextView) findViewById(R.id.time_used);
		timeLeftText = (TextView) findViewById(R.id.time_leave);
		playButton = (ImageButton) findViewById(R.id.play);
		playButton.setOnClickListener(clickListener);
		fullScreenButton = (ImageButton) findViewById(R.id.full_screen);

		fullScreenButtonsLayout = findViewById(R.id.layout_full_screen_buttons);
		volumeButton = (ImageButton) findViewById(R.id.volume);
		brightnessButton = (ImageButton) findViewById(R.id.brightness);
		bottomPlayButton = (ImageButton) findViewById(R.id.bt_play);
		volumeButton.setOnClickListener(clickListener);
		brightnessButton.setOnClickListener(clickListener);
		bottomPlayButton.setOnClickListener(clickListener);
		fullScreenButton.setOnClickListener(clickListener);
		zoomOutButton.setOnClickListener(clickListener);
		progressSeekBar = (SeekBar) findViewById(R.id.seekBar);

		movieNameText = (TextView) findViewById(R.id.movie_name);
		movieNameText.setText(videoUrl);

		progressSeekBar.setOnSeekBarChangeListener(progressChangeListener);
		movieNameText.setOnClickListener(clickListener);
		controlsInitialized = false;
		// Runs after the buttons are bound, because initVolume sets volumeButton's icon.
		initSurface();
		initVolume();
		initBrightness();
		
		// Sizes the video area's layout weight. screenRatio is screenHeight/screenWidth,
		// videoRatio holds the height screenWidth²/screenHeight, and weight is the remaining
		// height divided by that. Example: 1080 × 1920 gives 607.5 and (1920 − 607.5) / 607.5 ≈
		// 2.16, so the weight becomes about 216.
		float screenRatio = (float) AppConfig2.screenHeight / (float) AppConfig2.screenWidth;
		float videoRatio = (float) (AppConfig2.screenWidth / screenRatio);
		float weight = ((float) (AppConfig2.screenHeight - videoRatio) / videoRatio);
		videoLayout = (VideoRelativeLayout) findViewById(R.id.frame_paly_layout);
		// Every touch on the video area restarts the auto-hide countdown.
		videoLayout.setOnVideoTouchListene(new VideoRelativeLayout.OnVideoTouchListener() {
			
			@Override
			public void onVideoTouch(View view) {
				resetHideTimer();
			}
		});
		LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
		layoutParam.weight = 100 * weight;
		videoLayout.setLayoutParams(layoutParam);

		onPageChanged(playState, -1);
	}

	/**
	 * Holds the activity only through a weak reference; messages go straight to the base handler.
	 */
	class DetailHandler extends Handler {
		WeakReference<NewMovieDetail> activityRef;

		public DetailHandler(NewMovieDetail activity) {
			activityRef = new WeakReference<NewMovieDetail>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	/**
	 * Records the touch time and posts a hide message due in five seconds. Older messages stay
	 * queued, and hideHandler filters them out.
	 */
	public void resetHideTimer() {
		lastTouchTime = System.currentTimeMillis();
		hideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	public void selectSource(int position) {
		
		
		
	}

	/**
	 * 获取播放源
	 */
	public void loadSource() {
	}

	private void resetSource() {
	}

	public void selectEpisode(int position, boolean forceReload) {
	}

	/**
	 * Reads the range and current level of STREAM_MUSIC, derives volumeStep, seeds the volume bar
	 * and shows the muted icon when the level is 0.
	 */
	public void initVolume() {
		volumeSeekBar = (VerticalSeekBar) findViewById(R.id.volume_seekBar);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeStep = (int) ((AppConfig2.screenWidth / (float) (maxVolume * 2)));

		volumeSeekBar.setMax(maxVolume);
		volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekBar.setProgress(currentVolume);

		if (currentVolume == 0) {
			volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.volume_no));
		} else {
			volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.volume));
		}

	}

	SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Writes the bar's value to STREAM_MUSIC with FLAG_VIBRATE whatever the change's
			// origin, since fromUser is not checked, and swaps to the muted icon at level 0.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), AudioManager.FLAG_VIBRATE);
			if (seekBar.getProgress() == 0) {
				volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.volume_no));
			} else {
				volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.volume));
			}
			volumeSeekBar.invalidate();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	public void initSurface() {
		surfaceView = (SurfaceView) findViewById(R.id.video_surface);
		final TouchGestureDetector gd = new TouchGestureDetector(context, new VideoGestureListener());
		surfaceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A touch release hides both overlays and, when locked in full screen, reveals the
				// lock button. A locked screen consumes every event without passing it to the
				// gesture detector, so no gesture works until it is unlocked.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (fullScreen) {
						if (locked) {
							lockView.setVisibility(View.VISIBLE);
						}
					}
					if (operationLayout.getVisibility() == View.VISIBLE) {
						operationLayout.setVisibility(View.GONE);
					}

					if (scheduleLayout.getVisibility() == View.VISIBLE) {
						scheduleLayout.setVisibility(View.GONE);
					}
				}

				if (!locked) {
					return gd.onTouchEvent(event);
				}
				return true;
			}
		});
		surfaceView.setBackgroundColor(Color.TRANSPARENT);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);

		// The push-buffers surface type is requested only for the system player.
		if (useSystemPlayer) {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Ties hardware volume control to STREAM_MUSIC, the same stream the player and the volume
		// bar use.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public void resumePlayback() {
		// A prepared player restarts in place. An unprepared one loads the source, unless a
		// prepare is already pending.
		if (prepared) {
			if (mediaPlayer != null) {
				changePlayState(0);
				mediaPlayer.start();
				updatePlayButtons(true);
			}
		} else if (!prepareRequested) {
			loadSource();
		}
	}


	/**
	 * 详情页面屏幕的播放状态改变，
	 * @param state 状态
	 */
	public void changePlayState(int state){
		// Each call commits a new PlayStateFragment, carrying the state under "key", into
		// play_state_fragment. In this file, 0 follows a start or the end of buffering, 1 a new
		// URL or completion, 2 the start of buffering and 3 a pause. commitAllowingStateLoss lets
		// the swap run even after the activity state was saved, and any exception is logged with
		// the state instead of being thrown.
		try{
			playStateFragment = new PlayStateFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("key", state);
			playStateFragment.setArguments(bundle);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.play_state_fragment, playStateFragment);
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e){
			e.printStackTrace();
			AppLog.warn("tag", "changePlayState Exception, state = " + state);
		}
	}

	@Override
	public void finishActivity(int id) {
		// Forwards the request code to MovieManager instead of the base Activity.
		MovieManager.getInstance().finishActivity(id);

	}

	public void togglePlayPause() {
		// Ignored until the player is prepared. The play-state fragment and both buttons follow
		// the new state.
		if (!prepared || mediaPlayer == null)
			return;

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			// 在播放按钮上换上暂停状态；
			changePlayState(3);
			updatePlayButtons(false);
		} else {
			// 换上播放状态
			mediaPlayer.start();
			changePlayState(0);
			updatePlayButtons(true);
		}

	}

	@Override
	protected void onDestroy() {
		// Releases any player still held and unregisters the surface callback, so later surface
		// events no longer reach this activity.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (surfaceHolder != null) {
			surfaceHolder.removeCallback(surfaceCallback);
			surfaceHolder = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In full screen, back only reveals the lock button when locked and otherwise leaves full
		// screen; in portrait it leaves the screen. Volume and brightness keys are consumed and
		// routed to this activity's own controls, with brightness moving one level out of 255 per
		// press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fullScreen) {
				if (locked) {
					lockView.setVisibility(View.VISIBLE);
				} else {
					zoomOutButton.performClick();
				}
				resetHideTimer();
			} else {
				goBack();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			adjustVolume(false);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			adjustVolume(true);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BRIGHTNESS_UP) {
			adjustBrightness(true, 1);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BRIGHTNESS_DOWN) {
			adjustBrightness(false, 1);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	boolean initialized = false;
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppLog.debug("UONE","onNewIntent");
		videoUrl = intent.getStringExtra("videoUrl");
		// The position saved at onPause belongs to the video played before.
		pendingSeekPosition = 0;
		dataLoaded = intent.getBooleanExtra("isDataLoaded", false);
		// An empty URL leaves the screen; otherwise the new video starts at once and its URL
		// becomes the title.
		if (!TextUtils.isEmpty(videoUrl)) {
			playUrl(videoUrl);
			movieNameText.setText(videoUrl);
		} else {
			AppLog.debug("UONE", "onNewIntent, url = empty");
			goBack();
		}
	}

	private boolean paused = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		AppLog.info("tag","newMovieDetail onResume.");
		// Each resume builds a new player for videoUrl, and the prepared listener reapplies the
		// position that onPause saved. The timer starts only if it is stopped.
		setControlsVisible(true);

		paused = false;
		playUrl(videoUrl);
		startProgressTimer();
	}

	@Override
	public void onPause() {
		AppLog.info("tag", "NewMovieDetail onPause");
		super.onPause();

		// stopTimers runs before the teardown, so the timer task no longer polls the player. The
		// position is saved only while prepared, then the player is stopped, released and detached
		// from the surface.
		setControlsVisible(false);

		paused = true;

		stopTimers();
		
		if (mediaPlayer != null && surfaceHolder != null) {
			if (prepared) {
				pendingSeekPosition = (int) mediaPlayer.getCurrentPosition();
			}
			mediaPlayer.stop();
			try {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer.setSurface((Surface) null);
				mediaPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
