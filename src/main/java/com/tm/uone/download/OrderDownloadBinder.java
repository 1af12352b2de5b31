/*
 * Binds a row purely from the AppLoadInfo flag. It always hides the progress bar and status icon
 * and clears the speed text, then picks the action icon, label and color by flag. The task-based
 * bindView does nothing, so rows needing live progress must use a binder that reads the task.
 */
package com.tm.uone.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.ordercenter.download.AppLoadInfo;

public class OrderDownloadBinder extends ItemBinder {

	/**
	 * Intentionally empty, so calling it leaves the row unchanged.
	 */
	@Override
	public void bindView(View view, DownloadTask task) {
		// nothing to do
	}

    /**
     * 用AppLoadInfo来bindView 
     * @param view
     * @param info
     */
	@Override
	public void bindViewWithItem(View view, AppLoadInfo info, DownloadTask task) {
		
        ProgressBar pgProg  = (ProgressBar) view.findViewById(R.id.pb_progress);
    	ImageView	imageAction = (ImageView) view.findViewById(R.id.btn_action);
    	TextView   textAction = (TextView) view.findViewById(R.id.btn_action_text);
    	ImageView  iv_status = (ImageView) view.findViewById(R.id.iv_status);
    	TextView    tv_speed  = (TextView) view.findViewById(R.id.tv_speed);
    	
    	// Reset before the switch so a reused row drops any progress or status left by an earlier
    	// bind.
    	if(pgProg.getVisibility() != View.GONE){
    		pgProg.setVisibility(View.GONE);
    	}
    	if(iv_status.getVisibility() != View.GONE){
    		iv_status.setVisibility(View.GONE);
    	}
    	tv_speed.setText("");
        // Flag 1 shows the open button, 2 and 3 the download button, and 4 the update button; any
        // other flag keeps the previous icon and label.
        switch (info.getFlag()) {
            case 1:
            	imageAction.setImageResource(R.drawable.open_btn_selector);
        		textAction.setText("打开");
        		textAction.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.download_btn_text_color_green));
                break;
            case 2:
            case 3:
            	imageAction.setImageResource(R.drawable.download_btn_selector);
        		textAction.setText("下载");
            	textAction.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.download_btn_text_color_green));
                break;
            case 4:
            	imageAction.setImageResource(R.drawable.update_btn_selector);
            	textAction.setText("更新");
            	textAction.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.download_btn_text_color_yellow2));
            	break;
            default:
                break;
        }
	}
}
