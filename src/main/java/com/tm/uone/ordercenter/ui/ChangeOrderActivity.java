/*
 * Shows a fixed-title screen whose back label finishes the activity and whose content is an
 * AppListFragment. The PackageInfo from the launching intent's "packageInfo" extra is passed to
 * that fragment together with an appPageType of 3.
 */
package com.tm.uone.ordercenter.ui;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.ordercenter.entity.PackageInfo;

public class ChangeOrderActivity extends BaseActivity {
	
	private TextView backView;  
	private TextView titleView;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeorder);
		backView = (TextView)findViewById(R.id.commontitle_back);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView)findViewById(R.id.commontitle_name);
		titleView.setText(this.getResources().getString(R.string.change_app));
		((RelativeLayout)findViewById(R.id.title_bar_layout)).setBackgroundColor(this.getResources().getColor(R.color.titlebar_light_grey));
		Intent gIntent = this.getIntent();
		// getSerializableExtra returns null when the extra is absent, and that null is then stored
		// in the fragment's arguments.
		PackageInfo packageInfo = (PackageInfo)gIntent.getSerializableExtra("packageInfo");
		AppListFragment fragment = new AppListFragment();
		Bundle b = new Bundle();
		b.putInt("appPageType", 3);
		b.putSerializable("packageInfo", packageInfo);
		fragment.setArguments(b);
		
		final FragmentTransaction ft = ChangeOrderActivity.this.getFragmentManager().beginTransaction();
		ft.replace(R.id.content, fragment);
		// commitAllowingStateLoss avoids an IllegalStateException if this commit comes after state
		// has been saved.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
