/*
 * Hosts the feedback SDK's fragment inside this activity. onCreate registers app details with the
 * SDK and hands it this activity. It then shows the failure layout when there is no network, or
 * starts loading; the failure layout's refresh calls loadFeedbackFragment again. Loading shows a
 * white progress layer and passes the SDK a callback that hides the layer and puts the SDK's
 * fragment into the content frame. onDestroy releases what the SDK holds.
 */
package com.tm.uone.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.NetworkUtil;
import com.tm.uone.widgets.DataLoadFailureLayout;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends FragmentActivity{
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private Fragment feedbackFragment;
	private RelativeLayout progressLayout;
	private DataLoadFailureLayout failureLayout;
	private FrameLayout contentFrame;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setFeedbackAppExtInfo();
		// Set before the fragment is requested and cleared again in onDestroy through
		// cleanActivity.
		FeedbackAPI.activity = this;
		contentFrame = (FrameLayout)findViewById(R.id.content);
		progressLayout = (RelativeLayout)findViewById(R.id.frame_progress);
		failureLayout = (DataLoadFailureLayout)findViewById(R.id.data_load_failure_layout);
		fragmentManager =  getSupportFragmentManager();
		// The transaction is begun once here and committed later inside the SDK callback.
		transaction = fragmentManager.beginTransaction();
		feedbackFragment = FeedbackAPI.getFeedbackFragment();
		if (!NetworkUtil.isNetworkAvailable()){
			failureLayout.showFailure(BrowserApp.getAppContext());
		} else {
			loadFeedbackFragment();
		}
		failureLayout.setOnClickListener(new DataLoadFailureLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				//重新加载页面
				loadFeedbackFragment();
			}
		});	
	}
	
	private void loadFeedbackFragment(){
		// The network is checked on every call, so a refresh without connectivity just shows the
		// failure layout again.
		if (!NetworkUtil.isNetworkAvailable()){
			failureLayout.showFailure(BrowserApp.getAppContext());
		} else {
			failureLayout.hideFailure();
			progressLayout.setVisibility(View.VISIBLE);
			progressLayout.setBackgroundColor(getResources().getColor(R.color.white));
			FeedbackAPI.setFeedbackFragment(new Callable() {
				@Override
				public Object call()
						throws Exception {
					// Hiding is posted with runOnUiThread so the view is changed on the main
					// thread, whichever thread runs call().
					FeedBackActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 消除掉该进度条
							progressLayout.setVisibility(View.GONE);
						}
					});
					transaction.replace(R.id.content,
							feedbackFragment);
					// commitAllowingStateLoss commits even after the activity's state has been
					// saved, avoiding the exception a plain commit throws in that case.
					transaction.commitAllowingStateLoss();
					return null;
				}
			}, null);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清理常驻内存的反馈中心资源以及恢复应用自身的资源
		FeedbackAPI.cleanFeedbackFragment();
		FeedbackAPI.cleanActivity();
	}
	
	/*
	 * 设置应用自定义扩展信息
	 */
	private static void setFeedbackAppExtInfo(){
		JSONObject json = new JSONObject();
		try {
			json.put("Version",BrowserApp.getVersionName());
			json.put("手机号码", OrderCenterPrefs.getPhoneNum());
			json.put("用户订购状态", UserInfo.getUserOrderStatus());
			json.put("IMEI", AppUtils.getDeviceId2(BrowserApp.getAppContext()));
			json.put("运营商", BrowserUtils.getRegionIspName(BrowserApp.getAppContext(),OrderCenterPrefs.getRegionCode(),OrderCenterPrefs.getIspCode()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FeedbackAPI.setAppExtInfo(json);
	}
}
