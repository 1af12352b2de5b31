/*
 * Shows a bottom popup that saves the current page as a bookmark or as a home-page shortcut.
 * showPopup records the page, reads whether each store already holds it, builds a fresh view whose
 * check marks reflect that, and shows it over the activity. A tap on either target reports an
 * analytics event, adds the page unless the matching flag is already set, and dismisses; taps on
 * the background or bottom bar only dismiss. The two flags are shared by the lookup, the view and
 * the add methods.
 */
package com.tm.uone.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.database.BookmarkDao;
import com.tm.uone.database.CustomHotAppStore;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.NightModeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class FavoritePopup {
	
	private Context context;
	private PopupWindow popupWindow;
	private View contentView;
	private PageInfo info = new PageInfo();
	
	/**
	 * Set by the caller before a selection; only SOURCE_PAGE is reported as a page source, and any
	 * other value is reported as a topic.
	 */
	private int sourceType;
	private boolean bookmarked;
	private boolean homepageSaved;

	public static final int SOURCE_PAGE = 1;
	public static final int SOURCE_TOPIC = 2;
	
	public static final int DESTINATION_BOOKMARK = 3;
	public static final int DESTINATION_HOMEPAGE = 4;
	
	/**
	 * The context must be an Activity, because showing the popup, the finishing check and the
	 * status-bar height all cast it.
	 */
	public FavoritePopup(Context context) {
		this.context = context;

	}
	
	public void initView() {
		contentView = LayoutInflater.from(context).inflate(R.layout.layout_popview_favorite, null);
		RelativeLayout bgView = (RelativeLayout) contentView.findViewById(R.id.rl_favorite_type_bg);
		ImageView toBookmarkIv = (ImageView) contentView.findViewById(R.id.iv_favorite_to_bookmark);
		ImageView selectedBookmarkIv = (ImageView) contentView.findViewById(R.id.iv_favorite_selected_bookmark);
		// Check marks are fixed when the view is built, so they show the flags as loaded by
		// showPopup, not later changes.
		selectedBookmarkIv.setVisibility(bookmarked ? View.VISIBLE : View.GONE);
		ImageView toHomeIv = (ImageView) contentView.findViewById(R.id.iv_favorite_to_homepage);
		ImageView selectedHomeIv = (ImageView) contentView.findViewById(R.id.iv_favorite_selected_homepage);
		selectedHomeIv.setVisibility(homepageSaved ? View.VISIBLE : View.GONE);
		RelativeLayout bottomView = (RelativeLayout) contentView.findViewById(R.id.rl_bottombar);
		bgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		toHomeIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onActionSelected(DESTINATION_HOMEPAGE);
			}
		});
		toBookmarkIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onActionSelected(DESTINATION_BOOKMARK);
			}
		});
		bottomView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		NightModeUtils.addNightModeView(context, contentView);
	}

	private void onActionSelected(int actionType) {

		if (info != null) {

			HashMap<String, String> params = new HashMap<>();
			params.put("urlname", info.title);
			params.put("url", info.url);
			params.put("urlsource", sourceType == SOURCE_PAGE ? "网页" : "专题");

			if (actionType == DESTINATION_BOOKMARK) {
				params.put("destination", "书签");
			} else if (actionType == DESTINATION_HOMEPAGE) {
				params.put("destination", "首页");
			}
			
			MobclickAgent.onEvent(context, "Collect", params);
		}

		if (actionType == DESTINATION_BOOKMARK) {
			addBookmark();
		} else if (actionType == DESTINATION_HOMEPAGE){
			addHomepage();
		}
		// The popup is dismissed whether the add succeeded or the page was already saved.
		popupWindow.dismiss();
		
	}
	
	public void showPopup(String url, String title) {

		this.info.url = url;
		info.title = title;
		
		// The lookup must run before initView, since the view reads the flags for its check marks.
		loadFavoriteState();
		initView();

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, getPopupHeight(), false);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// A finishing activity gets no popup; the window is still built and stored, so
		// getPopupWindow returns it either way.
		if (context != null && !((Activity) context).isFinishing()) {
			popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}
	
	private void addBookmark() {
		
		if (bookmarked) {
			BrowserUtils.showToast(context, "已添加");
		} else {
			bookmarked = true;
			BookmarkDao.getInstance(context).addBookmark(info.url, info.title);
			BrowserUtils.showToast(context, "添加成功");
			MobclickAgent.onEvent(getContext(), "Favorite", info.url);
		}
	}
	
	private void addHomepage() {
		
		if (homepageSaved) {
			BrowserUtils.showToast(context, "已添加");
		} else {
			String name = info.title;
			// Names longer than four characters keep their first three plus an ellipsis: "Weather"
			// becomes "Wea...", while a four-character title is kept whole.
			if (name.length() > 4) {
				name = name.substring(0, 3) + "...";
			}
			// The URL is passed both as the shortcut's address and as its last argument; the flag
			// is set only when the store reports success, so a failed insert can be tried again.
			boolean success = CustomHotAppStore.getInstance(context).insertCustomApp(info.url, name, info.url);
			setHomepageSaved(success);
			if (success) {
				homepageSaved = true;
				BrowserUtils.showToast(context, "添加成功");
				MobclickAgent.onEvent(getContext(), "Favorite", info.url);
			}
		}
	}
	
	private void loadFavoriteState() {

		bookmarked = BookmarkDao.getInstance(context).hasBookmark(info.url);
		homepageSaved = CustomHotAppStore.getInstance(context).existsByName(info.url);
	}
	
	private int getPopupHeight() {

		int screenHeight = BrowserUtils.getScreenHeight(context);
		boolean fullScreen = AppPreferences.isFullScreenEnabled();
		// Full-screen mode uses the whole screen height; otherwise the status bar is subtracted,
		// e.g. 1920 minus 72 gives 1848.
		return fullScreen ? screenHeight : screenHeight - BrowserUtils.getStatusBarHeight((Activity) context);
	}

	private class PageInfo {
		String url;
		String title;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public boolean isBookmarked() {
		return bookmarked;
	}

	public void setBookmarked(boolean bookmarked) {
		this.bookmarked = bookmarked;
	}

	public boolean isHomepageSaved() {
		return homepageSaved;
	}

	public void setHomepageSaved(boolean homepageSaved) {
		this.homepageSaved = homepageSaved;
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}
	
	private Context getContext() {
		return context;
	}

}
