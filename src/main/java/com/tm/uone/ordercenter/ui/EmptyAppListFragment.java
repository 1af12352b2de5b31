/*
 * Shows a fixed "no apps" page. It inflates the layout and has its DataLoadFailureLayout display
 * the applist_nodata string with message type 5. No data is loaded and no events are handled.
 */
package com.tm.uone.ordercenter.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tm.uone.R;
import com.tm.uone.widgets.DataLoadFailureLayout;

/**
 * 应用页面加载无数据时的页面
 */
public class EmptyAppListFragment extends Fragment {

	public EmptyAppListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.no_app_list_page, null);
		DataLoadFailureLayout loadFailureLayout = (DataLoadFailureLayout) view.findViewById(R.id.common_getfail_layout);
		loadFailureLayout.showMessage(5, getResources().getString(R.string.applist_nodata));
		return view;
	}

}
