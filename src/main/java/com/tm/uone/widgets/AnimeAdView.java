/*
 * Rains copies of an ad bitmap down the view. The constructor makes count scaled, randomly rotated
 * copies. onSizeChanged gives each copy a random x offset and a staggered TranslateAnimation that
 * falls and drifts sideways, wrapping both in an AnimatedDrawable. onDraw paints every wrapper on
 * each frame. The completion listener fires when all count animations have ended, unless
 * setDestory(true) came first, and is expected to be set before then. release cancels the
 * animations and recycles the source bitmap, so it must come after drawing stops.
 */
package com.tm.uone.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.tm.uone.entity.AnimeAd;
import com.tm.uone.util.BrowserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AnimeAdView extends View{
	public static final int DEFAULT_TYPE = 1;
	/**
	 * Delay in ms between the starts of successive copies; together with the display time it also
	 * fixes how many copies are made.
	 */
	private final int FRAME_DURATION = 400;

	private List<Drawable> drawables;
	private List<Drawable> animatedDrawables;
	/**
	 * Per-copy {x, y} canvas offset used by onDraw; y is minus the copy's height, so every copy
	 * starts just above the view.
	 */
	private int[][] positions;
	/**
	 * Incremented on each animation end; reaching count triggers the listener.
	 */
	private int finishedCount;
	private int count;
	private long duration;
	private List<Animation> animations;
	private boolean destroyed;
	private double displayTime;
	private double displaySpeed;
	private Bitmap source;
	public AnimeAdView(Context context, AnimeAd animeAd, Bitmap drawable) {
		super(context);
		drawables = new ArrayList<Drawable>();
		animatedDrawables = new ArrayList<Drawable>();
		finishedCount = 0;
		animations = new ArrayList<Animation>();
		destroyed = false;
		setFocusable(true);
		setFocusableInTouchMode(true);
		bringToFront();
		destroyed = false;

		this.displayTime = animeAd.getDisplayTime();
		this.displaySpeed = animeAd.getDisplaySpeed();

		// One copy per 400 ms of display time, e.g. 2.0 s gives 2000 / 400 = 5 copies; the cast
		// truncates, so under 0.4 s gives zero copies and nothing is drawn.
		this.count = (int)(this.displayTime*1000/FRAME_DURATION);
		// Display speed is taken as seconds per fall and converted to ms for every animation.
		this.duration = (long)(this.displaySpeed*1000);

		source = drawable;
		int sourceHeight = drawable.getHeight();
		int sourceWidth = drawable.getWidth();
		// The ratio stays 0 for a zero-width bitmap; otherwise a copy is 10% of screen width, e.g.
		// a 1080 px screen and a 216 px bitmap give 108 / 216 = 0.5.
		float ratio = 0;
		if(sourceWidth>0) {
			ratio = (float)(BrowserUtils.getScreenWidth(context)*0.1/sourceWidth);
		}

		for (int i = 0; i < count; i++) {

			Matrix matrix = new Matrix();
			// Each copy gets its own angle in -45..44 degrees, applied after scaling, so copies
			// differ in tilt and bounding size.
			int angle = new Random().nextInt(90)-45;
			matrix.postScale(ratio, ratio);
			matrix.postRotate(angle);
			Bitmap TransBitmap = Bitmap.createBitmap(drawable, 0, 0, sourceWidth, sourceHeight, matrix, true);
			Drawable tmpDrawable = new BitmapDrawable(getResources(), TransBitmap); 
			drawables.add(tmpDrawable);
			// Bounds sit at the origin; onDraw moves each copy into place with canvas.translate
			// instead.
			tmpDrawable.setBounds(0, 0, tmpDrawable.getIntrinsicWidth(),
					tmpDrawable.getIntrinsicHeight());
		}
	}

	private OnAnimaCompleteListener listener;
	public void setOnAnimaComplete(OnAnimaCompleteListener listener) {
		this.listener = listener;
	}
	public interface OnAnimaCompleteListener {
		public void onAnimationComplete();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Seeded from the clock, so every resize gives a new layout.
		Random rand = new Random(System.currentTimeMillis());
		positions = new int[count][];
		animatedDrawables.clear();

		int[] xPositions = new int[count];
		// With no copies, positions is an empty array and animatedDrawables stays empty, so onDraw
		// draws nothing.
		if(count==0 || drawables == null || drawables.size() == 0) {
			return;
		}
		int section = w/count;
		// offset is the first copy's width; nextInt(w - offset) needs a positive bound, so the
		// view must be wider than that copy.
		int offset = drawables.get(0).getIntrinsicWidth();
		for (int i = 0; i < count; i++) {
			xPositions[i] = rand.nextInt(w - offset);
		}

		// The first copy is pushed at least offset from the left edge, or else pulled inside the
		// first section. E.g. w = 1000 and count = 5 give section 200; with offset 108, an x of
		// 150 becomes 200 - 108 = 92.
		if(xPositions[0]<offset) {
			xPositions[0] = offset;
		} else if(xPositions[0]+offset>section) {
			xPositions[0] = section - offset;
		}

		if(xPositions[count-1]+offset>w) {
			xPositions[count-1] = w - offset;
		}

		// The first third of copies drift 150..199 px right, the last third the same amount left,
		// and the middle picks a side at random. E.g. count = 9: i = 0..3 go right, 6..8 go left,
		// and 4..5 are random.
		for (int i = 0; i < count; i++) {
			int position = 0;
			if (i <= count / 3) {
				position = rand.nextInt(50)+150;
			} else if (i >= (count / 3) * 2) {
				position = -(rand.nextInt(50)+150);
			} else {
				if (rand.nextInt(2) == 0)
					position = rand.nextInt(50)+150;
				else
					position = -(rand.nextInt(50)+150);
			}

			// The vertical travel is the copy height plus the view height, so a copy starting just
			// above the top ends just below the bottom edge.
			Animation translateAnimation = new TranslateAnimation(// 设置线性动画
					0, position, 0, drawables.get(0).getIntrinsicHeight() + h);
			translateAnimation.setDuration(duration); // 设置动画时间
			translateAnimation.setRepeatCount(0);

			// An Animation must be initialized before it yields transformations; these sizes do
			// not affect the absolute pixel deltas used here.
			translateAnimation.initialize(10, 10, 10, 10);
			translateAnimation
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(
								Animation animation) {

						}

						@Override
						public void onAnimationRepeat(
								Animation animation) {

						}

						@Override
						public void onAnimationEnd(
								Animation animation) {
							// Runs once per ended animation; the listener fires only when the last
							// of count ends and setDestory(true) has not been called.
							finishedCount++;
							if (finishedCount == count && !destroyed)

								listener.onAnimationComplete();

						}
					});

			animations.add(translateAnimation);
			positions[i] = new int[2];
			positions[i][0] = xPositions[i];// 如果要固定，请去此
			positions[i][1] = -drawables.get(i)
					.getIntrinsicHeight();

			animatedDrawables.add(new AnimatedDrawable(drawables.get(i),
					translateAnimation));

			// Copy i starts i * 400 ms after startNow, e.g. the fifth copy starts at 1600 ms.
			translateAnimation.setStartOffset(FRAME_DURATION * i);
			translateAnimation.startNow();

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The size check skips drawing before onSizeChanged has built the wrappers, and after
		// release has nulled the list.
		for (int i = 0; i < count; i++) {
			if(animatedDrawables == null || animatedDrawables.size() == 0) {
				break;
			}
			Drawable drawable = animatedDrawables.get(i);
			canvas.save();
			canvas.translate(positions[i][0], positions[i][1]);
			drawable.draw(canvas);
			canvas.restore();
		}

		// Requests the next frame at once, so the view keeps redrawing and the animations advance
		// on every frame.
		invalidate();
	}

	/**
	 * Cancels the animations, detaches callbacks from the wrappers and the copies, then recycles
	 * the shared source bitmap. drawables is cleared but kept, and count is left unchanged.
	 */
	public void release() {
		if(animations != null) {
			for (int i = 0; i < animations.size(); i++) {
				animations.get(i).cancel();
			}
			animations.clear();
			animations = null;
		}
		if(animatedDrawables != null) {
			for (int i = 0; i < animatedDrawables.size(); i++) {
				animatedDrawables.get(i).setCallback(null);
			}
			animatedDrawables.clear();
			animatedDrawables = null;
		}
		for (int i = 0; i < count; i++) {
			drawables.get(i).setCallback(null);
		}
		drawables.clear();
		source.recycle();
	}

	/**
	 * Passing true stops the completion listener from firing when the remaining animations end.
	 */
	public void setDestory(boolean destory) {
		this.destroyed = destory;
	}
}
