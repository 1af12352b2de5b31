package com.tm.uone.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The video area; it reports each touch that starts on it, whichever child takes the touch.
 */
public class VideoRelativeLayout extends RelativeLayout {

	private OnVideoTouchListener listener;

	public VideoRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnVideoTouchListene(OnVideoTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
			listener.onVideoTouch(this);
		}
		return super.onInterceptTouchEvent(ev);
	}

	public interface OnVideoTouchListener {
		void onVideoTouch(View view);
	}
}
