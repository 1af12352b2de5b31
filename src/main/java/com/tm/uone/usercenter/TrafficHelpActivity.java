/*
 * Shows how much of the user's data plan is used or left. onCreate binds the views and click
 * handlers, then initData shows a spinner, sets a default query config and starts two requests,
 * one for usage and one for query config. Each callback, on success or failure, calls
 * onDataLoaded. The second call hides the spinner, runs updateDisplay to color and fill the page,
 * and passes the usage to fillUsageText for the slide menu. The static fillUsageText and
 * updateDisplay follow the same decision: a limit flag or negative total gives a used value with
 * units; otherwise the user's status identification picks percent or value, and remaining or used.
 */
package com.tm.uone.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.BrowserApp;
import com.tm.uone.MainActivity;
import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.entity.StatusIdentification;
import com.tm.uone.entity.TrafficQueryConfig;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.TrafficInquiry;
import com.tm.uone.ordercenter.entity.TrafficUsageInfo;
import com.tm.uone.request.TrafficConfigQueryTask;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.FileUtil;
import com.tm.uone.widgets.TrafficQueryDialog;

public class TrafficHelpActivity extends BaseActivity {

	private Context context;
	private RelativeLayout progressLayout;
	private TextView remindText;
	private TextView valueText;
	private TextView queryButton;
	private TextView unitText;
	private ImageView percentIcon;
	private RelativeLayout warningLayout;
	private ImageView borderImage;
	private TextView referenceTip;
	private TrafficUsageInfo usageInfo;
	private TrafficQueryConfig queryConfig;
	private TrafficInquiry usageTask;
	private TrafficConfigQueryTask configTask;

	/**
	 * Last percent shown; computeValues turns it into the remaining share when indexFlag is 1.
	 */
	private int percentValue;
	/**
	 * Value and unit pair from formatTraffic; showValues reads index 0 as the number and index 1
	 * as the unit.
	 */
	private String[] splitValues;

	/**
	 * Used three ways: as the config display mode, as the dataFlag for computeValues, and as the
	 * indexFlag passed to formatTraffic.
	 */
	public static final int DISPLAY_VALUE_UNIT = 1;
	public static final int DISPLAY_PERCENT = 2;
	/**
	 * Index 0 means remaining and index 1 means used; updateDisplay's indexMode selects the label.
	 */
	private static final String[] LABELS = new String[] { "剩余", "已用" };

	/**
	 * Number of requests finished; the page is filled only when it reaches 2.
	 */
	private int loadCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else so the click handler and updateSlideMenu can use it.
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_help);
		initViews();
		initData();
	}

	private void initViews() {
        TextView commontitle_back = (TextView) findViewById(R.id.commontitle_back);

        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("closebtn", false)) {
            Drawable drawable = getResources().getDrawable(R.mipmap.close_titlebar_normal);
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
            // before it is called.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            commontitle_back.setCompoundDrawables(drawable, null, null, null);
        }
		((TextView) findViewById(R.id.commontitle_name)).setText(getResources().getString(R.string.traffic_package));
		progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
		borderImage = (ImageView) findViewById(R.id.iv_imgborder);
		remindText = (TextView) findViewById(R.id.tv_remindtext);
		valueText = (TextView) findViewById(R.id.tv_value);
		queryButton = (TextView) findViewById(R.id.btn_query);
		unitText = (TextView) findViewById(R.id.tv_unit_number);
		percentIcon = (ImageView) findViewById(R.id.iv_unit_percent);
		warningLayout = (RelativeLayout) findViewById(R.id.rl_theated);
		referenceTip = (TextView) findViewById(R.id.reference_tip);

		warningLayout.setOnClickListener(clickListener);
		commontitle_back.setOnClickListener(clickListener);
		queryButton.setOnClickListener(clickListener);
	}

	private void initData() {
		showProgress();

		// The defaults stay in effect if the config request fails or returns null: value mode, so
		// the query button shows, plus empty code and number and a disclaimer tip.
		queryConfig = new TrafficQueryConfig();
		queryConfig.setDisplay(DISPLAY_VALUE_UNIT);
		queryConfig.setQueryCode("");
		queryConfig.setSendNumber("");
		queryConfig.setQueryType(1);
		queryConfig.setTips("本流量统计仅供参考，请以运营商实际账单为准");
		// Reset before both requests start so that two completions make 2.
		loadCount = 0;
		loadUsage();
		loadQueryConfig();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.commontitle_back:
                Bundle extras = getIntent().getExtras();
                // When opened from a push message, this opens MainActivity before finishing, so
                // leaving the page lands in the app.
                if (extras != null && "push".equals(extras.getString("fromType"))) {
                    Intent intent = new Intent(TrafficHelpActivity.this, MainActivity.class);
                    startActivity(intent);
                }
				finish();
				break;
			case R.id.btn_query:
				//统计--流量查询
				ThirdPartyStats.onEvent(context, "TrafficMonitor", "Name", "流量查询");
				showQueryDialog();
				break;
			case R.id.rl_theated:
				//统计--流量被坑
				ThirdPartyStats.onEvent(context, "TrafficMonitor", "Name", "流量被坑");
				Intent theatedintent = new Intent();
				// These keys match the extras TrafficCheckStepActivity reads in initViews.
				theatedintent.putExtra("messageCode", queryConfig.getQueryCode());
				theatedintent.putExtra("messageSendTo", queryConfig.getSendNumber());
				theatedintent.setClass(TrafficHelpActivity.this, TrafficCheckStepActivity.class);
				startActivity(theatedintent);
				break;

			default:
				break;
			}
		}
	};

	private void showQueryDialog() {
		TrafficQueryDialog trafficQueryDialog = new TrafficQueryDialog(TrafficHelpActivity.this);
		trafficQueryDialog.setQueryCode(queryConfig.getQueryCode());
		trafficQueryDialog.setRecipient(queryConfig.getSendNumber());
		trafficQueryDialog.show();
	}

	private void updateDisplay() {
		int indexMode = 1;
		// queryConfig gets a default in initData and is only ever replaced by a non-null value, so
		// in practice a missing usageInfo decides this branch. Mode 0 shows the text alone at
		// 18sp.
		if (usageInfo == null || queryConfig == null) {
			showRemind("");
			showValues(0, "暂无更多流量数据");
		}else {
			// The query button and tip appear only in value mode.
			boolean isCanQuery = queryConfig.getDisplay() == DISPLAY_VALUE_UNIT;  //是否展示查询按钮

			int flowStatus = usageInfo.getFlowStatus(); //判断当前的流量状态
			// Status 1 is styled as a warning and status 2 as overage; any other value gets the
			// enough style.
			switch (flowStatus) {
            case 1:
            	applyStyle(R.color.traffic_warning, R.mipmap.yellow_percent_sign, R.drawable.yellow_btn_border, R.mipmap.traffic_warning, R.mipmap.traffic_warning_no_query, isCanQuery);
                break;
            case 2:
            	applyStyle(R.color.traffic_overage, R.mipmap.red_percent_sign, R.drawable.red_btn_border, R.mipmap.traffic_overage, R.mipmap.traffic_overage_no_query, isCanQuery);
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.layout_head_tip, null);
                // A header tip is added under the divider. This runs once per load because
                // loadCount reaches 2 only once.
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.traffic_help);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.divider);
                rl.addView(layout, params);
                break;
            default:
            	applyStyle(R.color.traffic_enough, R.mipmap.green_percent_sign, R.drawable.green_btn_border, R.mipmap.traffic_enough, R.mipmap.traffic_enough_no_query, isCanQuery);
                break;
			}
			
			StatusIdentification identity = AppPreferences.getStatusIdentification();
			// A limit flag or a negative total gives value with units. indexMode is 0 here, but
			// showRemind still shows the used label for this case.
			if (OrderCenterPrefs.getLimitTrafficFlow() == 1 || usageInfo.getTotalSize() < 0) {
				indexMode = 0;
				computeValues(DISPLAY_VALUE_UNIT, DISPLAY_PERCENT, flowStatus);
			}else {
	            // With no identity or config, the remaining percent is shown.
	            if (identity == null) {
	            	indexMode = 0;
	            	computeValues(DISPLAY_PERCENT, DISPLAY_VALUE_UNIT, flowStatus);
	            }else {
					StatusIdentification.ConfigJson cj = identity.getConfigJson();
					if (cj == null) {
						indexMode = 0;
						computeValues(DISPLAY_PERCENT, DISPLAY_VALUE_UNIT, flowStatus);
					}else {
						// The display type picks remaining (value unit) or used (percent), and the
						// config's show type picks value or percent.
						switch (identity.getDisplayType()) {
						case DISPLAY_VALUE_UNIT:
							indexMode = 0;
							computeValues(cj.getShowType(), DISPLAY_VALUE_UNIT, flowStatus);
							break;
						case DISPLAY_PERCENT:
							indexMode = 1;
							computeValues(cj.getShowType(), DISPLAY_PERCENT, flowStatus);
							break;
						default:
							indexMode = 0;
							computeValues(DISPLAY_PERCENT, DISPLAY_VALUE_UNIT, flowStatus);
							break;
						}
					}
				}
			}
			showRemind(LABELS[indexMode]);
		}
		warningLayout.setVisibility(View.VISIBLE);
	}

	private void loadUsage() {
		usageTask = new TrafficInquiry();
		usageTask.setListener(new TrafficInquiry.TrafficCallback() {

			@Override
			public void onSuccess(TrafficUsageInfo body) {
				// A null body keeps whatever usageInfo already holds.
				if (body != null) {
					usageInfo = body;
				}
				onDataLoaded();
			}

			@Override
			public void onError(int status, String errorMsg) {
				// A failure still counts as done, so the spinner is dismissed either way.
				onDataLoaded();
			}
		});
		BrowserApp.setPatchLoaded(true);
		usageTask.executeTask();
	}

	private void loadQueryConfig() {
		configTask = new TrafficConfigQueryTask();
		configTask.setCallback(new TrafficConfigQueryTask.TrafficConfigCallback() {

			@Override
			public void onConfigReceived(TrafficQueryConfig queryConfig) {
				if (queryConfig != null) {
					// The parameter hides the field, so the field needs the qualified name.
					TrafficHelpActivity.this.queryConfig = queryConfig;
				}
				onDataLoaded();
			}

			@Override
			public void onFailure(int code, String msg) {
				onDataLoaded();
			}
		});
		configTask.sendRequest();
	}

	// 两个请求都结束后才刷新界面
	private void onDataLoaded() {
		++loadCount;
		if (loadCount == 2) {
			hideProgress();
			updateDisplay();
			if (usageInfo != null) {
				updateSlideMenu();
			}
		}
	}

	/**
	 * Writes a short usage text and hint into the two given views; with null usageInfo, nothing is
	 * written. Example: 30 percent used under the default branch gives "70%" with the remaining
	 * hint.
	 */
	public static void fillUsageText(TextView percentView, TextView valueView,
			TrafficUsageInfo usageInfo) {
		String usedText = null;
		String hintText = null;
		StatusIdentification identity = AppPreferences.getStatusIdentification();
		if (usageInfo != null) {
			if (OrderCenterPrefs.getLimitTrafficFlow() == 1 || usageInfo.getTotalSize() < 0) {
				String[] valueResult = BrowserUtils.formatTraffic(usageInfo.getFlowSize(),
						usageInfo.getTotalSize(), DISPLAY_PERCENT);

				usedText = valueResult[0] + valueResult[1];
				hintText = "流量已用";
			}else {
				if (identity == null) {
					int remainPercent = 100 - BrowserUtils.calcPercent(
							usageInfo.getFlowSize(), usageInfo.getTotalSize());
					usedText = remainPercent + "%";
					hintText = "流量剩余";
				}else {
					StatusIdentification.ConfigJson cj = identity.getConfigJson();
					if (cj == null) {
						int remainPercent = 100 - BrowserUtils.calcPercent(
								usageInfo.getFlowSize(), usageInfo.getTotalSize());
						usedText = remainPercent + "%";
						hintText = "流量剩余";
					}else {
						switch (identity.getDisplayType()) {
						case DISPLAY_VALUE_UNIT:
							// Here a third argument of 1 asks formatTraffic for the value-unit
							// form.
							if (cj.getShowType() == DISPLAY_VALUE_UNIT) {
								String[] valueResult = BrowserUtils.formatTraffic(
										usageInfo.getFlowSize(),
										usageInfo.getTotalSize(), 1);

								usedText = valueResult[0] + valueResult[1];
								hintText = "流量剩余";
							}else {
								int remainPercent = 100 - BrowserUtils.calcPercent(
										usageInfo.getFlowSize(), usageInfo.getTotalSize());
								usedText = remainPercent + "%";
								hintText = "流量剩余";
							}
							break;
						case DISPLAY_PERCENT:
							if (cj.getShowType() == DISPLAY_VALUE_UNIT) {
								String[] valueResult = BrowserUtils.formatTraffic(
										usageInfo.getFlowSize(),
										usageInfo.getTotalSize(), DISPLAY_PERCENT);

								usedText = valueResult[0] + valueResult[1];
								hintText = "流量已用";
							}else {
								int usedPercent = BrowserUtils.calcPercent(
										usageInfo.getFlowSize(), usageInfo.getTotalSize());
								usedText = usedPercent + "%";
								hintText = "流量已用";
							}
							break;
						default:
							int remainPercent = 100 - BrowserUtils.calcPercent(
									usageInfo.getFlowSize(), usageInfo.getTotalSize());
							usedText = remainPercent + "%";
							hintText = "流量剩余";
							break;
						}
					}
				}
			}
			percentView.setText(usedText);
			valueView.setText(hintText);
        }
    }

    private void updateSlideMenu() {
        // Inflates a new copy of the slide-menu layout and fills its two text views.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater
                .inflate(R.layout.layout_slide_menu, null);
        TextView percentView = (TextView) layout.findViewById(R.id.tv_traffic_remainder_percent);
        TextView valueView = (TextView) layout.findViewById(R.id.tv_traffic_remainder);
        fillUsageText(percentView, valueView, usageInfo);
    }

	private void hideProgress() {
		progressLayout.setVisibility(View.GONE);
	}

	private void showProgress() {
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Colors the value, unit, percent sign and reminder in one color. When querying is allowed, it
	 * shows a tinted button with a border and the tip text from queryConfig; otherwise it hides
	 * both and uses the no-query image.
	 */
	private void applyStyle(int colorResId, int percentSignDrawableId,
			int borderDrawableId, int imageId, int noQueryImgageId,
			boolean isQuery) {
		valueText.setTextColor(getResources().getColor(colorResId));
		unitText.setTextColor(getResources().getColor(colorResId));
		percentIcon.setBackgroundResource(percentSignDrawableId);
		remindText.setTextColor(getResources().getColor(colorResId));
		if (isQuery) {
			queryButton.setVisibility(View.VISIBLE);
			queryButton.setTextColor(getResources().getColor(colorResId));
			queryButton.setBackgroundResource(borderDrawableId);
			borderImage.setImageResource(imageId);
			referenceTip.setVisibility(View.VISIBLE);
			referenceTip.setText(queryConfig.getTips());
		} else {
			queryButton.setVisibility(View.GONE);
			borderImage.setImageResource(noQueryImgageId);
			referenceTip.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops requests still running, so their callbacks don't touch views after the page is
		// destroyed.
		if (usageTask != null && !usageTask.isCancelled()) {
			usageTask.cancel(true);
		}
		if (configTask != null && !configTask.isCancelled()) {
			configTask.cancel(true);
		}
	}

	/**
	 * dataFlag picks value-with-unit or percent. For percent, indexFlag 1 turns the used share
	 * into the remaining share. For example, 30 used gives 70, and it is held at 0 when used
	 * exceeds 100.
	 */
	private void computeValues(int dataFlag, int indexFlag, int statusFlag){
		if (dataFlag == DISPLAY_VALUE_UNIT) {
			splitValues = BrowserUtils.formatTraffic(usageInfo.getFlowSize(), usageInfo.getTotalSize(), indexFlag);
			// In warning status, a value that formats as "0" is shown as "1".
			if (statusFlag == 1 && TextUtils.equals(splitValues[0], "0")) {
				splitValues[0] = "1";
			}
			showValues(dataFlag, splitValues);
		}else if (dataFlag == DISPLAY_PERCENT) {
			percentValue = BrowserUtils.calcPercent(usageInfo.getFlowSize() , usageInfo.getTotalSize());
			if (indexFlag == 1) {
				percentValue = Math.max(0, 100 - percentValue);
			}
			showValues(dataFlag, percentValue + "");
		}
	}
	/**
	 * Flag 1 shows a number and unit, flag 2 a number with the percent icon, and flag 0 plain text
	 * only.
	 */
	private void showValues(int dataFlag, String... values){
		if (dataFlag == DISPLAY_VALUE_UNIT) {
			valueText.setText(values[0]);
			percentIcon.setVisibility(View.GONE);
			unitText.setVisibility(View.VISIBLE);
			unitText.setText(values[1]);
		}else if (dataFlag == DISPLAY_PERCENT) {
			valueText.setText(values[0]);
			percentIcon.setVisibility(View.VISIBLE);
			unitText.setVisibility(View.GONE);
		}else if (dataFlag == 0) {
			valueText.setText(values[0]);
			valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			percentIcon.setVisibility(View.GONE);
			unitText.setVisibility(View.GONE);
        }
	}
	private void showRemind(String remind){
		// Examples: empty text or no usage sets the text as is, while a normal case reads like
		// "共<total>, 剩余", with the total formatted using the pattern "0".
		if (TextUtils.isEmpty(remind) || usageInfo == null) {
			remindText.setText(remind);
		}else if(OrderCenterPrefs.getLimitTrafficFlow() == 1 || usageInfo.getTotalSize() < 0){
			remindText.setText(LABELS[1]);
		}else {
			StringBuffer sb = new StringBuffer();
			sb.append("共").append(FileUtil.formatByteSizeWithPattern(usageInfo.getTotalSize(), "0"))
					.append(", ").append(remind);
			remindText.setText(sb.toString());
		}
	}
}
