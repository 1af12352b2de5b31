/*
 * Keeps a SurfaceView at the video's aspect ratio: callers store the video size through the
 * setters, and onMeasure shrinks one side of the offered size to match that ratio.
 */
package com.tm.uone.player;

import android.content.Context;
import android.view.SurfaceView;

/**
 * SurfaceView that measures itself to the aspect ratio of the video size.
 */
public class VideoSurfaceView extends SurfaceView {

	private int videoWidth = 0;
	private int videoHeight = 0;

	public VideoSurfaceView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// It measures 1 by 1 until both sizes are positive. Example: a 1920x1080 video in
		// 1080x1080 is wider, so height becomes 1080*1080/1920 = 607 and width stays 1080.
		int width = 1;
		int height = 1;
		if (videoWidth > 0 && videoHeight > 0) {
			width = getDefaultSize(videoWidth, widthMeasureSpec);
			height = getDefaultSize(videoHeight, heightMeasureSpec);
			if (videoWidth * height > videoHeight * width) {
				height = videoHeight * width / videoWidth;
			} else if (videoWidth * height < videoHeight * width) {
				width = videoWidth * height / videoHeight;
			}

		}
		setMeasuredDimension(width, height);
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void setVideoHeight(final int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public void setVideoWidth(final int videoWidth) {
		this.videoWidth = videoWidth;
	}

	/**
	 * The setters only store values and request no layout, so a new size takes effect at the next
	 * measure.
	 */
	public void setVideoSize(int videoWidth, int videoHeight) {
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
	}
}
