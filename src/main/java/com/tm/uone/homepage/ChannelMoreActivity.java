/*
 * Shows a two-pane picker, with categories on the left and the channels of the selected category
 * on the right, both read from the "map", "list" and "set" intent extras. Tapping a category
 * changes selectedCategory, redraws both lists, and restores the scroll position saved for that
 * category when its scrolling last came to rest. Each channel row shows either a remove or an add
 * control, depending on whether its code is in selectedCodes. Taps write through ChannelDao and
 * change the set only on success. Adds are capped by ChannelManageView.maxAddCount. The back
 * button and the back key both just finish.
 */
package com.tm.uone.homepage;

import android.content.Context;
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

import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.database.ChannelDao;
import com.tm.uone.entity.ChannelpageUnit;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.BrowserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 常用网页列表
 */
public class ChannelMoreActivity extends BaseActivity {
	// 返回按钮
	private TextView backButton;
	// 标题栏文字
	private TextView titleView;
	// 分类列表
	private ListView categoryList;
	// 分类下频道列表
	private ListView channelList;
	// 列表适配器
	private CategoryAdapter categoryAdapter;
	private ChannelAdapter channelAdapter;
	// 频道
	private Map<String, List<ChannelpageUnit>> channelsByCategory;
	// 分类
	private ArrayList<String> categories;
	// 当前选定的分类
	private int selectedCategory = 0;
	// 已添加的频道
	private Set<String> selectedCodes = new HashSet<String>();
	/**
	 * Scroll state keyed by category index, written when the channel list goes idle and read when
	 * that category is tapped; created in loadExtras, so it is non-null after onCreate.
	 */
	private Map<Integer, ScrollPosition> scrollPositions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commonly_used_cp);
		// 读取数据
		loadExtras();
		titleView = (TextView) findViewById(R.id.tv_address_manage_titletext);
		titleView.setText(getResources().getString(R.string.channel_select));
		categoryList = (ListView) findViewById(R.id.lvv_category);
		channelList = (ListView) findViewById(R.id.lvv_web);
		backButton = (TextView) findViewById(R.id.tv_commonly_used_cp_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		// Both adapters read categories, channelsByCategory and selectedCodes directly, so
		// loadExtras must run first; by then categories and selectedCodes are non-null, but the
		// map may still be null.
		categoryList.setAdapter(categoryAdapter = new CategoryAdapter(this));
		channelList.setAdapter(channelAdapter = new ChannelAdapter(this));
		// 分类列表单击事件
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 刷新频道显示
				selectedCategory = position;
				// Redrawing the category rows moves the highlight to the tapped position, because
				// getView compares each row with selectedCategory.
				if (categoryAdapter == null) {
					categoryAdapter = new CategoryAdapter(ChannelMoreActivity.this);
					categoryList.setAdapter(categoryAdapter);
				} else {
					categoryAdapter.notifyDataSetChanged();
				}
				// ChannelAdapter looks up the channel list through selectedCategory on every call,
				// so notifying it is enough to switch to the new category's channels.
				channelAdapter.notifyDataSetChanged();
				// 取出上次浏览位置
				ScrollPosition p = scrollPositions.get(selectedCategory);
				// A category that was never scrolled to rest has no entry, and the list keeps its
				// current position.
				if (p != null) {
					channelList.setSelectionFromTop(p.firstVisible, p.topOffset);
				}
			}
		});
		// 频道列表滚动事件
		channelList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Saves only once scrolling stops; for example, first visible row 12 with its top
				// at -30 px is restored later by setSelectionFromTop(12, -30).
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 滚动结束，记录当前位置
					ScrollPosition p = scrollPositions.get(selectedCategory);
					if (p == null)
						p = new ScrollPosition();
					p.firstVisible = channelList.getFirstVisiblePosition();
					// An empty list has no child to measure, so the offset falls back to 0.
					if (channelList.getChildCount() > 0) {
						View topView = channelList.getChildAt(0);
						p.topOffset = topView != null ? topView.getTop() : 0;
					} else {
						p.topOffset = 0;
					}
					scrollPositions.put(selectedCategory, p);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 读取传递参数
	 */
	private boolean loadExtras() {
		// A missing bundle or extra leaves categories and selectedCodes as new empty collections,
		// while channelsByCategory may stay null and the channel adapter then reports no rows;
		// always returns true.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			channelsByCategory = (Map<String, List<ChannelpageUnit>>) bundle.getSerializable("map");
			categories = (ArrayList<String>) bundle.getSerializable("list");
			selectedCodes = (Set<String>) bundle.getSerializable("set");
		}
		if (categories == null) {
			categories = new ArrayList<String>();
		}
		if (selectedCodes == null) {
			selectedCodes = new HashSet<String>();
		}
		// Starts empty on each creation, so offsets from an earlier visit are not kept.
		scrollPositions = new HashMap<Integer, ScrollPosition>();
		return true;
	}

	// 关闭
	private void close() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes directly and returns false without calling super, so the key event is reported
		// as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 分类列表适配器
	 */
	private class CategoryAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CategoryAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return categories != null ? categories.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class CategoryViewHolder {
			TextView nameView;
			RelativeLayout background;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_category, parent, false);
				holder = new CategoryViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tvv_category_name);
				holder.nameView.setSingleLine();
				holder.nameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				holder.background = (RelativeLayout) convertView.findViewById(R.id.rlv_category_list_bg);
				convertView.setTag(holder);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}

			if (position == selectedCategory) {
				holder.background.setBackgroundColor(getResources().getColor(R.color.white));
				holder.nameView.setTextColor(getResources().getColor(R.color.addtab_title_backsel));
			} else {
				holder.background.setBackgroundColor(getResources().getColor(R.color.category_list_bg));
				holder.nameView.setTextColor(getResources().getColor(R.color.titlebar_textcolor_normal));
			}
			// 分类名称
			holder.nameView.setText((String) getItem(position));
			// Sets the whole list's background each time a row is bound; the value is the same on
			// every call.
			categoryList.setBackgroundColor(getResources().getColor(R.color.category_list_bg));
			return convertView;
		}

	}

	private class ChannelAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ChannelAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int count = 0;
			if (channelsByCategory != null && categories != null) {
				// Relies on selectedCategory being a valid index into categories; a category with
				// no entry in the map counts as 0 channels.
				List<ChannelpageUnit> channels = channelsByCategory.get(categories.get(selectedCategory));
				count = channels == null ? 0 : channels.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return getChannel(position);
		}

		public ChannelpageUnit getChannel(int position) {
			// Unlike getCount, this does not check for a missing category; the list asks only for
			// positions below getCount, which is 0 in that case.
			return channelsByCategory == null ? null : channelsByCategory.get(categories.get(selectedCategory)).get(
					position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ChannelViewHolder {
			ImageView icon;
			ImageView addIcon;
			RelativeLayout selectedIcon;
			TextView nameView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChannelViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_add_cp, parent, false);
				holder = new ChannelViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.imv_web_icon);
				holder.addIcon = (ImageView) convertView.findViewById(R.id.tvv_webadd);
				holder.selectedIcon = (RelativeLayout) convertView.findViewById(R.id.rlv_webselected);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_web_name);
				convertView.setTag(holder);
			} else {
				holder = (ChannelViewHolder) convertView.getTag();
			}
			// Rows are recycled, so each branch sets the visibility of both controls and rebinds
			// the tag and click listener of the one it shows.
			ChannelpageUnit t = getChannel(position);
			if (t != null) {
				holder.icon.setVisibility(View.GONE);
				// 频道名称
				holder.nameView.setText(t.getName());
				// A code already in selectedCodes gets the remove control; any other code gets the
				// add control.
				if (selectedCodes.contains(t.getCode())) {
					// 设置删除
					holder.selectedIcon.setVisibility(View.VISIBLE);
					holder.addIcon.setVisibility(View.GONE);
					holder.selectedIcon.setTag(t);
					holder.selectedIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ChannelpageUnit unit = (ChannelpageUnit) v.getTag();
							// The set is changed only after ChannelDao confirms the delete,
							// keeping the row in step with what is stored; on failure a toast asks
							// the user to retry.
							boolean result = ChannelDao.getInstance().deleteChannel(unit.getCode());
							if (result) { // 已删除
								selectedCodes.remove(unit.getCode());
								channelAdapter.notifyDataSetChanged();
							} else {
								BrowserUtils.showToast(ChannelMoreActivity.this, "删除失败，请重试");
							}
						}
					});
				} else {
					// 设置添加
					holder.selectedIcon.setVisibility(View.GONE);
					holder.addIcon.setVisibility(View.VISIBLE);
					holder.addIcon.setTag(t);
					holder.addIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ChannelpageUnit unit = (ChannelpageUnit) v.getTag();
							// A maxAddCount of 0 or less means no limit; with a limit of 10 and 10
							// codes already in the set, counting codes from every category, the
							// tap only shows a toast.
							if (ChannelManageView.maxAddCount > 0
									&& selectedCodes.size() >= ChannelManageView.maxAddCount) {
								BrowserUtils.showToast(ChannelMoreActivity.this, "最多只能添加" + ChannelManageView.maxAddCount
										+ "个哦");
							} else {
								boolean result = ChannelDao.getInstance().saveChannel(unit);
								if (result) { // 保存成功
									selectedCodes.add(unit.getCode());
									channelAdapter.notifyDataSetChanged();
									// The add is reported to ThirdPartyStats with the channel's
									// name, URL and code, and only after a successful save.
									ThirdPartyStats.trackEvent(ChannelMoreActivity.this, "FindAdd", "Title", unit.getName(), "Url", unit
											.getUrl(), "Appname", unit.getCode());
								} else {
									BrowserUtils.showToast(ChannelMoreActivity.this, "添加失败，请重试");
								}
							}
						}
					});
				}
			}
			return convertView;
		}
	}

	/** 频道列表位置 */
	private static class ScrollPosition {
		/**
		 * Index of the first visible row and the pixel offset of its top edge, in the form
		 * setSelectionFromTop takes.
		 */
		private int firstVisible;
		private int topOffset;
	}
}
