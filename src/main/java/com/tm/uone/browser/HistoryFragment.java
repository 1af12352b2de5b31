/*
 * Shows the stored browsing history as a list, lets the user open, bookmark or delete single
 * entries, and clears everything through a bottom pop-up menu. reloadHistory reads entries from
 * BrowserDataCleaner.loadHistory into historyItems, which HistoryAdapter holds by reference, so
 * later reloads refill that same list and call notifyDataSetChanged. Row taps open MainActivity
 * with the entry's URL, row delete areas route back to onClick, and the clear button builds the
 * menu lazily through showClearMenu. The database helper is closed and dropped in onPause, so
 * every write path fetches it again before use.
 */
package com.tm.uone.browser;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.MainActivity;
import com.tm.uone.R;
import com.tm.uone.database.HistoryDatabaseHelper;
import com.tm.uone.entity.HistoryItem;
import com.tm.uone.image.ImageCache;
import com.tm.uone.image.ImageFetcher;
import com.tm.uone.image.ImageResizer;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.BottomMenuPopLayout;
import com.tm.uone.widgets.FavoritePopup;
import com.tm.uone.widgets.ListItemView;
import com.tm.uone.widgets.SliderListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HistoryFragment extends Fragment implements View.OnClickListener {

	private SliderListView listView;
	/**
	 * Null after onPause; onClick and clearHistory must reacquire it before deleting.
	 */
	private HistoryDatabaseHelper historyManager;
	/**
	 * Shared with the adapter: after the first load it is only cleared and refilled, never
	 * replaced, so the adapter's reference stays current.
	 */
	private List<HistoryItem> historyItems;
	private HistoryAdapter adapter;
	private Context mContext;
	/**
	 * While false, a row tap opens its URL; the shown code never sets it to true.
	 */
	private boolean selectMode = false;
	private boolean pendingLoad = false;
	private int lastPosition = 0;

	private View bottomBar;
	private TextView selectAllButton;
	private TextView deleteButton;
	private TextView doneButton;
	private View emptyView;
	private View rootView;
	/**
	 * Page name passed to MobclickAgent in onResume and onPause so the analytics session brackets
	 * the visible period.
	 */
	private final String pageName = "FragmentHistory";
	private BottomMenuPopLayout popMenuLayout;

	public HistoryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fetched again on each view creation because onPause may have nulled it.
		historyManager = HistoryDatabaseHelper.getInstance();

		rootView = inflater.inflate(R.layout.fragment_history, container, false);
		mContext = getActivity();
		emptyView = rootView.findViewById(R.id.no_history);
		listView = (SliderListView) rootView.findViewById(R.id.history_list);

		bindListeners();

		bottomBar = rootView.findViewById(R.id.bottom_bar);
		selectAllButton = (TextView) rootView.findViewById(R.id.selectall);
		deleteButton = (TextView) rootView.findViewById(R.id.delete);
		doneButton = (TextView) rootView.findViewById(R.id.done);
		// Only the third bottom-bar button is kept, relabelled as the clear action.
		selectAllButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);

		doneButton.setText(getResources().getString(R.string.action_clear));
		doneButton.setOnClickListener(this);
		// Must run after every view above is looked up, since reloadHistory touches listView,
		// emptyView, doneButton and bottomBar.
		reloadHistory();
		return rootView;
	}

	private void bindListeners() {
		listView.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		// Closing here means any later delete finds the field null and fetches a fresh instance.
		if (historyManager != null) {
			if (historyManager.isOpen()) {
				historyManager.close();
			}
			historyManager = null;
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			if (!selectMode) {
				Intent intent = new Intent(mContext, MainActivity.class);
				Bundle bundle = new Bundle();
				// The position indexes historyItems directly, so the list and the adapter must
				// stay in the same order.
				bundle.putString("url", historyItems.get(position).getUrl());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	/**
	 * items is the same list object as historyItems, so changes made in reloadHistory show up here
	 * after notifyDataSetChanged.
	 */
	public class HistoryAdapter extends ArrayAdapter<HistoryItem> {
		int layoutRes;
		Context mContext;
		List<HistoryItem> items = null;

		private ImageResizer imageLoader;

		public HistoryAdapter(final Context context, final int layoutRes, final List<HistoryItem> items) {
			super(context, layoutRes, items);
			this.layoutRes = layoutRes;
			this.mContext = context;
			this.items = items;

			// Favicons are fetched at 40x40, show the webpage icon while loading and go through
			// the shared ImageCache.
			imageLoader = new ImageFetcher(context, 40, 40);
			imageLoader.loadLoadingBitmap(R.mipmap.ic_webpage);
			imageLoader.setCache(ImageCache.getInstance());
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			ListItemView contentView = null;

			ViewHolder holder;
			// A recycled view is reused only when it is a ListItemView; anything else leads to a
			// new wrapper and a fresh inflate.
			if (contentView == null && convertView != null && convertView instanceof ListItemView) {
				contentView = (ListItemView) convertView;
			}
			if (contentView == null) {
				contentView = new ListItemView(HistoryFragment.this.mContext);
				View rc = ((Activity) mContext).getLayoutInflater().inflate(layoutRes, parent, false);
				holder = new ViewHolder();
				holder.selectView = (ImageView) rc.findViewById(R.id.select);
				holder.titleView = (TextView) rc.findViewById(R.id.title);
				holder.urlView = (TextView) rc.findViewById(R.id.url);
				holder.faviconView = (ImageView) rc.findViewById(R.id.favicon1);
				holder.bookmarkView = (ImageView) rc.findViewById(R.id.favicon2);
				// The delete area is found in the ListItemView wrapper, not in the inflated row
				// content.
				holder.deleteArea = (ViewGroup) contentView.findViewById(R.id.rl_delete);
				contentView.setContentView(rc);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			contentView.reset();

			final HistoryItem item = items.get(position);
			// The position is stored as a tag because recycled rows change position; the click
			// listener reads it back instead of capturing it.
			holder.bookmarkView.setTag(position);
			holder.bookmarkView.setVisibility(View.VISIBLE);
			holder.titleView.setText(item.getTitle());
			holder.urlView.setText(item.getUrl());

			String favicon_url = "http://" + BrowserUtils.getHostName(item.getUrl()) + "/favicon.ico";
			imageLoader.loadImage(favicon_url, holder.faviconView);

			if (item.isBookMarked()) {
				holder.bookmarkView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.bookmark_yes));
			} else {
				holder.bookmarkView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.bookmark_no));
			}
			holder.selectView.setVisibility(View.GONE);
			holder.bookmarkView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					ThirdPartyStats.onEvent(HistoryFragment.this.mContext, "History", "History", "添加收藏");
					final int position = (Integer) view.getTag();
					// The list may have been reloaded between binding and tapping, so the stored
					// position is checked against the current size.
					if (items != null && items.size() > position) {
						final FavoritePopup popup = new FavoritePopup(HistoryFragment.this.mContext);
						popup.setSourceType(1);
						popup.showPopup(items.get(position).getUrl(), items.get(position).getTitle());
						popup.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								// Saving as a bookmark or as a homepage both light the star; only
								// the in-memory item flag is updated here.
								if (popup.isBookmarked() || popup.isHomepageSaved()) {
									((ImageView) view).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.bookmark_yes));
									// Checked again because the list can be refilled while the
									// popup is open.
									if (items != null && items.size() > position) {
										HistoryItem item = items.get(position);
										if (item != null) {
											item.setBookMarked(true);
										}
									}
								}
							}
						});
					}
				}
			});
			// Delete taps go to the fragment's onClick under R.id.rl_delete, with the row position
			// carried in the tag.
			holder.deleteArea.setOnClickListener(HistoryFragment.this);
			holder.deleteArea.setTag(Integer.valueOf(position));
			return contentView;
		}

		class ViewHolder {
			ImageView selectView;
			ImageView faviconView;
			ImageView bookmarkView;
			TextView titleView;
			TextView urlView;
			ViewGroup deleteArea;
		}
	}

	/**
	 * Does nothing before onCreateView has set listView. On the first call it adopts the loaded
	 * list; afterwards it copies into the existing one.
	 */
	private void reloadHistory() {
		if (listView != null) {
			final List<HistoryItem> data = BrowserDataCleaner.loadHistory(mContext);
			if (historyItems == null) {
				historyItems = data;
			} else {
				historyItems.clear();
				historyItems.addAll(data);
			}

			// An empty or null result shows the empty view and disables and greys the clear
			// button; otherwise the list is shown and the button enabled.
			if (historyItems == null || historyItems.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				doneButton.setEnabled(false);
				doneButton.setTextColor(mContext.getResources().getColor(R.color.history_undo_color));
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				doneButton.setEnabled(true);
				doneButton.setTextColor(mContext.getResources().getColor(R.color.history_do_color));
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				// The adapter is created once and bound to historyItems; later reloads only notify
				// it.
				adapter = new HistoryAdapter(mContext, R.layout.bookmark_list_item, historyItems);
				listView.setAdapter(adapter);
			}
			bottomBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onHiddenChanged(final boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes when the fragment is shown again through show/hide, since history may have
		// changed meanwhile.
		if (!hidden) {
			reloadHistory();
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.done:
			showClearMenu();
			break;
		case R.id.rl_delete:
			ThirdPartyStats.onEvent(mContext, "History", "History", "单个删除");
			// Reacquired here because onPause may have closed and nulled the helper.
			if (historyManager == null) {
				historyManager = HistoryDatabaseHelper.getInstance();
			}
			if (historyItems != null && adapter != null) {
				// Tag set in getView; the entry is removed from storage by URL and the list is
				// then reloaded from storage.
				Integer pos = (Integer) view.getTag();
				final HistoryItem item = historyItems.get(pos);
				historyManager.deleteByUrl(item.getUrl());
			}
			reloadHistory();
			break;
		}
	}

	/**
	 * The menu is attached to the grandparent of rootView, after removing it first; with no parent
	 * or a non-ViewGroup grandparent it is configured but not attached.
	 */
	private void createMenu() {
		popMenuLayout = new BottomMenuPopLayout(mContext);
		RelativeLayout.LayoutParams parmas = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		parmas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		popMenuLayout.setLayoutParams(parmas);
		View view1 = (View) rootView.getParent();
		if ((null != view1)) {
			ViewGroup view = null;
			if ((null != view1.getParent()) && (view1.getParent() instanceof ViewGroup)) {
				view = (ViewGroup) view1.getParent();
				// remove first so the menu is never attached twice
				view.removeView(popMenuLayout);
				view.addView(popMenuLayout);
			}
		}
		// The first option becomes the red clear-all action; the second option and its divider are
		// hidden so only clear and cancel remain.
		View tv = popMenuLayout.getView().findViewById(R.id.tv_option1);
		TextView mText1 = (TextView) tv;
		mText1.setTextColor(getResources().getColor(R.color.pop_menu_red_option));
		mText1.setText(getResources().getString(R.string.history_clear));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is dismissed before clearing so the reload runs with it closed.
				dismissMenu();
				clearHistory();
			}
		});
		View tv2 = popMenuLayout.getView().findViewById(R.id.tv_option2);
		tv2.setVisibility(View.GONE);
		popMenuLayout.setSecondLineVisiable(View.GONE);

		View cancel = popMenuLayout.getView().findViewById(R.id.tv_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMenu();
			}
		});
	}

	private void showClearMenu() {
		ThirdPartyStats.onEvent(mContext, "History", "History", "清空");
		// Built on first use and reused for later shows.
		if (popMenuLayout == null) {
			createMenu();
		}
		if (!popMenuLayout.isShowing()) {
			popMenuLayout.show();
		}
	}

	/**
	 * 实现收起menu方法
	 */
	public void dismissMenu() {
		if (popMenuLayout != null && popMenuLayout.isShowing()) {
			popMenuLayout.dismiss();
		}
	}

	/**
	 * Returns false until the menu has been built.
	 */
	public boolean isMenuShowing() {
		boolean ret = false;
		if (popMenuLayout != null) {
			ret = popMenuLayout.isShowing();
		}
		return ret;
	}

	private void clearHistory() {
		if (historyManager == null) {
			historyManager = HistoryDatabaseHelper.getInstance();
		}
		// Skips the database call when nothing is listed, but reloads either way so the screen
		// matches storage.
		if (historyItems != null && historyItems.size() > 0)
			historyManager.deleteAll();
		reloadHistory();
	}
}
