/*
 * Lets the user pick a region and a carrier, then reports whether that pair is available.
 * onCreateView runs init, initLayout, initEvent and loadData in that order. loadData requests the
 * available regions and stores them in regionItems, keyed by ISP. On success it builds two grids
 * through loadSuccess and bindDataToView. Grid clicks turn a tapped display name back into a code
 * by reverse lookup and refresh the title. The Done button saves the chosen codes to
 * OrderCenterPrefs and navigates with 3 or 6, depending on whether the loaded data lists that
 * region under that ISP.
 */
package com.tm.uone.ordercenter.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.ordercenter.entity.AvailableRegionItem;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.AvailableRegionsRequest;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.DataLoadFailureLayout;
import com.tm.uone.widgets.MyGridView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AttributionFragment extends Fragment {
	public AttributionFragment() {
	}
	private View rootView;
	private TextView myAttributionView;
	private TextView titleView;
	private TextView doneButton;
	private ImageView closeButton;
	private GridView ispGridView;
	private GridView regionGridView;
	/**
	 * Set by casting getActivity() in init, so hosting this fragment in any other activity throws
	 * ClassCastException before a view is built.
	 */
	private BusinessActivity activity;
	private RegionAdapter ispAdapter;
	private RegionAdapter regionAdapter;
	private AvailableRegionsRequest regionTask;
	private RelativeLayout progressLayout;
	private DataLoadFailureLayout loadFailureLayout;
	private LinearLayout attributionLayout;
	private String attributionName;
	/**
	 * Holds the display name of the region and ISP stored in prefs; it is shown as the "my
	 * attribution" entry.
	 */
	private String savedAttribution;
	/**
	 * selectedRegion and selectedIsp hold codes, the keys of the activity's name maps, not display
	 * names; null means a tapped name had no matching key.
	 */
	private String selectedRegion;
	private String selectedIsp;
	/**
	 * Filled by each successful load and never cleared, so a later load overwrites entries with
	 * the same ISP key but leaves older keys in place.
	 */
	private Map<String, AvailableRegionItem> regionItems = new HashMap<String, AvailableRegionItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init has to run before initLayout, because initLayout writes attributionName and
		// savedAttribution into text views.
		rootView = inflater.inflate(R.layout.fragment_attribution, null);
		// 初始化相关对象
		init();
		// 初始化布局
		initLayout(rootView);
		// 初始化事件
		initEvent();

		// 加载数据
		loadData();

		return rootView;
	}

	/**
	 * 初始化相关对象
	 */
	private void init() {
		activity = (BusinessActivity) getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			attributionName = bundle.getString("currentAttributionName");
		}
		// Resolved once when the view is created, so prefs changed while the fragment is shown do
		// not update this text.
		savedAttribution = activity.resolveAreaName(OrderCenterPrefs.getRegion(), OrderCenterPrefs.getIsp());
	}

	/**
	 * 初始化布局
	 * 
	 * @param rootView
	 */
	private void initLayout(View rootView) {
		progressLayout = (RelativeLayout) rootView
				.findViewById(R.id.frame_progress);
		loadFailureLayout = (DataLoadFailureLayout) rootView
				.findViewById(R.id.data_load_failure_layout);
		// The refresh callback reruns loadData, which issues a new request and replaces
		// regionTask, so onDestroyView only cancels the latest one.
		loadFailureLayout.setOnClickListener(new DataLoadFailureLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadData();
			}
		});
		closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
		attributionLayout = (LinearLayout) rootView.findViewById(R.id.ll_attributionlayout);
		ispGridView = (GridView) rootView.findViewById(R.id.isp_gridview);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		myAttributionView = (TextView) rootView.findViewById(R.id.tv_myattribution);
		myAttributionView.setText(savedAttribution);
		titleView.setText(attributionName);
		doneButton = (TextView) rootView.findViewById(R.id.tv_done);
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		closeButton.setOnClickListener(clickListener);
		myAttributionView.setOnClickListener(clickListener);
		doneButton.setOnClickListener(clickListener);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		progressLayout.setVisibility(View.VISIBLE);
		// The white background keeps the empty layout from showing through while loading.
		progressLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
		// 加载归属地数据
		regionTask = new AvailableRegionsRequest();
		regionTask.setCallback(new AvailableRegionsRequest.AvailableRegionsCallback() {

			@Override
			public void onRegionsLoaded(List<AvailableRegionItem> items) {
				for (AvailableRegionItem item : items) {
					// If two items share an ISP key, the later one in the list wins.
					regionItems.put(item.getISPKey(), item);
				}
				loadSuccess();
			}

			@Override
			public void onFailure(int resultCode, String resultMsg) {
				// Result code 5 is handled like success, so the grids still appear. regionItems
				// then holds no new entries, and Done falls through to code 6 unless an earlier
				// load added that ISP.
				if (resultCode == 5) {
					loadSuccess();
				} else {
					progressLayout.setVisibility(View.GONE);
					loadFailureLayout.showLoadFailure(activity);
				}
			}
		});
		regionTask.executeTask();
	}
	
	/**
	 * 绑定数据到View
	 */
	private void bindDataToView() {
		// Clearing first matters because bindDataToView runs again after every successful retry;
		// without it each reload would stack another grid layout.
		if (attributionLayout != null) {
			attributionLayout.removeAllViews();
		}
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridviewlayout = inflater.inflate(R.layout.layout_attribution, null);
		regionGridView = (MyGridView) gridviewlayout
				.findViewById(R.id.gridview);
		regionGridView.setVisibility(View.VISIBLE);
		if (attributionLayout != null) {
			attributionLayout.addView(gridviewlayout);
		}		
		ispGridView.setVisibility(View.VISIBLE);
		
		String defaultRegion = OrderCenterPrefs.getSelectedRegion();
		String defaultIsp = OrderCenterPrefs.getSelectedIsp();
		// The stored selection is used only when both parts are non-empty. For example, a saved
		// region with an empty ISP makes both fall back to the base region and ISP, so the
		// defaults never mix two sources.
		if (TextUtils.isEmpty(defaultRegion) || TextUtils.isEmpty(defaultIsp)) {
			defaultRegion = OrderCenterPrefs.getRegion();
			defaultIsp = OrderCenterPrefs.getIsp();
		}		
		String isp = null;
		String region = null;
		selectedIsp = defaultIsp;
		selectedRegion = defaultRegion;
		// The codes are turned into display names because the adapters deal in names; getItem
		// returns a name, which the click listeners map back to a code.
		isp = getRegionName(defaultRegion);
		region = getIspName(defaultIsp);
		
		// The adapter built from getRegionNames goes on the inflated regionGridView, and the one
		// from getIspNames goes on ispGridView, each with a matching click listener.
		ispAdapter = new RegionAdapter(activity, activity.getRegionNames(), isp);
		regionGridView.setAdapter(ispAdapter);
		regionGridView.setOnItemClickListener(ispItemClickListener);
		regionAdapter = new RegionAdapter(activity, activity.getIspNames(), region);
		ispGridView.setAdapter(regionAdapter);
		ispGridView.setOnItemClickListener(regionItemClickListener);
	}
	
	/**
	 * Returns null when the activity has no map or the code is not a key in it.
	 */
	private String getRegionName(String code) {
		Map<String, String> regionmap = activity.getRegionNames();
		if (regionmap != null) {
			return regionmap.get(code);
		}
		return null;
	}

	private String getIspName(String ispcode) {
		Map<String, String> ispmap = activity.getIspNames();
		if (ispmap != null) {
			return ispmap.get(ispcode);
		}
		return null;
	}

	/**
	 * 点击事件监听器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_close:
				activity.goToPreviousPage();
				break;
				
			case R.id.tv_myattribution:
				// Clearing the stored selection makes the next bindDataToView fall back to the
				// base region and ISP.
				OrderCenterPrefs.setSelectedRegion("");
				OrderCenterPrefs.setSelectedIsp("");
				// User status 0 navigates with 6; any other status navigates with 3. The first
				// argument is 5 in both cases.
				if (OrderCenterPrefs.getUserStatus() == 0) {
					activity.navigate(5, 6, null);
				} else {
					activity.navigate(5, 3, null);
				}
				break;
				
			case R.id.tv_done:
				// The ISP is checked before the region, so when both are missing only the carrier
				// prompt is shown.
				if (TextUtils.isEmpty(selectedIsp)) {
					BrowserUtils.showToast(activity, "请选择运营商");
					return;
				}
				if (TextUtils.isEmpty(selectedRegion)) {
					BrowserUtils.showToast(activity, "请选择归属地");
					return;
				}
				// The choice is saved before the availability check, so an unavailable pair that
				// navigates with 6 is still persisted.
				OrderCenterPrefs.setSelectedRegion(selectedRegion);
				OrderCenterPrefs.setSelectedIsp(selectedIsp);
				int resultCode = 3;
				// Example: with selectedIsp "A" and selectedRegion "R", the code stays 3 only if
				// regionItems has key "A" and its available regions contain "R". A missing key or
				// a missing region gives 6.
				if (regionItems == null || !regionItems.containsKey(selectedIsp)
						|| !regionItems.get(selectedIsp).getAvailableRegions().contains(selectedRegion)) {
					resultCode = 6;
				}
				activity.navigate(5, resultCode, null);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 选择RegionItem监听器
	 */
	private AdapterView.OnItemClickListener ispItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String isp = (String) ispAdapter.getItem(position);
			ispAdapter.setSelectedRegion(isp);
			ispAdapter.notifyDataSetChanged();
			// If no key maps to the tapped name, selectedRegion becomes null, and Done then asks
			// for a region.
			selectedRegion = findKeyByValue(activity.getRegionNames(), isp);
			updateTitle();
		}
	};	
	
	/**
	 * 选择RegionItem监听器
	 */
	private AdapterView.OnItemClickListener regionItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String region = (String) regionAdapter.getItem(position);
			regionAdapter.setSelectedRegion(region);
			regionAdapter.notifyDataSetChanged();
			selectedIsp = findKeyByValue(activity.getIspNames(), region);
			updateTitle();
		}
	};

	/**
	 * 在map中根据value获取其对应的key
	 * @param map
	 * @param isp
	 * @return
	 */
	private String findKeyByValue(Map<String, String> map, String isp) {
		// A linear scan that returns the first key, in the map's iteration order, whose value
		// equals the given name. A null name throws NullPointerException once the map has any
		// entry.
		String key = null;
		if (map != null) {
			for (Iterator<String> i = map.keySet().iterator(); i.hasNext();) {
				key = i.next();
				if (isp.equals(map.get(key))) {
					return key;
				}
			}
		}
		return null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the pending region request so its callback does not run loadSuccess or
		// bindDataToView against views that are being torn down.
		if (regionTask != null) {
			regionTask.cancel(true);
		}
		if (ispGridView != null) {
			ispGridView.setOnItemClickListener(null);
			regionItemClickListener = null;
		}
		if (regionGridView != null) {
			regionGridView.setOnItemClickListener(null);
			ispItemClickListener = null;
		}
		if (closeButton != null) {
			closeButton.setOnClickListener(null);
		}
		if (myAttributionView != null) {
			myAttributionView.setOnClickListener(null);
		}
		if (doneButton != null) {
			doneButton.setOnClickListener(null);
		}
		clickListener = null;
	}
	
	/**
	 * 设置标题
	 */
	private void updateTitle() {
		// A null code left by a failed reverse lookup is passed straight to resolveAreaName.
		String budget = activity.resolveAreaName(selectedRegion, selectedIsp);
		titleView.setText(budget);
	}

	/**
	 * 加载成功
	 */
	private void loadSuccess() {
		// The progress and failure views are hidden before the grids are rebuilt, so only the
		// content is left visible.
		progressLayout.setVisibility(View.GONE);
		loadFailureLayout.hideLoadFailure();
		bindDataToView();
	}
	
}
