/*
 * Paints one download list row from a DownloadTask's load info. The progress bar gets the file
 * size as its max and the completed bytes as its progress, then a switch on the state code picks
 * the action icon, the status icon's visibility, and the speed text and its color. bindView also
 * fills the size text, while bindViewWithItem writes the action label from
 * DownloadState.getStateLabel and colors it instead. Both look child views up by id on every call
 * and change only the views a state touches, so a recycled row keeps whatever an earlier bind left
 * on the rest. bindView is synchronized on the binder instance; bindViewWithItem is not.
 */
package com.tm.uone.download;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.ordercenter.download.AppLoadInfo;
import com.tm.uone.util.FileUtil;

public  class DownloadButtonBinder  extends ItemBinder{
	/**
	 * 用DownloadTask来bindView
	 * @param view
	 * @param task
	 */
	@Override
	public synchronized void bindView(View view, DownloadTask task) {
        // A null task returns at once and leaves the row exactly as it was last bound.
        if(task == null) {
        	return;
        }
        
    	// The row layout must contain all five ids; if one is missing, findViewById returns null
    	// and the first call on it throws.
    	ProgressBar pgProg  = (ProgressBar) view.findViewById(R.id.pb_progress);
    	ImageView	imageAction = (ImageView) view.findViewById(R.id.btn_action);
    	ImageView  iv_status = (ImageView) view.findViewById(R.id.iv_status);
    	TextView    tv_speed  = (TextView) view.findViewById(R.id.tv_speed);
    	TextView    tv_total_size  = (TextView) view.findViewById(R.id.tv_total_size);
    	
    	// The bar shows complete/fileSize, e.g. 2,000,000 of 8,000,000 bytes fills a quarter.
    	pgProg.setMax(task.getLoadInfo().getFileSize());
    	pgProg.setProgress(task.getLoadInfo().getComplete());
    	
        int state = task.getLoadInfo().getState();
        
        switch (state) {
            case DownloadState.DOWNLOAD:
            case DownloadState.DOWNLOADING:
            	imageAction.setImageResource(R.drawable.pause_btn_selector);
            	if(!pgProg.isShown()){
            		pgProg.setVisibility(View.VISIBLE);
            	}
            	// When the task hides its action, visibility is left untouched here, so the button
            	// keeps its previous state.
            	if(!task.isActionHidden()) {
            		imageAction.setVisibility(View.VISIBLE);
            	}
            	// While the task reports no speed string, the size text is blanked, a placeholder
            	// is shown and the status icon is removed.
            	if(TextUtils.isEmpty(task.getSpeed())) {
            		tv_total_size.setText("");
            		tv_total_size.setVisibility(View.VISIBLE);
            		tv_speed.setText("正在获取...");
            		iv_status.setVisibility(View.GONE);
            	} else {
            		if(!iv_status.isShown()){
            			iv_status.setVisibility(View.VISIBLE);
                	}
            		// Size text is completed/total, where formatSize turns an unknown total into
            		// "未知", e.g. a zero file size gives "<complete>/未知".
            		String totalText = FileUtil.formatIntByteSize(task.getLoadInfo().getComplete()) + 
                    		"/" + formatSize(task.getLoadInfo().getFileSize(),task.getLoadInfo().getType());
            		tv_total_size.setText(totalText);
            		tv_total_size.setVisibility(View.VISIBLE);
                	tv_speed.setText(task.getSpeed());
                	iv_status.setVisibility(View.VISIBLE);
            	}
            	// The color is reset to gray in this branch because the FAILED branch turns the
            	// same view red and a reused row would otherwise keep red.
            	tv_speed.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.download_btn_text_color_gray));
            	break;
            case DownloadState.PAUSED:
            	// A paused task hides the status icon and swaps the action icon to resume.
            	if(iv_status.getVisibility() != View.GONE){
        			iv_status.setVisibility(View.GONE);
            	}
            	if(!task.isActionHidden()) {
            		imageAction.setVisibility(View.VISIBLE);
            	}
            	imageAction.setImageResource(R.drawable.resume_btn_selector);
            	if(!pgProg.isShown()){
            		pgProg.setVisibility(View.VISIBLE);
            	}
            	tv_speed.setText("已暂停");
            	tv_speed.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.download_btn_text_color_gray));
            	String str = FileUtil.formatIntByteSize(task.getLoadInfo().getComplete()) + 
                		"/" + formatSize(task.getLoadInfo().getFileSize(),task.getLoadInfo().getType());
            	tv_total_size.setText(str);
            	tv_total_size.setVisibility(View.VISIBLE);
                break;
            // Stopped and waiting share one display: the pause icon, a visible bar and the same
            // size text as PAUSED.
            case DownloadState.STOPPED:
            case DownloadState.WAITING:
            	if(iv_status.getVisibility() != View.GONE){
            		iv_status.setVisibility(View.GONE);
            	}
            	if(!task.isActionHidden()) {
            		imageAction.setVisibility(View.VISIBLE);
            	}
            	
            	imageAction.setImageResource(R.drawable.pause_btn_selector);
            	if(!pgProg.isShown()){
            		pgProg.setVisibility(View.VISIBLE);
            	}

                tv_speed.setText("等待中...");
                tv_speed.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.download_btn_text_color_gray));
            	String str2 = FileUtil.formatIntByteSize(task.getLoadInfo().getComplete()) + 
                		"/" + formatSize(task.getLoadInfo().getFileSize(),task.getLoadInfo().getType());
            	tv_total_size.setText(str2);
            	tv_total_size.setVisibility(View.VISIBLE);
                break;
            // INSTALL hides the bar and status icon, makes the action INVISIBLE so it still takes
            // up space, and shows "completed bytes | completion time".
            case DownloadState.INSTALL:
            	iv_status.setVisibility(View.GONE);
            	imageAction.setVisibility(View.INVISIBLE);
            	pgProg.setVisibility(View.GONE);
            	tv_total_size.setText(FileUtil.formatIntByteSize(task.getLoadInfo().getComplete()) + " | " + task.getLoadInfo().getCompleteTime());
            	tv_total_size.setVisibility(View.VISIBLE);
            	tv_speed.setText("");
                break;
            // Resume and failed both show the resume icon and red text.
            case DownloadState.RESUME:
            case DownloadState.FAILED:
            	iv_status.setVisibility(View.GONE);
            	if(!task.isActionHidden()) {
            		imageAction.setVisibility(View.VISIBLE);
            	}
            	imageAction.setImageResource(R.drawable.resume_btn_selector);
            	if(!pgProg.isShown()){
            		pgProg.setVisibility(View.VISIBLE);
            	}
            	
            	// With no known file size the size text is hidden but keeps its space; otherwise
            	// it is shown empty.
            	if(task.getLoadInfo().getFileSize() <= 0) {
            		tv_total_size.setVisibility(View.INVISIBLE);	
            	} else {
            		tv_total_size.setVisibility(View.VISIBLE);
                	tv_total_size.setText("");
            	}
            	
            	tv_speed.setText("下载失败");
            	tv_speed.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.download_btn_text_color_red));
                break;
            // UPDATE, DOWNLOAD_QUEUED, OPEN, CHECKING, CANCELLED, COMPLETED and unknown codes
            // change only the progress bar set above.
            default:
                break;
        }
    }

	/**
     * 用AppLoadInfo来bindView
     * @param view
     * @param info
     */
	@Override
	public void bindViewWithItem(View view, AppLoadInfo info, DownloadTask task) {
		// Only task and view are null-checked; info is not dereferenced anywhere in this method.
		if(task == null || view == null) {
        	return;
        }
        
        // This variant also needs btn_action_text for the label and has no size text view.
        ProgressBar pgProg  = (ProgressBar) view.findViewById(R.id.pb_progress);
    	ImageView	imageAction = (ImageView) view.findViewById(R.id.btn_action);
    	TextView   textAction = (TextView) view.findViewById(R.id.btn_action_text);
    	ImageView  iv_status = (ImageView) view.findViewById(R.id.iv_status);
    	TextView    tv_speed  = (TextView) view.findViewById(R.id.tv_speed);
    	
    	pgProg.setMax(task.getLoadInfo().getFileSize());
    	pgProg.setProgress(task.getLoadInfo().getComplete());
    	
        int state = task.getLoadInfo().getState();
        // The label is set before the switch for every state, e.g. PAUSED gives "继续", while
        // CANCELLED and COMPLETED fall to the label default of "".
        textAction.setText(DownloadState.getStateLabel(state));
        switch (state) {
            // Update state hides the bar and status icon and shows the update icon in yellow.
            case DownloadState.UPDATE:
            	if(iv_status.getVisibility() != View.GONE){
            		iv_status.setVisibility(View.GONE);
            	}
            	imageAction.setImageResource(R.drawable.update_btn_selector);
            	textAction.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.download_btn_text_color_yellow2));
            	if(pgProg.getVisibility() != View.GONE){
            		pgProg.setVisibility(View.GONE);
            	}
            	
            	tv_speed.setText("");
                break;
            // Queued and not-yet-started states look the same: the download icon, green text and
            // no bar.
            case DownloadState.DOWNLOAD_QUEUED:
            case DownloadState.DOWNLOAD:
            	imageAction.setImageResource(R.drawable.download_btn_selector);
            	textAction.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.download_btn_text_color_green));
            	if(pgProg.getVisibility() != View.GONE){
            		pgProg.setVisibility(View.GONE);
            	}
            	if(iv_status.getVisibility() != View.GONE){
            		iv_status.setVisibility(View.GONE);
            	}
            	
            	tv_speed.setText("");
                break;
            // The status icon's image is set as its background, not its image source, and stays
            // hidden until a speed string exists.
            case DownloadState.DOWNLOADING:
            	iv_status.setBackgroundResource(R.mipmap.downloading_small);
            	imageAction.setImageResource(R.drawable.pause_btn_selector);
            	textAction.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.download_btn_text_color_yellow2));
            	if(!pgProg.isShown()){
            		pgProg.setVisibility(View.VISIBLE);
            	}
            	if(TextUtils.isEmpty(task.getSpeed())) {
            		iv_status.setVisibility(View.GONE);
            		tv_speed.setText("初始化");
            	} else {
            		if(!iv_status.isShown()){
            			iv_status.setVisibility(View.VISIBLE);
                	}
                	tv_speed.setText(task.getSpeed());
            	}
                break;
            // Unlike bindView, the paused state here shows the status icon with the small pause
            // image.
            case DownloadState.PAUSED:
            	if(!iv_status.isShown()){
        			iv_status.setVisibility(View.VISIBLE);
            	}
            	iv_status.setBackgroundResource(R.mipmap.download_pause_small);
            	imageAction.setImageResource(R.drawable.resume_btn_selector);
            	textAction.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.download_btn_text_color_red));
            	if(!pgProg.isShown()){
            		pgProg.setVisibility(View.VISIBLE);
            	}
            	tv_speed.setText("暂停");
                break;
            // Stopped and waiting show the pause icon with the bar visible and a waiting hint.
            case DownloadState.STOPPED:
            case DownloadState.WAITING:
            	if(iv_status.getVisibility() != View.GONE){
            		iv_status.setVisibility(View.GONE);
            	}
            	imageAction.setImageResource(R.drawable.pause_btn_selector);
            	textAction.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.download_btn_text_color_yellow2));
            	if(!pgProg.isShown()){
            		pgProg.setVisibility(View.VISIBLE);
            	}
            	tv_speed.setText("等待中");
                break;
            // INSTALL hides the bar and shows the install icon in green.
            case DownloadState.INSTALL:
            	if(iv_status.getVisibility() != View.GONE){
            		iv_status.setVisibility(View.GONE);
            	}
            	tv_speed.setText("");
            	imageAction.setImageResource(R.drawable.install_btn_selector);
            	textAction.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.download_btn_text_color_green));
            	if(pgProg.getVisibility() != View.GONE){
            		pgProg.setVisibility(View.GONE);
            	}
                break;
            // Resume and failed keep the bar visible at its last progress, with red label text.
            case DownloadState.RESUME:
            case DownloadState.FAILED:
            	iv_status.setVisibility(View.GONE);
            	imageAction.setImageResource(R.drawable.resume_btn_selector);
            	textAction.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.download_btn_text_color_red));
            	if(!pgProg.isShown()){
            		pgProg.setVisibility(View.VISIBLE);
            	}
            	tv_speed.setText("下载失败");
                break;
            // OPEN hides the bar and shows the open icon in green.
            case DownloadState.OPEN:
            	if(iv_status.getVisibility() != View.GONE){
            		iv_status.setVisibility(View.GONE);
            	}
            	tv_speed.setText("");
            	imageAction.setImageResource(R.drawable.open_btn_selector);
            	textAction.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.download_btn_text_color_green));
            	if(pgProg.getVisibility() != View.GONE){
            		pgProg.setVisibility(View.GONE);
            	}
                break;
            // CHECKING hides the bar and shows the checking icon in gray.
            case DownloadState.CHECKING:
            	if(iv_status.getVisibility() != View.GONE){
            		iv_status.setVisibility(View.GONE);
            	}
            	tv_speed.setText("");
            	imageAction.setImageResource(R.drawable.checking_btn_selector);
            	textAction.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.download_btn_text_color_gray));
            	if(pgProg.getVisibility() != View.GONE){
            		pgProg.setVisibility(View.GONE);
            	}
                break;
            // Other codes keep only the label and progress values set before the switch.
            default:
                break;
        }
	}	
	
	/**
	 * Returns "未知" for a size of zero or less, a size equal to Integer.MAX_VALUE, or a type equal
	 * to 7; e.g. 0 or MAX_VALUE both give "未知", and any other positive size goes to
	 * FileUtil.formatIntByteSize.
	 */
	private String formatSize(int size, int type) {
		if(size <= 0 || size == Integer.MAX_VALUE || type == 7) {
			return "未知";
		} 
		return FileUtil.formatIntByteSize(size);
	}
}
