/*
 * Offers to open a URL taken from the clipboard. showLinkPopup fills and shows a full-width,
 * dimmed dialog, and one shared click handler either loads the shown URL through the
 * BrowserController and reports a copylink event, or dismisses with a cancel report. The text view
 * holding the URL is the state that the handler and setUrl share, so both act only after
 * showLinkPopup has run.
 */
package com.tm.uone.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.BrowserController;
import com.tm.uone.R;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.NightModeUtils;

public class ClipboardDialog extends Dialog {

	private Context context;
	private LayoutInflater inflater;
	private BrowserController listener;
	private TextView urlView;

	/**
	 * The context must be an Activity, since its layout inflater is taken here.
	 */
	public ClipboardDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		inflater = ((Activity) context).getLayoutInflater();

	}

	public void showLinkPopup(String url, BrowserController listener) {
		this.listener = listener;
		// Each call inflates a new view and replaces the content, so repeated calls rebind urlView
		// and the listeners to the newest layout.
		View mView = inflater.inflate(R.layout.layout_popup_clipboard, null);
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);

		setContentView(mView);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		show();

		TextView tvImmediately = (TextView) mView.findViewById(R.id.tv_immediately);
		urlView = (TextView) mView.findViewById(R.id.tv_clipboard_url);
		urlView.setText(url);
		TextView tvCancle = (TextView) mView.findViewById(R.id.tv_cancle);
		RelativeLayout rlBackground = (RelativeLayout) mView.findViewById(R.id.rl_background);
		tvImmediately.setOnClickListener(clickListener);
		tvCancle.setOnClickListener(clickListener);
		rlBackground.setOnClickListener(clickListener);
		NightModeUtils.addNightModeView(context, mView);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_immediately:
				if (urlView != null) {
					// The URL is read back from the view, not from the argument, so text changed
					// by setUrl is what gets loaded; a blank or whitespace-only value is dismissed
					// without loading or reporting.
					String url = urlView.getText().toString().trim();
					if (listener != null && !TextUtils.isEmpty(url)){
						listener.loadUrl(url);
						ThirdPartyStats.reportEvent(context, "copylink", "action", "确定", "url", url);
					}
				}
				dismiss();
				break;
			case R.id.rl_background:
			case R.id.tv_cancle:
				dismiss();
				ThirdPartyStats.reportEvent(context, "copylink", "action", "取消", "url", "");
				break;
			}
		}
	};

	public void setUrl(String url) {
		if (urlView != null) {
			urlView.setText(url);
		}
	}

}
