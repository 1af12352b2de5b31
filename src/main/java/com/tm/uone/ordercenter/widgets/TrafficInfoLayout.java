/*
 * A compound LinearLayout showing data usage: a total-size label, a used-percentage label and a
 * 0–100 progress bar. setTraffic turns used and total into a rounded percentage. At 100 or more
 * the bar gets exceed drawables; below that, the drawables captured in initView are put back.
 * Invalid input hides the bar and total and shows an error text. Both paths make the layout
 * visible, and hide() removes it.
 */
package com.tm.uone.ordercenter.widgets;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.util.AppUtils;

public class TrafficInfoLayout extends LinearLayout {
	private final String PREVIEW_ERROR_TEXT = "前方有异常，未获取到数据o(>﹏<)o";
	private TextView totalSizeText;
	private TextView usedSizeText;
	private ProgressBar flowProgressBar;
	private Drawable normalProgressDrawable;
	private Drawable normalBackground;

	public TrafficInfoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public TrafficInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TrafficInfoLayout(Context context) {
		super(context);
		initView(context);
	}

	public void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_traffic_info, this, true);
		totalSizeText = (TextView) view.findViewById(R.id.total_size);
		usedSizeText = (TextView) view.findViewById(R.id.used_size);
		usedSizeText.setText(PREVIEW_ERROR_TEXT);

		flowProgressBar = (ProgressBar) findViewById(R.id.flow_percentage);
		// These are captured before any swap, so setTraffic can restore them after an exceed
		// state.
		normalProgressDrawable = flowProgressBar.getProgressDrawable();
		normalBackground = flowProgressBar.getBackground();
		flowProgressBar.setMax(100);
		flowProgressBar.setProgress(0);
		
		this.flowProgressBar.setVisibility(View.GONE);
	}

	public void setTraffic(long used, long total) {
		// A total of zero is rejected here, so it never becomes the divisor. A used value of 0 is
		// still valid and shows 0%.
		if (used >= 0 && total > 0) {
			this.flowProgressBar.setVisibility(View.VISIBLE);
			this.totalSizeText.setVisibility(View.VISIBLE);

			// For example, used 300 and total 1000 give 30. Used 995 and total 1000 give 99.5,
			// which rounds to 100 and already takes the exceed branch.
			final int curTraffic = Math.round(used * 1.0f / total * 100);
			this.totalSizeText.setText(AppUtils.formatFileSize(total));
			this.usedSizeText
					.setText("已用" + formatUsedText((used), (total)));
			if (curTraffic >= 100) {
				ClipDrawable d = new ClipDrawable(getResources().getDrawable(
						R.drawable.traffic_progress_bar_exceed_progress),
						Gravity.LEFT, ClipDrawable.HORIZONTAL);
				// The new ClipDrawable copies the current drawable's bounds, so it draws in the
				// same area without a new layout pass.
				d.setBounds(flowProgressBar.getProgressDrawable().getBounds());
				flowProgressBar.setProgressDrawable(d);
				flowProgressBar
						.setBackgroundResource(R.drawable.traffic_progress_bar_exceed_back);
			} else if (flowProgressBar.getProgressDrawable() != normalProgressDrawable) {
				normalProgressDrawable.setBounds(flowProgressBar.getProgressDrawable().getBounds());
				flowProgressBar.setProgressDrawable(normalProgressDrawable);
				flowProgressBar.setBackgroundDrawable(normalBackground);
			}
			this.flowProgressBar.setProgress(curTraffic);
		} else {
			this.flowProgressBar.setVisibility(View.GONE);
			this.totalSizeText.setVisibility(GONE);
			this.usedSizeText.setText(PREVIEW_ERROR_TEXT);
		}
		
		setVisibility(View.VISIBLE);
	}

	private String formatUsedText(long used, long total) {
		// This uses the same rounding as setTraffic, so the text and the bar show the same
		// percentage.
		int percent = Math.round(used * 1.0f / total * 100);
		if (percent == 0 && used > 0) {
			percent = 0;
		}
		return percent + "%";
	}

	public void hide() {
		setVisibility(View.GONE);
	}

}
