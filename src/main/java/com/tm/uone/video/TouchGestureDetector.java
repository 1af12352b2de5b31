package com.tm.uone.video;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * GestureDetector that also tells when a scroll ends without a fling.
 */
public class TouchGestureDetector {

	private final GestureDetector detector;
	private final SimpleGestureListener listener;
	private MotionEvent downEvent;
	private VelocityTracker velocityTracker;

	public TouchGestureDetector(Context context, SimpleGestureListener listener) {
		this.listener = listener;
		this.detector = new GestureDetector(context, listener);
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			listener.scrolled = false;
			listener.flung = false;
			downEvent = MotionEvent.obtain(event);
			velocityTracker = VelocityTracker.obtain();
		}
		if (velocityTracker != null) {
			velocityTracker.addMovement(event);
		}
		boolean handled = detector.onTouchEvent(event);
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && velocityTracker != null) {
			velocityTracker.computeCurrentVelocity(1000);
			if (listener.scrolled && !listener.flung) {
				handled |= listener.onScrollEnd(downEvent, event, velocityTracker.getXVelocity(),
						velocityTracker.getYVelocity());
			}
			velocityTracker.recycle();
			velocityTracker = null;
		}
		return handled;
	}

	public static class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
		private boolean scrolled;
		private boolean flung;

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			scrolled = true;
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			flung = true;
			return true;
		}

		/**
		 * The finger left the screen after a scroll that was no fling.
		 */
		public boolean onScrollEnd(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return true;
		}
	}
}
