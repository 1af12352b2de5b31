/*
 * Shows how much of the user's traffic package remains, styled by a flow status and given either
 * as a percentage or as an amount with a unit. onCreate builds the views, and loadData then fills
 * a default query config and starts two requests, one for usage and one for query settings. Each
 * request reports to onDataLoaded on success or on failure. onDataLoaded counts these reports and,
 * at the second one, hides the spinner, runs updateUsageView and then updateMenuPercent. The query
 * button and the rl_theated layout read the query code and send number from whichever config is
 * current when they are tapped.
 */
package com.tm.uone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.entity.TrafficQueryConfig;
import com.tm.uone.ordercenter.entity.TrafficUsageInfo;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.request.UsageInfoRequest;
import com.tm.uone.ordercenter.util.TrafficFormatter;
import com.tm.uone.request.QueryConfigRequest;
import com.tm.uone.widgets.QueryDialog;

/**
 * Traffic help
 */
public class TrafficHelpActivity extends BaseActivity {

    /**
     * Values of queryConfig.getQueryType(): 1 shows the remaining share as a percent and 2 shows
     * it as a number plus a unit. Any other value leaves the value text as it was.
     */
    public static final int QUERY_TYPE_PERCENT = 1;
    public static final int QUERY_TYPE_AMOUNT = 2;

    /**
     * Values of queryConfig.getDisplay(). Only DISPLAY_SHOW makes applyStatusStyle show the query
     * button and tip; any other value hides them.
     */
    public static final int DISPLAY_SHOW = 1;
    public static final int DISPLAY_HIDE = 2;

    /**
     * Indexed directly by the flow status in updateUsageView, so it covers statuses 0 to 2. The
     * three labels are identical, so the status changes the colors but not this word.
     */
    private static final String[] STATUS_LABELS = {
        "剩余",
        "剩余",
        "剩余"
    };

    /**
     * Holds this activity for event tracking and for reaching the inflater service in
     * updateMenuPercent.
     */
    private Context context;

    private TextView unitNumberText;
    private ImageView percentSignImage;
    private RelativeLayout progressLayout;
    private ImageView borderImage;
    private TextView remindText;
    private TextView valueText;
    private TextView queryButton;
    private RelativeLayout theatedLayout;
    private TextView referenceTipText;

    /**
     * Stays null until a usage response arrives with a non-null body, which is what sends
     * updateUsageView to its fallback text.
     */
    private TrafficUsageInfo usageInfo;
    private TrafficQueryConfig queryConfig;
    /**
     * percentValue and remainderParts are written by updateUsageView and read afterwards by
     * updateMenuPercent.
     */
    private int percentValue;
    private String[] remainderParts;
    /**
     * Counts finished requests since the last loadData, whether they succeeded or failed.
     */
    private int loadCount = 0;

    /**
     * One listener is shared by the back button, the query button and rl_theated, and it picks the
     * action by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.commontitle_back: {
                    Bundle extras = TrafficHelpActivity.this.getIntent().getExtras();
                    // When the extras carry fromType "push", MainActivity is started before this
                    // activity finishes. Any other start simply finishes.
                    if (extras != null && "push".equals(extras.getString("fromType"))) {
                        Intent intent = new Intent(TrafficHelpActivity.this, MainActivity.class);
                        TrafficHelpActivity.this.startActivity(intent);
                    }
                    TrafficHelpActivity.this.finish();
                    break;
                }

                case R.id.btn_query:
                    EventTracker.trackEvent(context, "TrafficMonitor", "Name", "流量查询");
                    showQueryDialog();
                    break;
                case R.id.rl_theated: {
                    EventTracker.trackEvent(context, "TrafficMonitor", "Name", "流量被坑");
                    Intent intent = new Intent();
                    // Passes the current config's code and number, which are empty strings if the
                    // config request did not replace the defaults.
                    intent.putExtra("messageCode", queryConfig.getQueryCode());
                    intent.putExtra("messageSendTo", queryConfig.getSendNumber());
                    intent.setClass(TrafficHelpActivity.this, TrafficCheckStepActivity.class);
                    TrafficHelpActivity.this.startActivity(intent);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the traffic display flag is off, MainActivity is started and this activity
        // finishes without building its views or loading data.
        if (!UserInfo.isTrafficDiaplay()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // super.onCreate still has to run before returning, because Android requires every
            // onCreate to call through to it.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_help);
        initViews();
        loadData();
    }

    private void initViews() {
        TextView backButton = (TextView) findViewById(R.id.commontitle_back);
        TextView titleText = (TextView) findViewById(R.id.commontitle_name);

        titleText.setText(getResources().getString(R.string.traffic_package));

        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        borderImage = (ImageView) findViewById(R.id.iv_imgborder);
        remindText = (TextView) findViewById(R.id.tv_remindtext);
        valueText = (TextView) findViewById(R.id.tv_value);
        queryButton = (TextView) findViewById(R.id.btn_query);
        unitNumberText = (TextView) findViewById(R.id.tv_unit_number);
        percentSignImage = (ImageView) findViewById(R.id.iv_unit_percent);
        theatedLayout = (RelativeLayout) findViewById(R.id.rl_theated);
        referenceTipText = (TextView) findViewById(R.id.reference_tip);

        theatedLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        queryButton.setOnClickListener(clickListener);
    }

    private void loadData() {
        showLoading();
        // Defaults are set before the requests start: display on, percent type, empty code and
        // number, and a fixed tip. A non-null config response replaces the whole object.
        queryConfig=new TrafficQueryConfig();
        queryConfig.setDisplay(1);
        queryConfig.setQueryCode("");
        queryConfig.setSendNumber("");
        queryConfig.setQueryType(1);
        queryConfig.setTips("本流量统计仅供参考，请以运营商实际账单为准");
        // Reset here so that onDataLoaded reaches 2 only for this pair of requests.
        loadCount = 0;
        requestUsageInfo();
        requestQueryConfig();
    }

    private void showQueryDialog() {
        QueryDialog queryDialog = new QueryDialog(this);
        queryDialog.setQueryCode(queryConfig.getQueryCode());
        queryDialog.setSendNumber(queryConfig.getSendNumber());
        queryDialog.show();
    }

    private void updateUsageView() {
        boolean showButton;
        // queryConfig always holds at least the defaults from loadData, so this fallback is
        // reached when no usage data arrived. It shows a message in 18 sp and hides both unit
        // views.
        if (usageInfo == null || queryConfig == null) {
            remindText.setText("");
            valueText.setText("暂无更多流量数据");
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            percentSignImage.setVisibility(View.GONE);
            unitNumberText.setVisibility(View.GONE);
        } else {
            showButton = queryConfig.getDisplay() == DISPLAY_SHOW;
            int flowStatus = usageInfo.getFlowStatus();

            // Status 1 uses the warning style and 2 uses the overage style plus a tip banner. Any
            // other status uses the "enough" style.
            switch (flowStatus) {
                case 1:
                    applyStatusStyle(
                        R.color.traffic_warning,
                        R.mipmap.yellow_percent_sign,
                        R.drawable.yellow_btn_border,
                        R.mipmap.traffic_warning,
                        R.mipmap.traffic_warning_no_query,
                        showButton
                    );
                    break;
                case 2:
                    applyStatusStyle(
                        R.color.traffic_overage,
                        R.mipmap.red_percent_sign,
                        R.drawable.red_btn_border,
                        R.mipmap.traffic_overage,
                        R.mipmap.traffic_overage_no_query,
                        showButton
                    );
                    // The overage tip is inflated and inserted into traffic_help directly below
                    // the divider, so only the overage case shows it.
                    View headTipView = getLayoutInflater().inflate(R.layout.layout_head_tip, null);
                    RelativeLayout trafficHelpLayout = (RelativeLayout) findViewById(R.id.traffic_help);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    params.addRule(RelativeLayout.BELOW, R.id.divider);
                    trafficHelpLayout.addView(headTipView, params);
                    break;
                default:
                    applyStatusStyle(
                        R.color.traffic_enough,
                        R.mipmap.green_percent_sign,
                        R.drawable.green_btn_border,
                        R.mipmap.traffic_enough,
                        R.mipmap.traffic_enough_no_query,
                        showButton
                    );
                    break;
            }

            // The text is a prefix, the formatted total size, a comma and then the status label.
            StringBuffer remindBuffer = new StringBuffer();
            remindBuffer.append("共")
                    .append(TrafficFormatter.formatSize(usageInfo.getTotalSize(), ""))
                    .append(", ")
                    .append(STATUS_LABELS[flowStatus]);
            remindText.setText(remindBuffer.toString());

            if (queryConfig.getQueryType() == QUERY_TYPE_PERCENT) {
                // Shows 100 minus the used percent from TrafficCalculator, so a used percent of 30
                // shows 70. Math.abs keeps the result non-negative past 100, so 120 shows 20.
                percentValue = Math.abs(100 - TrafficCalculator.getPercent(
                    usageInfo.getFlowSize(),
                    usageInfo.getTotalSize()
                ));
                valueText.setText(percentValue + "");
                percentSignImage.setVisibility(View.VISIBLE);
                unitNumberText.setVisibility(View.GONE);
            } else if (queryConfig.getQueryType() == QUERY_TYPE_AMOUNT) {
                // Element 0 is the number and element 1 its unit, as their placement in valueText
                // and unitNumberText shows.
                remainderParts = TrafficCalculator.getAmountParts(
                    usageInfo.getFlowSize(),
                    usageInfo.getTotalSize()
                );
                // In warning status, an amount of "0" is shown as "1" so the warning screen does
                // not read zero.
                if (flowStatus == 1
                    && TextUtils.equals(remainderParts[0], "0")) {
                    remainderParts[0] = "1";
                }
                valueText.setText(remainderParts[0]);
                percentSignImage.setVisibility(View.GONE);
                unitNumberText.setVisibility(View.VISIBLE);
                unitNumberText.setText(remainderParts[1]);
            }
        }
        // rl_theated is shown on both paths, with or without data.
        theatedLayout.setVisibility(View.VISIBLE);
    }

    private void requestUsageInfo() {
        UsageInfoRequest usageInfoRequest = new UsageInfoRequest();
        usageInfoRequest.setCallback(new UsageInfoRequest.UsageInfoCallback() {
            @Override
            public void onSuccess(TrafficUsageInfo usageInfo) {
                // A null body keeps the previous usageInfo but still counts toward loadCount.
                if (usageInfo != null) {
                    TrafficHelpActivity.this.usageInfo = usageInfo;
                }
                onDataLoaded();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                onDataLoaded();
            }
        });
        usageInfoRequest.start();
    }

    private void requestQueryConfig() {
        QueryConfigRequest queryConfigRequest = new QueryConfigRequest();
        queryConfigRequest.setCallback(new QueryConfigRequest.QueryConfigCallback() {
            @Override
            public void onSuccess(TrafficQueryConfig queryConfig) {
                // A null body keeps the default config, and the report still counts.
                if (queryConfig != null) {
                    TrafficHelpActivity.this.queryConfig = queryConfig;
                }
                onDataLoaded();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                onDataLoaded();
            }
        });
        queryConfigRequest.execute();
    }

    // Both requests report here; the view is updated once both have finished
    private void onDataLoaded() {
        loadCount++;
        // Acts only on exactly the second report, which happens once per loadData as long as each
        // callback fires once.
        if (loadCount == 2) {
            hideLoading();
            updateUsageView();
            // updateMenuPercent reads percentValue or remainderParts, and updateUsageView only
            // sets those when usage data is present.
            if (usageInfo != null) {
                updateMenuPercent();
            }
        }
    }

    /**
     * Inflates a fresh slide-menu layout and writes the remainder into its percent text view.
     */
    private void updateMenuPercent() {
        TextView percentText = (TextView) ((LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.layout_slide_menu, null)
            .findViewById(R.id.tv_traffic_remainder_percent);
        // The amount type gives "number unit", for example "1 GB" from the two remainder parts.
        // Any other type gives percentValue followed by "%".
        if (queryConfig.getQueryType() == QUERY_TYPE_AMOUNT) {
            percentText.setText(remainderParts[0] + " " + remainderParts[1]);
        } else {
            percentText.setText(percentValue + "%");
        }
    }

    private void hideLoading() {
        progressLayout.setVisibility(View.GONE);
    }

    private void showLoading() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Applies one color to the value, unit, remind text and query button, and sets the percent
     * sign image. showButton chooses between two setups: a visible button with its border and the
     * config's tip, or a hidden button with the no-query border and no tip.
     */
    private void applyStatusStyle(
            int textColorId,
            int percentSignResId,
            int queryButtonBgId,
            int borderImageId,
            int noQueryBorderImageId,
            boolean showButton
    ) {
        valueText.setTextColor(getResources().getColor(textColorId));
        unitNumberText.setTextColor(getResources().getColor(textColorId));
        percentSignImage.setBackgroundResource(percentSignResId);
        remindText.setTextColor(getResources().getColor(textColorId));
        if (showButton) {
            queryButton.setVisibility(View.VISIBLE);
            queryButton.setTextColor(getResources().getColor(textColorId));
            queryButton.setBackgroundResource(queryButtonBgId);
            borderImage.setImageResource(borderImageId);
            referenceTipText.setVisibility(View.VISIBLE);
            referenceTipText.setText(queryConfig.getTips());
        } else {
            queryButton.setVisibility(View.GONE);
            borderImage.setImageResource(noQueryBorderImageId);
            referenceTipText.setVisibility(View.GONE);
        }
    }
}
