/*
 * Builds the favourites grid section of the home page and keeps it in step with its data.
 * createView inflates the layout and binds a FavoriteAdapter to a draggable 3-by-5 grid pager.
 * records is the same list object the adapter holds, so reload refills it in place (recommends,
 * then stored custom apps, then an optional add entry) and only notifies the adapter. Long press
 * enters edit mode, drag reorders records, and refresh leaves edit mode and saves the list. The
 * page-dot indicator is rebuilt or recoloured as pages change. createView must run first, since
 * the other methods use the views and adapter it sets up.
 */
package com.tm.uone.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.database.CustomHotAppStore;
import com.tm.uone.entity.NewHomePageUnitRecord;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.util.BrowserUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteGridController {
	/**
	 * Rows and columns of each grid page, passed to the pager in bindGrid.
	 */
	private static final int ROW_COUNT = 3;
	private static final int COLUMN_COUNT = 5;
	private Context context;
	private DraggableGridViewPager gridPager;
	private FavoriteAdapter adapter;
	/**
	 * Shared with the adapter; replacing this instance instead of clearing it would cut the
	 * adapter off from later reloads.
	 */
	private List < NewHomePageUnitRecord > records = new ArrayList < NewHomePageUnitRecord > ();
	private LinearLayout indicatorLayout;
	private View rootView = null;
	private ChangeListener listener;
	private Handler handler = new Handler();
	private HomePageView homeView;
	/**
	 * Moves to the last page and redraws the dots. reload posts it so it runs after reload
	 * returns, once the pager has taken in the changed data.
	 */
	private Runnable pageRunnable = new Runnable() {

		@Override
		public void run() {
			int page = gridPager.getPageCount();
			if (page > 0) {
				gridPager.setCurrentItem(page - 1);
			}
			updateIndicator();
		}
	};
	private TextView topDivider;

	public FavoriteGridController(Context context, HomePageView homeView) {
		this.context = context;
		this.homeView = homeView;
	}

	/**
	 * Returns a plain empty View when inflation runs out of memory, so callers always get a
	 * non-null view.
	 */
	public View createView() {
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflater.inflate(R.layout.startpage_gridview, null, true);
			gridPager = (DraggableGridViewPager) rootView.findViewById(R.id.userGridView);
			gridPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
			topDivider = (TextView) rootView.findViewById(R.id.top_division);
			indicatorLayout = (LinearLayout) rootView.findViewById(R.id.ll_pageindicator);
			indicatorLayout.bringToFront();
			bindGrid();
			rootView.setTag(R.id.item_type, 0);
		} catch (OutOfMemoryError e) {
			CrashLogger.logError("OutOfMemoryError", (Object) "OutOfMemoryError gethotAppView");
			rootView = new View(context);
		}
		return rootView;
	}

	private void bindGrid() {
		// The list starts empty, so the first bind hides the grid and divider until reload finds
		// records.
		if (records.size() <= 0) {
			hideGrid();
		}
		adapter = new FavoriteAdapter(context, R.layout.item_myfavor_page, records);
		gridPager.setRowCount(ROW_COUNT);
		gridPager.setColCount(COLUMN_COUNT);
		gridPager.setAdapter(adapter);
		// A delete may shrink the page count, so the dots are reconciled after each removal.
		adapter.setItemRemoveListener(new FavoriteAdapter.OnItemRemoveListener() {

			@Override
			public void onItemRemove(int position) {
				refreshIndicator();
			}
		});
		gridPager.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView < ? > parent, View view, int position, long id) {
				NewHomePageUnitRecord entity = adapter.getItem(position);
				// Taps are ignored while editing. Status 2000 opens the app picker, 1000 opens
				// through openAppFromHome, 1001 through openAppFromCategory, and anything else
				// through openAppFromSearch.
				if (!adapter.isExpanded() && entity != null) {
					if (entity.getItemStatus() == 2000) {
						// When the adapter holds more than 1000 items the picker is not opened and
						// a toast is shown instead.
						if (adapter.getCount() > 1000) {
							BrowserUtils.showToast(BrowserApp.getAppContext(), "首页图标数量已达到上限了哦");
						} else {
							Intent intent = new Intent(context, CustomHotAppsActivity.class);
							intent.putExtra("mIsFromMyFavorite", true);
							context.startActivity(intent);
						}
					} else if (entity.getItemStatus() == 1000) {
						homeView.openAppFromHome(entity);
					} else if (entity.getItemStatus() == 1001) {
						homeView.openAppFromCategory(entity);
					} else {
						homeView.openAppFromSearch(entity);
					}
				}
			}
		});
		// Long press switches the adapter into selected and expanded mode and tells the
		// ChangeListener, consuming the event.
		gridPager.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView < ? > parent, View view, int position, long id) {
				adapter.setSelected(true);
				adapter.setExpanded(true);
				adapter.notifyDataSetChanged();
				if (listener != null) {
					listener.onChanged();
				}
				return true;
			}
		});
		gridPager.setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener() {

			@Override
			public void onRearrange(int oldPosition, int newPosition) {
				NewHomePageUnitRecord entity = adapter.getItem(oldPosition);
				// Notification is turned off so the remove and insert are followed by one explicit
				// refresh. For example, dragging index 0 to 4 removes it, then inserts it at index
				// 4 of the shortened list.
				adapter.setNotifyOnChange(false);
				adapter.remove(entity);
				adapter.insert(entity, newPosition);
				adapter.notifyDataSetChanged();
			}
		});
		// Both scrolling and page selection recolour the existing dots without rebuilding them.
		gridPager.setOnPageChangeListener(new DraggableGridViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				updateIndicatorSelection(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				updateIndicatorSelection(position);
			}
		});
		updateIndicator();
	}

	/**
	 * Leaves edit mode, then writes the whole list, in its current order, to CustomHotAppStore.
	 * When the add entry is enabled and at most one record remains (only the add entry), the grid
	 * is hidden.
	 */
	public void refresh() {
		adapter.setSelected(false);
		adapter.setExpanded(false);
		adapter.notifyDataSetChanged();
		if (records != null) {
			int size = records.size();
			if (HomePageContentManager.getInstance(context).isAddEntryEnabled() && size <= 1) {
				hideGrid();
			}
			CustomHotAppStore.getInstance(context).replaceAllRecords(records);
		}
	}

	/**
	 * The page count is taken before the list changes, so the pager can be sent to the new last
	 * page when the count changes and indicator is true.
	 */
	public void reload(boolean indicator) {
		int pageCount = gridPager.getPageCount();
		if (records == null) {
			records = new ArrayList < NewHomePageUnitRecord > ();
		} else {
			records.clear();
		}
		// Recommends come first and stored custom apps follow, so recommends always lead the grid.
		final List < NewHomePageUnitRecord > recommends = HomePageContentManager.getInstance(context).getRecommends();
		if (recommends != null && recommends.size() > 0) {
			records.addAll(recommends);
		}
		List < NewHomePageUnitRecord > customs = CustomHotAppStore.getInstance(context).getRecords(1000);
		if (customs != null && customs.size() > 0) {
			records.addAll(customs);
		}
		// With no records at all the grid is hidden and no add entry is appended.
		if (records.size() <= 0) {
			hideGrid();
			return;
		}
		gridPager.setVisibility(View.VISIBLE);
		topDivider.setVisibility(View.VISIBLE);
		// When enabled, an entry with status 2000 is appended last; getView and the click handler
		// treat that status as the add button.
		if (HomePageContentManager.getInstance(context).isAddEntryEnabled()) {
			NewHomePageUnitRecord addEntity = new NewHomePageUnitRecord();
			addEntity.setItemStatus(2000);
			addEntity.setName("添加");
			records.add(addEntity);
			if (adapter != null) {
				// The adapter is created here only if bindGrid has not already made one; either
				// way it works on the refilled records list.
				adapter.setLoading(true);
				adapter.notifyDataSetChanged();
			} else {
				adapter = new FavoriteAdapter(context, R.layout.item_myfavor_page, records);
				adapter.setLoading(true);
				gridPager.setAdapter(adapter);
			}
		} else {
			if (adapter != null) {
				adapter.setLoading(false);
				adapter.notifyDataSetChanged();
			} else {
				adapter = new FavoriteAdapter(context, R.layout.item_myfavor_page, records);
				adapter.setLoading(false);
				gridPager.setAdapter(adapter);
			}
		}
		if (indicator && pageCount != gridPager.getPageCount()) {
			handler.post(pageRunnable);
		} else {
			updateIndicator();
		}
	}

	/**
	 * Rebuilds the dots from scratch, one per page with the current page highlighted. It hides the
	 * indicator when there are one or no pages.
	 */
	public void updateIndicator() {
		if (indicatorLayout != null) {
			indicatorLayout.removeAllViews();
			if (gridPager != null && gridPager.getPageCount() > 1) {
				indicatorLayout.setVisibility(View.VISIBLE);
				int currentItem = gridPager.getCurrentItem();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				for (int i = 0, len = gridPager.getPageCount(); i < len; i++) {
					ImageView img = new ImageView(context);
					if (i == 0) {
						params.leftMargin = 0;
					} else {
						params.leftMargin = 15;
					}
					img.setLayoutParams(params);
					if (i == currentItem) {
						img.setBackgroundResource(R.mipmap.circle_page_on);
					} else {
						img.setBackgroundResource(R.mipmap.circle_page_off);
					}
					indicatorLayout.addView(img);
				}
			} else {
				indicatorLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only recolours existing dots, matching the page index to the child index; it never adds or
	 * removes dots.
	 */
	private void updateIndicatorSelection(int position) {
		if (indicatorLayout != null) {
			if (gridPager != null && gridPager.getPageCount() > 1) {
				indicatorLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
					View child = indicatorLayout.getChildAt(i);
					if (child != null) {
						if (position == i) {
							child.setBackgroundResource(R.mipmap.circle_page_on);
						} else {
							child.setBackgroundResource(R.mipmap.circle_page_off);
						}
					}
				}
			} else {
				indicatorLayout.setVisibility(View.GONE);
			}
		}
	}

	private void refreshIndicator() {
		if (indicatorLayout != null) {
			if (gridPager != null && gridPager.getPageCount() > 1) {
				// When the dot count still matches the page count only the highlight is updated;
				// otherwise the dots are rebuilt. For example, deleting the only item on a second
				// page drops to one page and clears the dots.
				if (indicatorLayout.getChildCount() == gridPager.getPageCount()) {
					updateIndicatorSelection(gridPager.getCurrentItem());
				} else {
					updateIndicator();
				}
			} else {
				indicatorLayout.removeAllViews();
				indicatorLayout.setVisibility(View.GONE);
			}
		}
	}

	public DraggableGridViewPager getGridPager() {
		return gridPager;
	}

	public FavoriteAdapter getAdapter() {
		return adapter;
	}

	/**
	 * False before any adapter exists.
	 */
	public boolean isEditing() {
		return adapter != null ? adapter.isExpanded() : false;
	}

	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	public interface ChangeListener {
		void onChanged();
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * Hides the pager and divider; the indicator's visibility is left as it is.
	 */
	private void hideGrid() {
		gridPager.setVisibility(View.GONE);
		topDivider.setVisibility(View.GONE);
	}
}
