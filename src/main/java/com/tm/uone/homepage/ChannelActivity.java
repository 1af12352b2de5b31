/*
 * Hosts a ChannelManageView built from the "data" DiscoveryPage and "comefrom" string in the
 * launching intent's extras, and forwards lifecycle events to it: a changed ChannelDao triggers a
 * refresh on resume, stopping pauses the view, the back key persists channels, and destruction
 * leaves edit mode.
 */
package com.tm.uone.homepage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.database.ChannelDao;
import com.tm.uone.entity.DiscoveryPage;

public class ChannelActivity extends BaseActivity{
	private Context context;
	private ChannelManageView channelView;
	private DiscoveryPage page;
	private String from;
	
	/**
	 * Handed to the view in onCreate; messages 277, 278 and 279 each finish the activity, and
	 * every message, handled or not, still goes on to the default dispatch.
	 */
	private Handler eventHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 277:
				finish();
				break;
				
			case 278:
				finish();
				break;
				
			case 279:
				finish();
				break;
			default:
				break;
			}
			super.dispatchMessage(msg);
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		Bundle bundle= getIntent().getExtras();
		if(bundle != null){
			page = (DiscoveryPage) bundle.getSerializable("data");
			from = bundle.getString("comefrom");
		}
		channelView = new ChannelManageView(context, page, eventHandler, from);
		setContentView(channelView.getRootView());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds only when ChannelDao reports a change, so coming back without edits keeps the
		// current view as it is.
		if(ChannelDao.getInstance().isChanged() && channelView != null){
			channelView.refresh();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(channelView != null)
			channelView.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Saves before the default back handling runs, so the channels are stored before the
			// activity closes; this call assumes onCreate has already set channelView.
			channelView.persistChannels(false);
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(channelView != null){
			channelView.exitEditMode();
		}
	};
}
