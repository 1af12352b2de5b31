/*
 * Shows a help page for users who think their data was wrongly charged. The query code and
 * recipient number arrive as intent extras; TrafficHelpActivity sends them. The right button opens
 * feedback and the left one opens a traffic query dialog prefilled with those values.
 */
package com.tm.uone.usercenter;

import android.content.Intent;
import android.os.Bundle;

import com.tm.uone.R;
import com.tm.uone.baseclass.WebviewPageActivity;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.widgets.TrafficQueryDialog;

public class TrafficCheckStepActivity extends WebviewPageActivity {
	private String sendTo;
	private String messageCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title, page address and tag go to the base class before its onCreate runs.
		super.initParams(
				2, getResources().getString(R.string.traffic_checkpage_title),
				"http://browser.example/app/traffictips_android.html",
				TrafficCheckStepActivity.class.getSimpleName(), this);
		super.onCreate(savedInstanceState);
		initViews();
		loadPage();

	}

	private void initViews() {
		// With no extras, both fields stay null and the dialog receives null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			sendTo = bundle.getString("messageSendTo");
			messageCode = bundle.getString("messageCode");
		}
	}

	private void loadPage() {
		// Each button logs a ThirdPartyStats event before acting.
		super.setButtonListener(new ButtonListener() {
			@Override
			public void onRightClick() {// 反馈
				//统计--流量被坑-反馈
				ThirdPartyStats.onEvent(TrafficCheckStepActivity.this, "TrafficMonitor", "Name", "流量被坑-反馈");
				Intent intent = new Intent(TrafficCheckStepActivity.this,
						FeedBackActivity.class);
				startActivity(intent);
			}

			@Override
			public void onLeftClick() {// 查询
				//统计--流量被坑-查询
				ThirdPartyStats.onEvent(TrafficCheckStepActivity.this, "TrafficMonitor", "Name", "流量被坑-查询");
				TrafficQueryDialog dialog = new TrafficQueryDialog(TrafficCheckStepActivity.this);
				dialog.setQueryCode(messageCode);
				dialog.setRecipient(sendTo);
				dialog.show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	
	}

}
