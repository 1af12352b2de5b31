/*
 * Signs the user in with a phone number and an SMS code. Tapping confirm validates the input
 * through SmsValidateView, shows a progress overlay and sends a LoginRequest. Its callback hides
 * the overlay, then either saves the user status, marks the benefits list for refresh and closes
 * the screen, or shows a toast. The other two click targets close the screen or open the feedback
 * screen.
 */
package com.tm.uone.ubenefits.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.ordercenter.request.LoginRequest;
import com.tm.uone.ordercenter.util.UserSession;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.widgets.SmsValidateView;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.ubenefits.data.UbenefitDataManager;
import com.tm.uone.usercenter.FeedBackActivity;

public class UbenefitLoginActivity extends BaseActivity{
	private SmsValidateView smsValidateView;
	private Button confirmButton;
	private RelativeLayout progressLayout;
	private TextView backView;
	private TextView feedbackView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ubenefit_login);
		smsValidateView = (SmsValidateView) findViewById(R.id.sms_login_layout);
		smsValidateView.setSmsType(0);
		confirmButton = (Button) findViewById(R.id.btnv_ubenefit_confirm);
		progressLayout = (RelativeLayout) findViewById(R.id.rlv_frame_progress);
		backView = (TextView) findViewById(R.id.tv_intergration_back);
		feedbackView = (TextView) findViewById(R.id.feedback);
		// The label is wrapped in an HTML underline tag so it renders like a link.
		feedbackView.setText(Html.fromHtml("<u>"+"意见反馈"+"</u>"));
		
		feedbackView.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		backView.setOnClickListener(clickListener);
	}
	
	
	/**
	 * As a field initializer it already exists when onCreate attaches it to the three views; it
	 * dispatches by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_intergration_back:
				finish();
				break;
			case R.id.btnv_ubenefit_confirm:
				submitLogin();
				break;
            case R.id.feedback:
            	Intent intent = new Intent(UbenefitLoginActivity.this, FeedBackActivity.class);
            	startActivity(intent);
                break;

			default:
				break;
			}
			
		}
	};
	private void submitLogin() {
		String phoneNumber = smsValidateView.getPhoneNumber();
		String msgValidateStr = smsValidateView.getValidationNumber();
        // When checkInput rejects the phone number or code, nothing is sent and no overlay is
        // shown.
        if (smsValidateView.checkInput(phoneNumber, msgValidateStr)) {
            progressLayout.setVisibility(View.VISIBLE);
		
		LoginRequest request = new LoginRequest(phoneNumber, msgValidateStr);
		request.executeTask();
        progressLayout.setBackgroundColor(BrowserApp.getAppContext().getResources().getColor(R.color.white));
		request.setCallback(new LoginRequest.LoginCallback() {
			@Override
			public void onLogin(UserInfo userInfo) {
				progressLayout.setVisibility(View.GONE);
				// A null user info counts as a failed login; the screen stays open and shows the
				// generic error tip.
				if (null != userInfo) {
					UserSession.saveUserStatus(userInfo.getUserStatus());
                    // The static flag and the data manager refresh let the benefits list reload
                    // with the new login state before this screen closes.
                    UbenefitsListActivity.needRefresh = true;
                    UbenefitDataManager.getInstance().refresh();
                    finish();
				} else {
					BrowserUtils.showToast(BrowserApp.getAppContext(), BrowserApp.getAppContext().getResources().getString(R.string.sms_or_login_exception_tip));
				}
			}

			@Override
			public void onFailure(int responseCode, String reasonMsg) {
				progressLayout.setVisibility(View.GONE);
				// -1 means the request itself failed, so show the generic tip
				if (-1 == responseCode) {
					reasonMsg = BrowserApp.getAppContext().getResources().getString(R.string.sms_or_login_exception_tip);
				}
				// Any response code other than -1 shows the reason message from the response
				// unchanged.
				BrowserUtils.showToast(BrowserApp.getAppContext(), reasonMsg);
			}
		});
    }
	}
	
	
}
