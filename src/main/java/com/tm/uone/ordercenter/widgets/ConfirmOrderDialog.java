/*
 * Builds and immediately shows a non-cancelable dialog from the dialog_confirmorder layout,
 * keeping references to its text views, an SmsValidateView and a close icon so callers can fill or
 * toggle them afterwards through setters. The constructor casts the Context to Activity to get a
 * layout inflater, so it must be given an Activity. Every setter null-checks its view first, so a
 * layout without a given id turns that setter into a no-op instead of a crash. The close icon and
 * dismiss(Activity) both act on the same dialog field, and dismiss prints any exception rather
 * than throwing it.
 */
package com.tm.uone.ordercenter.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.tm.uone.R;
import com.tm.uone.util.NightModeUtils;

/**
 * 短信订购时输入短信验证码对话框
 */
public class ConfirmOrderDialog {

	/**
	 * Final and assigned first so the anonymous close listener below can capture it and dismiss
	 * this same dialog.
	 */
	private final Dialog dialog;
	
	private TextView userNameView, userPhoneView, titleView, packagePriceView, 
			packageTimeView, exclamationView, exitView;

	private SmsValidateView smsView;

	private ImageView closeView;

	public ConfirmOrderDialog(Context context) {
		dialog = new Dialog(context, R.style.dialog_style);
		// The cast to Activity throws ClassCastException for an application or service Context.
		View contentView = ((Activity) context).getLayoutInflater()
				.inflate(R.layout.dialog_confirmorder, null, false);
		ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(contentParams);
		userNameView = (TextView) contentView.findViewById(R.id.user_name);
		userPhoneView = (TextView) contentView.findViewById(R.id.user_phonenum);
		titleView = (TextView) contentView.findViewById(R.id.texttitle);
		packagePriceView = (TextView) contentView.findViewById(R.id.package_price);
		packageTimeView = (TextView) contentView.findViewById(R.id.package_time);
		exclamationView = (TextView) contentView.findViewById(R.id.exclamation);
		smsView = (SmsValidateView) contentView.findViewById(R.id.sms_login_layout);
		// The SMS area gets a white background here, whatever the layout file sets for it.
		smsView.setBackgroundColor(context.getResources().getColor(R.color.white));
		exitView = (TextView) contentView.findViewById(R.id.txt_exit_dialog_confirm);
		closeView = (ImageView) contentView.findViewById(R.id.close);
		closeView.setOnClickListener(new View.OnClickListener() {
			{
				// reference to the patch library's Hack class
				Class<Hack> hackClass = Hack.class;
			}
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
        NightModeUtils.addNightModeView(context, contentView, R.id.rl_dialog_content);
		dialog.setContentView(contentView);
		// Because the dialog is not cancelable, the back key does nothing; only the close icon, an
		// exit listener or dismiss(Activity) closes it.
		dialog.setCancelable(false);
		// The dialog is already on screen when the constructor returns, so every later setter
		// changes a visible dialog.
		dialog.show();
		// reference to the patch library's Hack class
		Class<Hack> hackClass = Hack.class;
	}
	
	public void setExitListener(View.OnClickListener listener) {
		if (exitView != null) {
			exitView.setOnClickListener(listener);
		}
	}

	public void setExitText(String text) {
		if (exitView != null) {
			exitView.setText(text);
		}
	}

	/**
	 * Clears both enabled and clickable so the exit view ignores taps while showing this text;
	 * setExitEnabledText sets both back to true.
	 */
	public void setExitDisabledText(String text) {
		if (exitView != null) {
			exitView.setEnabled(false);
			exitView.setClickable(false);
			exitView.setText(text);
		}
	}

	/**
	 * The int overload passes a string resource id to TextView.setText(int), so it must be a valid
	 * id.
	 */
	public void setExitDisabledText(int text) {
		if (exitView != null) {
			exitView.setEnabled(false);
			exitView.setClickable(false);
			exitView.setText(text);
		}
	}

	public void setExitEnabledText(String text) {
		if (exitView != null) {
			exitView.setEnabled(true);
			exitView.setClickable(true);
			exitView.setText(text);
		}
	}

	public void setExitEnabledText(int text) {
		if (exitView != null) {
			exitView.setEnabled(true);
			exitView.setClickable(true);
			exitView.setText(text);
		}
	}
	
	public void setTitle(String txtTitle) {
		if (titleView != null) {
			titleView.setText(txtTitle);
		}
	}
	
	public void setPackagePrice(String price) {
		if (packagePriceView != null) {
			packagePriceView.setText(price);
		}
	}
	
	/**
	 * Html.fromHtml interprets markup in the argument, so for example "<b>5</b>" is shown as a
	 * bold 5 rather than as literal tags.
	 */
	public void setPackagePriceHtml(String price) {
		if (packagePriceView != null) {
			packagePriceView.setText(Html.fromHtml(price));
		}
	}

	/**
	 * Unlike setPackagePrice, this forces the phone view VISIBLE before setting its HTML text.
	 */
	public void setUserPhoneHtml(String price) {
		if (userPhoneView != null) {
			userPhoneView.setVisibility(View.VISIBLE);
			userPhoneView.setText(Html.fromHtml(price));
		}
	}

	/**
	 * Expects one of View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setPackagePriceVisibility(int visibility) {
		if (packagePriceView != null) {
			packagePriceView.setVisibility(visibility);
		}
	}
	
	public void setPackageTime(String time) {
		if (packageTimeView != null) {
			packageTimeView.setText(time);
		}
	}

	public void setPackageTimeHtml(String time) {
		if (packageTimeView != null) {
			packageTimeView.setText(Html.fromHtml(time));
		}
	}

	public void setPackageTimeVisibility(int visibility) {
		if (packageTimeView != null) {
			packageTimeView.setVisibility(visibility);
		}
	}
	
	/**
	 * Forces the view VISIBLE, so a later setExclamationVisibility call is needed to hide it
	 * again.
	 */
	public void setExclamation(String exclamation) {
		if (exclamationView != null) {
			exclamationView.setVisibility(View.VISIBLE);
			exclamationView.setText(exclamation);
		}
	}
	
	public void setExclamationVisibility(int visibility) {
		if (exclamationView != null) {
			exclamationView.setVisibility(visibility);
		}
	}
	
	public void setSmsVisibility(int visibility) {
		if (smsView != null) {
			smsView.setVisibility(visibility);
		}
	}
	
	public SmsValidateView getSmsView() {
		// Both branches of the conditional yield the field's value, so this returns smsView, or
		// null if the layout has no sms_login_layout view.
		return smsView != null ? smsView : null;
	}
	
	public void setSmsPackageId(String id) {
		if (smsView != null) {
			smsView.setPackageId(id);
		}
	}

	public void setSmsType(int type) {
		if (smsView != null) {
			smsView.setSmsType(type);
		}
	}

	public void setSmsOperateType(int operateType) {
		if (smsView != null) {
			smsView.setOperateType(operateType);
		}
	}

	public void dismiss(Activity activity) {
		// Any exception from dismiss is caught and written to standard output, so callers never
		// see it.
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			System.out.print(e.toString());
		}
	}

    public void setUserName(String userName) {
        if (userNameView != null) {
            userNameView.setText(userName);
        }
    }

	/**
	 * Values are in pixels and replace the view's existing padding on all four sides.
	 */
	public void setUserNamePadding(int left, int top, int right, int bottom) {
		if (userNameView != null) {
			userNameView.setPadding(left, top, right, bottom);
		}
	}
}
