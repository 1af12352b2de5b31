/*
 * Collects user feedback as text or a picked image and sends it through FeedbackUploadTask.
 * showFeedback builds a full-width dialog, forces the soft keyboard open and wires the commit,
 * image and background views. Commit sends the trimmed text, while the image button hands control
 * to the gallery picker, and the picked image is sent through uploadImage. Both paths end in
 * submitFeedback, which starts the task with the codes from OrderCenterPrefs and only logs its
 * outcome.
 */
package com.tm.uone.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.BrowserActivity;
import com.tm.uone.R;
import com.tm.uone.image.BitmapUtils;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.FeedbackUploadTask;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.NetworkUtil;
import com.tm.uone.util.NightModeUtils;

public class FeedbackDialog {

	private Context context;
	private Dialog dialog;
	private LayoutInflater inflater;
	private EditText editText;
	private View view;
	private InputMethodManager inputMethodManager;
	private String feedbackSource;
	/**
	 * Request code for the gallery pick; the activity receiving the result must match it.
	 */
	public static final int REQUEST_PICK_IMAGE = 0xACE1;

	/**
	 * Registered with the BrowserActivity just before the picker starts; when the activity calls
	 * onReady, it dismisses the current dialog.
	 */
	BrowserActivity.AppReadyListener listener = new BrowserActivity.AppReadyListener() {

		@Override
		public void onReady() {
			dialog.dismiss();
		}
	};

	/**
	 * The context must be an Activity for the inflater, and a BrowserActivity for the image button
	 * to do anything.
	 */
	public FeedbackDialog(Context context) {
		this.context = context;
		inflater = ((Activity) context).getLayoutInflater();
	}

	public void showFeedback(String source) {
		feedbackSource = source;
		view = inflater.inflate(R.layout.layout_popview_feedback, null, false);
		dialog = new Dialog(context, R.style.dialog_style);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Resize mode lets the dialog shrink above the keyboard that the end of showFeedback
		// forces open.
		lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		RelativeLayout rlBackground = (RelativeLayout) view.findViewById(R.id.rlv_feedback_bg);
		RelativeLayout rlFeedback = (RelativeLayout) view.findViewById(R.id.rlv_feedback);
		TextView tvCommit = (TextView) view.findViewById(R.id.tv_feedback_commit);
		ImageView ivImage = (ImageView) view.findViewById(R.id.img_feedback_image);
		editText = (EditText) (view.findViewById(R.id.et_feedback_text));
		NightModeUtils.addNightModeView(context, view);

		ivImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择照片
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				if (context != null && context instanceof BrowserActivity) {
					((BrowserActivity) context).setTabChangeListener(listener);
					((Activity) context).startActivityForResult(intent, REQUEST_PICK_IMAGE);
					inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (inputMethodManager != null) {
						inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					}
				}
			}
		});
		tvCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputText = editText.getEditableText().toString().trim();
				// Empty or whitespace-only input is ignored and the dialog stays open.
				if (TextUtils.isEmpty(inputText)) {
					return;
				}
				// A network type of -1 keeps the dialog open with a toast; otherwise the text is
				// sent with no file, and the keyboard is hidden before dismissing.
				if (NetworkUtil.getNetworkType(getContext()) != -1) {
					submitFeedback(inputText, null, null, getSource());
					if (inputMethodManager != null && inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromInputMethod(editText.getWindowToken(), 0);
						inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					}
					dialog.dismiss();
				} else {
					BrowserUtils.showToast(getContext(), "无可用网络，发送失败");
				}
			}
		});
		// The empty listener makes the panel clickable, so taps on it are consumed there instead
		// of reaching views behind it.
		rlFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		rlBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputMethodManager != null && inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromInputMethod(editText.getWindowToken(), 0);
					inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
				dialog.dismiss();
			}
		});

		// inputMethodManager is assigned here so the commit and background handlers can hide the
		// keyboard even if the image button was never used.
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	private static void submitFeedback(String content, String fileName, byte[] fileBytes, String source) {
		FeedbackUploadTask task = new FeedbackUploadTask(
				OrderCenterPrefs.getRegionCode(),
				OrderCenterPrefs.getIspCode(), 
				source, content, fileName, fileBytes);
		task.setCallback(new FeedbackUploadTask.FeedbackCallback() {
			
			@Override
			public void onAccepted(String message) {
				CrashLogger.logError("TAG", (Object) "onResponseSuccess !! ");
			}
			
			@Override
			public void onRejected() {
				CrashLogger.logError("TAG", (Object) "onResponseFailture !!");
			}
		});
		task.executeTask();
	}

	public static void uploadImage(final Context context, final Uri uri, final String source) {

		// Checks run before any thread starts: no network shows a toast, and a null URI is
		// silently dropped.
		if (NetworkUtil.getNetworkType(context) == -1) {
			BrowserUtils.showToast(context, "无可用网络，发送失败");
			return;
		}

		if (uri == null) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {

				byte[] bytes = BitmapUtils.getBitmapBytesFromUri(context, uri);
				submitFeedback(null, uri.toString().substring(uri.toString().lastIndexOf("/") + 1) + ".jpg", bytes,
						source);
			}
		}).start();
	}

	private Context getContext() {
		return context;
	}

	private String getSource() {
		return feedbackSource;
	}

}
