/*
 * Hosts a bookmark tab and a history tab as fragments in one container, switched by two title-bar
 * labels. showTab hides every existing fragment, then shows the chosen one or adds it under its
 * tag on first use, and recolors the labels. After recreation, onCreate finds the restored
 * fragments by those same tags, so the tags and the lookups must stay in step. Back is routed
 * first to the visible fragments' own editing or menu state.
 */
package com.tm.uone.browser;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.thirdparty.ThirdPartyStats;

public class TabActivity extends BaseActivity implements View.OnClickListener {

	private HistoryFragment history;
	private BookmarkFragment bookMark;

	private FragmentManager manager;

	private TextView history_text;
	private TextView bookMark_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tab);
		initViews();
		manager = getFragmentManager();
		// Fragments restored by the manager after recreation are picked up again by tag.
		bookMark = (BookmarkFragment) manager.findFragmentByTag("bookmark");
		history = (HistoryFragment) manager.findFragmentByTag("history");
		// The bookmark tab, index 0, is shown first on every creation, including recreation.
		showTab(0);
	}

	private void initViews() {
		history_text = (TextView) findViewById(R.id.history_text);
		bookMark_text = (TextView) findViewById(R.id.bookmark_text);
		TextView tv_back = (TextView) findViewById(R.id.commontitle_back);

		tv_back.setOnClickListener(this);
		history_text.setOnClickListener(this);
		bookMark_text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.commontitle_back:
			finish();
			break;
		case R.id.bookmark_text:
			// Each tab switch logs an analytics event under the History category, with a label
			// naming the tab.
			ThirdPartyStats.trackEvent(TabActivity.this, "History", "Operation", "书签");
			showTab(0);
			break;
		case R.id.history_text:
			ThirdPartyStats.trackEvent(TabActivity.this, "History", "Operation", "历史");
			showTab(1);
			break;
		}
	}

	private void showTab(int i) {
		resetTabs();

		// Hiding both fragments before showing one keeps only one visible, since both share
		// R.id.content.
		FragmentTransaction transaction = manager.beginTransaction();
		hideFragments(transaction);
		switch (i) {
		case 0:
			bookMark_text.setTextColor(getResources().getColor(R.color.history_title1_color));
			history_text.setTextColor(getResources().getColor(R.color.history_title_color));				
			if (bookMark == null) {
				bookMark = new BookmarkFragment();
				// This tag must match the lookup in onCreate, or a recreated activity would add a
				// second fragment on top of the restored one.
				transaction.add(R.id.content, bookMark, "bookmark");
			} 
			else {
				transaction.show(bookMark);
			}
			break;
		case 1:
			bookMark_text.setTextColor(getResources().getColor(R.color.history_title_color));
			history_text.setTextColor(getResources().getColor(R.color.history_title1_color));
			if (history == null) {
				history = new HistoryFragment();
				transaction.add(R.id.content, history, "history");
			} 
			else {
				transaction.show(history);
			}
			break;
		}
		// commitAllowingStateLoss lets the switch commit even after the state has been saved,
		// though that change is then lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}

	private void resetTabs() {

	}

	private void hideFragments(FragmentTransaction ft) {
		if (bookMark != null) {
			ft.hide(bookMark);
		}
		if (history != null) {
			ft.hide(history);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves bookmark editing, or closes the history menu.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bookMark != null && bookMark.isEditing()) {
				bookMark.exitEditing();
				return true;
			} 
			else if (history != null && history.isMenuShowing()) {
				history.dismissMenu();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
