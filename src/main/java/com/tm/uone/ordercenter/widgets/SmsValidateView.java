/*
 * A compound view for phone-number SMS verification: it inflates the sms_login layout, fills the
 * phone field from OrderCenterPrefs and wires a "get code" text button. A click checks the phone
 * number, clears the code field and sends a verification-code request chosen by smsType. It then
 * starts a 60-second countdown: a Timer posts message 5 to a Handler, which updates the button
 * label and restores it at zero. A failed request shows a toast and restores the button at once.
 * Host screens call checkInput before submitting, and the styling setters adjust the three child
 * views.
 */
package com.tm.uone.ordercenter.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.SysVerifyCodeRequest;
import com.tm.uone.ordercenter.request.VerifyCodeRequest;
import com.tm.uone.util.BrowserUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class SmsValidateView extends RelativeLayout {
	public static final int SMS_TYPE_DEFAULT = 0;
	public static final int SMS_TYPE_PACKAGE = 1;

	public static final int OPERATE_TYPE_DEFAULT = 1;
	public static final int OPERATE_TYPE_PACKAGE = 2;

	/**
	 * The label counts down from this value, one step per 1000 ms tick.
	 */
	private static final int COUNTDOWN_SECONDS = 60;
	private static final int TICK_INTERVAL_MS = 1000;

	private EditText etPhoneNumber;
	private TextView tvGetValidateNumber;
	private EditText etValidationNumber;

	private String packageId;

	private int countdownSeconds = 0;
	/**
	 * Counts the sends started by this view. Each request gets the value before it is incremented,
	 * so the first request carries 0. Any value above zero makes the restored button show the
	 * re-fetch label.
	 */
	private int requestCount = 0;
	/**
	 * Because the check uses matches(), the whole trimmed input must be '1' followed by exactly 10
	 * digits, 11 characters in all.
	 */
	private final String phoneRegex = "1[0-9]{10}";

	/**
	 * 获取验证码文本
	 */
	private String getValidateText = null;

	/**短信验证码功能类型：
	 * SMS_TYPE_DEFAULT，默认的功能
	 * SMS_TYPE_PACKAGE，订购业务包使用的功能
	 */
	private int smsType = SMS_TYPE_DEFAULT;

	/**
	 * Only package requests receive this value, and it stays -1 until setOperateType is called.
	 */
	private int operateType = -1;
	private Context context;

	/**
	 * At most one Timer is live: each path that starts or stops a countdown cancels and nulls the
	 * old one first.
	 */
	private Timer countdownTimer = null;
	// message 5: countdown tick
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				// Trace: a click sets 60 and the first tick fires at once, so the label reads 60s,
				// 59s … 1s. The 61st tick sees 0 and restores the button. A failure sets 0 and
				// sends one message, so the button comes back immediately.
				if (countdownSeconds > 0) {
					tvGetValidateNumber.setEnabled(false);
					tvGetValidateNumber.setText("已发送("+ countdownSeconds +"s)");
				} else {
					resetGetCodeButton();
				}
				countdownSeconds--;
				break;
			default:
				break;
			}
		}
	};

	public SmsValidateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	public SmsValidateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public SmsValidateView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public String getPhoneNumber() {
		return etPhoneNumber.getText().toString();
	}
	
	public String getValidationNumber() {
		return etValidationNumber.getText().toString();
	}

	/**
	 * Every constructor calls this, and it assigns all view fields, so the getters and setters
	 * depend on it having run.
	 */
	public void initView(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.sms_login, this, true);
		etPhoneNumber = (EditText) view.findViewById(R.id.et_phone_number);
		etPhoneNumber.setText(OrderCenterPrefs.getPhoneNum());
		// Puts the cursor after the prefilled stored number.
		etPhoneNumber.setSelection(etPhoneNumber.getText().length());
		etValidationNumber = (EditText) view.findViewById(R.id.et_validation_number);
		tvGetValidateNumber = (TextView) view.findViewById(R.id.tv_get_validate_number);
		// Underlines the label from the layout. resetGetCodeButton rebuilds the same underline
		// from getValidateText.
		tvGetValidateNumber.setText(Html.fromHtml("<u>"+tvGetValidateNumber.getText()+"</u>"));
		tvGetValidateNumber.setOnClickListener(getCodeClickListener);
		getValidateText = this.context.getString(R.string.get_validation_number);
	}
	
	public EditText getEtPhoneNumber() {
		return etPhoneNumber;
	}
	public EditText getEtValidationNumber() {
		return etValidationNumber;
	}

	/**
	 * The timer is cancelled and the counter zeroed only if a countdown is running. The button is
	 * always re-enabled, and its label depends on whether a code was ever requested.
	 */
	public void resetGetCodeButton() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
			countdownSeconds = 0;
		}
		tvGetValidateNumber.setEnabled(true);
		if (requestCount > 0) {
			tvGetValidateNumber.setText(Html.fromHtml("<u>重新获取</u>"));
		} else {
			tvGetValidateNumber.setText(Html.fromHtml("<u>"+getValidateText+"</u>"));
		}
	}
	
	/**
	 * Checks the phone first, then that the code is non-empty, and shows a toast only for the
	 * first check that fails. For example, a valid phone with an empty code shows the code tip and
	 * returns false. It returns true only when both checks pass.
	 */
	public boolean checkInput(String phone, String ver) {
		boolean result = false;
		if (isValidPhoneNumber(phone)) {
			if (TextUtils.isEmpty(ver)) {
				BrowserUtils.showToast(context, context.getResources().getString(R.string.input_valid_validation_number_tip));
			} else {
				result = true;
			}
		} else {
			BrowserUtils.showToast(context, context.getResources().getString(R.string.input_valid_phone_number_tip));
		}
		
		return result;
	}

	private boolean isValidPhoneNumber(String phone) {
		// For example, "13800000000" passes, a 10-digit "1380000000" fails the length test, and
		// null or empty input stops at the first test.
		return (!TextUtils.isEmpty(phone))
				&& phone.trim().length() > 10
				&& Pattern.compile(phoneRegex).matcher(phone.trim()).matches();
	}

	View.OnClickListener getCodeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_get_validate_number:
				// The old code is cleared on every click, even when the phone is then rejected.
				etValidationNumber.setText("");
				if (!isValidPhoneNumber(etPhoneNumber.getText().toString())) {
					BrowserUtils.showToast(context, context.getResources().getString(R.string.input_valid_phone_number_tip));
				} else {
					etValidationNumber.requestFocus();
					//发送验证码
					if (smsType == SMS_TYPE_DEFAULT) {
						SysVerifyCodeRequest request = new SysVerifyCodeRequest(
								etPhoneNumber.getText().toString(), requestCount);
						request.setCallback(new SysVerifyCodeRequest.SysVerifyCodeCallback() {
							
							@Override
							public void onSuccess(String success) {

								
							}
							
							@Override
							public void onFailure(int code, String msg) {
								// On failure it shows the server message, or a generic retry tip
								// when the message is empty. It then stops the timer, zeroes the
								// counter and sends one tick so the handler restores the button.
								String text = TextUtils.isEmpty(msg) ? context.getResources().getString(
										R.string.sms_or_login_exception_tryagain) : msg;
								BrowserUtils.showToast(context, text);
								if (countdownTimer != null) {
								countdownTimer.cancel();
								countdownTimer = null;
							}
								countdownSeconds = 0;
								countdownHandler.sendEmptyMessage(5);
								
							}
						});
						request.executeTask();
					} else if (smsType == SMS_TYPE_PACKAGE) {
						//订购业务包逻辑
						VerifyCodeRequest request = new VerifyCodeRequest(
								etPhoneNumber.getText().toString(), packageId,
								requestCount, operateType);
						request.setCallback(new VerifyCodeRequest.VerifyCodeCallback() {
							
							@Override
							public void onSuccess(String success) {

								
							}
							
							@Override
							public void onFailure(int code, String msg) {
								String text = TextUtils.isEmpty(msg) ? context.getResources().getString(
										R.string.sms_or_login_exception_tryagain) : msg;
								BrowserUtils.showToast(context, text);
								if (countdownTimer != null) {
									countdownTimer.cancel();
									countdownTimer = null;
								}
								countdownSeconds = 0;
								countdownHandler.sendEmptyMessage(5);
								
							}
						});
						request.executeTask();
					}

					// The countdown starts right after the request is sent. Cancelling the old
					// Timer keeps repeat clicks from stacking two tickers on the same label.
					if (countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer = null;
					}

					// The increment comes after the request is built, so that request already
					// holds the old count.
					requestCount++;
					countdownSeconds = COUNTDOWN_SECONDS;
					countdownTimer = new Timer();
					countdownTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							countdownHandler
									.sendEmptyMessage(5);
						}
					}, 0, TICK_INTERVAL_MS);
					// The break is only in the valid-phone branch. An invalid phone falls through
					// to default, which also just exits.
					break;
				}
			default:
				break;
			}

		}
	};
	
	
	/**
	 * The click listener reads smsType, operateType and packageId when the button is pressed, so
	 * set them before the first click.
	 */
	public void setSmsType(int type) {
		smsType = type;
	}
	
	public void setOperateType(int type) {
		operateType = type;
		
	}
	
	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	/**
	 * These styling setters skip the call when initView has not set the field.
	 */
	public void setPhoneNumTextSize(int dipOrSp, float size) {
		if (null != etPhoneNumber) {
			etPhoneNumber.setTextSize(dipOrSp, size);
		}
	}

	public void setPhoneNumTextAndHintColor(int textColor, int hintColor) {
		if (null != etPhoneNumber) {
			etPhoneNumber.setTextColor(textColor);
			etPhoneNumber.setHintTextColor(hintColor);
		}
	}

	/**
	 * Reuses the field's current layout params and changes only the height, in pixels.
	 */
	public void setPhoneNumEditTextHeight(int heightPixels) {
		if (null != etPhoneNumber) {
			ViewGroup.LayoutParams params = etPhoneNumber.getLayoutParams();
			params.height = heightPixels;
			etPhoneNumber.setLayoutParams(params);
		}
	}

	public void setPhoneNumEditBackground(int drawableId) {
		if (null != etPhoneNumber) {
			etPhoneNumber.setBackgroundResource(drawableId);
		}
	}

	public void setVerifyNumTextSize(int dipOrSp, float size) {
		if (null != this.etValidationNumber) {
			this.etValidationNumber.setTextSize(dipOrSp, size);
		}
	}

	public void setVerifyNumTextAndHintColor(int textColor, int hintColor) {
		if (null != this.etValidationNumber) {
			this.etValidationNumber.setTextColor(textColor);
			this.etValidationNumber.setHintTextColor(hintColor);
		}
	}

	public void setVerifyNumEditTextHeight(int heightPixels) {
		if (null != etValidationNumber) {
			ViewGroup.LayoutParams params = etValidationNumber.getLayoutParams();
			params.height = heightPixels;
			etValidationNumber.setLayoutParams(params);
		}
	}

	public void setVerifyNumEditBackground(int drawableId) {
		if (null != this.etValidationNumber) {
			this.etValidationNumber.setBackgroundResource(drawableId);
		}
	}

	public void setGetNumberTextSize(int dipOrSp, float size) {
		if (null != tvGetValidateNumber) {
			tvGetValidateNumber.setTextSize(dipOrSp, size);
		}
	}

	public void setGetNumberTextColor(int textColor) {
		if (null != tvGetValidateNumber) {
			tvGetValidateNumber.setTextColor(textColor);
		}
	}

}
