package com.tm.uone.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tells the play state under the video: argument "key" 0 playing, 1 loading, 2 buffering,
 * 3 paused; setState adds how much is buffered, in percent.
 */
public class PlayStateFragment extends Fragment {

	private static final String[] LABELS = {"正在播放", "正在加载…", "正在缓冲…", "已暂停"};
	private TextView stateText;
	private int percent = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		stateText = new TextView(inflater.getContext());
		stateText.setGravity(Gravity.CENTER);
		stateText.setTextSize(15);
		showState();
		return stateText;
	}

	public void setState(int percent) {
		this.percent = percent;
		showState();
	}

	private void showState() {
		int state = getArguments() == null ? 1 : getArguments().getInt("key", 1);
		if (stateText != null && state >= 0 && state < LABELS.length) {
			stateText.setText(percent >= 0 ? LABELS[state] + " 已缓冲" + percent + "%" : LABELS[state]);
		}
	}
}
