/*
 * Shows a "no business" page with a letter image and a single "随便逛逛" button. Tapping the button
 * marks the app as updated through BrowserApp and finishes the host activity. The host has to be a
 * BusinessActivity, because of the cast at creation.
 */
package com.tm.uone.ordercenter.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;

public class NoBusinessFragment extends Fragment {
	public NoBusinessFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Declared final so the click listener can use it; the cast fails at creation under any
		// other host activity.
		final BusinessActivity activity = (BusinessActivity) getActivity();
		View rootView = inflater
				.inflate(R.layout.fragment_no_business, null);
		ImageView letterView = (ImageView) rootView
				.findViewById(R.id.iv_letter);
		TextView loginView = (TextView) rootView.findViewById(R.id.tv_login);
		loginView.setText("随便逛逛");
		letterView.setBackgroundDrawable(getResources().getDrawable(
				R.mipmap.no_business_letter));
		loginView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BrowserApp.setUpdated(true);
				activity.finish();				
			}
		});
		return rootView;
	}
	
}
