/*
 * Lets the user browse home-page units by category in a two-pane list and add them to, or remove
 * them from, a stored custom set. loadData copies the unit map and category names from
 * HomePageContentManager and reads the codes already in CustomHotAppStore into selectedCodes. The
 * left list highlights selectedCategory, and the right list shows that category's units with an
 * add button or a selected mark. Add and remove clicks change selectedCodes and the store at once,
 * then redraw. Each category's scroll position is saved when the right list comes to rest and
 * restored when that category is picked again.
 */
package com.tm.uone.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.database.CustomHotAppStore;
import com.tm.uone.entity.NewHomePageUnit;
import com.tm.uone.log.LogManager;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.thirdparty.ThirdPartyStats;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomHotAppsActivity extends BaseActivity {

	private ListView categoryList;

	private ListView webList;

	/**
	 * Maps a category name to its units; a key-by-key copy of the manager's map that holds the
	 * same lists, and stays null when the manager returns null.
	 */
	private Map<String, List<NewHomePageUnit>> webMap;

	private ArrayList<String> categoryNames;

	private CategoryAdapter categoryAdapter;

	private WebAdapter webAdapter;

	private TextView backButton;

	/**
	 * Codes of the units held in CustomHotAppStore; decides which rows show the selected mark
	 * instead of the add button, and is replaced by loadData.
	 */
	private Set<String> selectedCodes = new HashSet<String>();

	/**
	 * Index into categoryNames, read by both adapters and by the scroll listener, so it must
	 * change before either list is redrawn.
	 */
	private int selectedCategory = 0;

	private ImageLoader imageLoader;

	/**
	 * Saved scroll state keyed by category index; created empty in loadData, so it exists before
	 * any listener can run.
	 */
	private Map<Integer, ScrollPosition> scrollPositions;

	private DisplayImageOptions imageOptions;

	/**
	 * The default icon covers loading, empty URLs and failures; memory caching is off when the
	 * runtime flag is set; RGB_565 uses 2 bytes per pixel instead of 4.
	 */
	private DisplayImageOptions buildImageOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.app_icon_default)
				.showImageForEmptyUri(R.mipmap.app_icon_default)
				.showImageOnFail(R.mipmap.app_icon_default)
				.resetViewBeforeLoading(false)
				.cacheInMemory(!AppPreferences.isRuntimeFlag()).cacheOnDisc(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_commonly_used_cp);

		// Runs before the adapters are made, so their first getCount already sees the category
		// names and units.
		loadData();

		imageLoader = ImageLoader.getInstance();
		imageOptions = buildImageOptions();

		categoryList = (ListView) findViewById(R.id.lvv_category);
		webList = (ListView) findViewById(R.id.lvv_web);
		backButton = (TextView) findViewById(R.id.tv_commonly_used_cp_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveAndFinish();
			}
		});

		categoryAdapter = new CategoryAdapter(this);
		webAdapter = new WebAdapter(this);

		categoryList.setAdapter(categoryAdapter);
		categoryList
				.setOnItemClickListener(new ListView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Set first because both adapters read selectedCategory while redrawing;
						// the right list then shows the new category's units before its saved
						// position is applied.
						selectedCategory = position;
						if (categoryAdapter == null) {
							categoryAdapter = new CategoryAdapter(
									CustomHotAppsActivity.this);
							categoryList.setAdapter(categoryAdapter);
						} else {
							categoryAdapter.notifyDataSetChanged();
						}
						webAdapter.notifyDataSetChanged();
						ScrollPosition scrollPositionInfo = scrollPositions
								.get(selectedCategory);
						if (null != scrollPositionInfo) {
							// Restores the first visible row and its pixel offset, e.g. position 5
							// with offset -30 puts row 5 with its top 30 px above the list's top
							// edge.
							webList.setSelectionFromTop(
									scrollPositionInfo.position,
									scrollPositionInfo.offset);
						}
					}

				});

		webList.setAdapter(webAdapter);

		webList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Records only when scrolling stops, so each gesture stores one final position for
				// the current category.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					ScrollPosition scrollPositionInfo = scrollPositions
							.get(selectedCategory);
					if (null == scrollPositionInfo) {
						scrollPositionInfo = new ScrollPosition();
					}
					scrollPositionInfo.position = webList
							.getFirstVisiblePosition();
					if (webList.getChildCount() > 0) {
						View view_ = webList.getChildAt(0);
						// getTop of the first visible child is 0 or negative when that row is
						// partly scrolled off, which is the offset setSelectionFromTop expects.
						scrollPositionInfo.offset = ((null == view_) ? 0 : view_
								.getTop());
					} else {
						scrollPositionInfo.offset = 0;
					}
					scrollPositions.put(selectedCategory, scrollPositionInfo);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Copies the manager's data into this screen's fields and loads the stored codes; it returns
	 * true in every case, and onCreate ignores the result.
	 */
	private boolean loadData() {

		HomePageContentManager contentManager = HomePageContentManager
				.getInstance(this);

		Map<String, List<NewHomePageUnit>> units = contentManager
				.getPageUnits();

		if (null != units) {

			Set<String> keys = units.keySet();

			webMap = new HashMap<String, List<NewHomePageUnit>>();
			for (Iterator<String> itr = keys.iterator(); itr.hasNext();) {
				String key = itr.next();
				webMap.put(key, units.get(key));
			}
		}

		ArrayList<String> list = contentManager.getPageTypeNames();
		if (null != list) {
			try {
				categoryNames = (ArrayList<String>) list.clone();
			} catch (AssertionError ase) {
				categoryNames = null;
			}
		} else {
			categoryNames = null;
		}

		CustomHotAppStore db = CustomHotAppStore.getInstance(this);
		// Replaces the initial empty set with the codes already in the store, so rows added
		// earlier open in the selected state.
		selectedCodes = db.getNames();
		scrollPositions = new HashMap<Integer, ScrollPosition>();

		return true;
	}

	/**
	 * Records whether the store holds at least one unit, since the "more" icon status depends on
	 * it, then closes the screen.
	 */
	private void saveAndFinish() {
		long cnt = CustomHotAppStore.getInstance(this).getCount();
		if (cnt > 0) {
			AppPreferences.setMoreIconStatus(true);
		} else {
			AppPreferences.setMoreIconStatus(false);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same save path as the back button; false is returned for every
		// key.
		if (android.view.KeyEvent.KEYCODE_BACK == keyCode) {
			saveAndFinish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class CategoryAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public CategoryAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null name list gives an empty category list instead of a failure.
			return categoryNames != null ? categoryNames.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return categoryNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_category, parent,
						false);
				holder = new CategoryViewHolder();
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tvv_category_name);
				holder.nameText.setSingleLine();
				// Keeps each name on one line with an ellipsis at the end.
				holder.nameText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				holder.background = (RelativeLayout) convertView
						.findViewById(R.id.rlv_category_list_bg);
				convertView.setTag(holder);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}
			// Colors are set on every bind because rows are recycled, so a row that once showed
			// the selected category must be reset to the normal colors.
			if (position == selectedCategory) {
				holder.background.setBackgroundColor(getResources().getColor(
						R.color.white));
				holder.nameText
						.setTextColor(
								getResources().getColor(
										R.color.addtab_title_backsel));
			} else {
				holder.background.setBackgroundColor(getResources().getColor(
						R.color.category_list_bg));
				holder.nameText
						.setTextColor(
								getResources().getColor(
										R.color.titlebar_textcolor_normal));
			}
			String name = (String) getItem(position);
			holder.nameText.setText(name);
			categoryList.setBackgroundColor(getResources().getColor(
					R.color.category_list_bg));
			return convertView;
		}

		class CategoryViewHolder {
			TextView nameText;
			RelativeLayout background;
		}
	}

	private class WebAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public WebAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int count = 0;
			// The count is 0 when data is missing, when selectedCategory is past the end, or when
			// the category has no list; e.g. names ["A","B"], selectedCategory 1 and 8 units under
			// "B" give 8.
			if (null != webMap && null != categoryNames
					&& categoryNames.size() > 0) {
				if (selectedCategory >= categoryNames.size()) {
					count = 0;
				} else {
					List<NewHomePageUnit> units = webMap
							.get(categoryNames.get(selectedCategory));
					count = units == null ? 0 : units.size();
				}
			}

			return count;
		}

		public NewHomePageUnit getUnit(int position) {
			// Looks the list up again on every call; positions come from getCount, which keeps
			// them within the current category.
			return (null == webMap) ? null : webMap.get(
					categoryNames.get(selectedCategory)).get(position);
		}

		@Override
		public Object getItem(int position) {
			return getUnit(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WebViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_add_cp, parent,
						false);
				holder = new WebViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.imv_web_icon);

				holder.addButton = (ImageView) convertView
						.findViewById(R.id.tvv_webadd);
				holder.selectedLayout = (RelativeLayout) convertView
						.findViewById(R.id.rlv_webselected);

				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_web_name);
				convertView.setTag(holder);
			} else {
				holder = (WebViewHolder) convertView.getTag();
			}
			NewHomePageUnit unit = getUnit(position);

			if (null != unit) {
				holder.nameText.setText(unit.getName());
				// A unit already in the set shows the selected layout, whose click removes it; any
				// other unit shows the add button, whose click inserts it.
				if (selectedCodes.contains(unit.getCode())) {
					holder.selectedLayout.setVisibility(View.VISIBLE);
					holder.addButton.setVisibility(View.GONE);

					// The unit rides on the view's tag, so the click handler acts on the unit
					// bound to that row.
					holder.selectedLayout.setTag(unit);
					holder.selectedLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NewHomePageUnit unit = (NewHomePageUnit) v
											.getTag();
									// Removes the code from both the set and the store, and the
									// redraw then turns the row back to an add button.
									selectedCodes.remove(unit.getCode());
									CustomHotAppStore.getInstance(
											CustomHotAppsActivity.this)
											.deleteByName(unit.getCode());
									webAdapter.notifyDataSetChanged();
								}
							});
				} else {
					holder.selectedLayout.setVisibility(View.GONE);
					holder.addButton.setVisibility(View.VISIBLE);

					holder.addButton.setTag(unit);
					holder.addButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NewHomePageUnit unit = (NewHomePageUnit) v
											.getTag();
									boolean success = CustomHotAppStore
											.getInstance(
													CustomHotAppsActivity.this)
											.insertHomepageUnit(unit);

									// Selection, redraw and statistics happen only when the insert succeeds.
									if (success) {
										selectedCodes.add(unit.getCode());
										webAdapter.notifyDataSetChanged();
										// 添加自定义应用行为统计
										ThirdPartyStats.reportEvent(
												CustomHotAppsActivity.this,
												"Add", "urlname",
												unit.getName(), "url",
												unit.getLinkUrl());
										LogManager
												.getInstance()
												.recordStatistic(
														unit.getName(),
														unit.getCode(),
														unit.getLinkUrl(),
														HomePageView.SOURCE_CUSTOM_APP,
														AppPreferences
																.getHomepageId());
									}
								}
							});
				}

				String imgUrl = unit.getImgUrl();
				Drawable drawable = null;
				// A non-empty URL without an http(s) scheme is treated as a path inside the app's
				// assets and read directly; the stream is closed in finally whether or not
				// decoding worked.
				if (!TextUtils.isEmpty(imgUrl)
						&& !(imgUrl.startsWith("http://") || imgUrl
								.startsWith("https://"))) {
					InputStream is = null;
					try {
						is = getAssets().open(imgUrl);
						drawable = Drawable.createFromStream(is, null);
					} catch (IOException ex) {
						ex.printStackTrace();
					} finally {
						if (null != is) {
							try {
								is.close();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}
					}
				}

				if (null != drawable) {
					holder.icon.setImageDrawable(drawable);
				} else {
					// Remote URLs, empty URLs and asset reads that fail go to the image loader,
					// which shows the default icon for empty or failed loads.
					imageLoader.displayImage(imgUrl, holder.icon, imageOptions);
				}
			}

			return convertView;
		}

		class WebViewHolder {
			ImageView icon;
			TextView nameText;
			ImageView addButton;
			RelativeLayout selectedLayout;
		}
	}

	/**
	 * First visible adapter position and the pixel top of that row, as stored for one category.
	 */
	private static class ScrollPosition {
		private int position;
		private int offset;
	}
}
