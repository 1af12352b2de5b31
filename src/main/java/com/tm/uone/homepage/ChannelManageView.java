/*
 * Builds the channel management screen: the user's own channels in a draggable, paged grid and the
 * other channels of default categories in a hot grid. loadChannelData fills shared lists from the
 * DiscoveryPage and the ChannelDao, and the setup methods then bind adapters over those same list
 * objects. Tapping a hot channel moves it to the user list, and deleting a user channel may move
 * it back. The user list is written to the ChannelDao when the screen closes, edit mode ends, a
 * channel is opened, or the user leaves for feedback or more channels. Results go to the owner as
 * Handler messages, and the constructors do all setup, so getRootView can be used at once.
 */
package com.tm.uone.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.database.ChannelDao;
import com.tm.uone.entity.ChannelpageUnit;
import com.tm.uone.entity.DiscoveryPage;
import com.tm.uone.entity.PageTypeData;
import com.tm.uone.entity.WebDiscoverypage;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.usercenter.FeedBackActivity;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChannelManageView {

	/**
	 * Caps only the automatic seeding of the user list in loadChannelData; manual adds are limited
	 * by maxAddCount.
	 */
	public final static int MAX_USER_CHANNELS = 10;
	private static final int COLUMN_COUNT = 4;
	public final static int DEFAULT_TYPE_DEFAULT = 1;
	public final static int DEFAULT_TYPE_EXTRA = 1;
	public final static int DEFAULT_HOT_COUNT = 5;
	private Context context;
	private Handler handler;
	private LayoutInflater inflater;
	private TextView backButton, moreChannelView, editButton, emptyUserView,
			emptyHotView;
	private TextView userTitleView;
	private DraggableGridViewPager userGridView;
	private MyGridView hotGridView;
	private List<ChannelpageUnit> userChannels = new ArrayList<ChannelpageUnit>();
	private List<ChannelpageUnit> hotChannels = new ArrayList<ChannelpageUnit>();
	private UserChannelAdapter userAdapter;
	private ChannelGridAdapter hotAdapter;
	private View rootView;
	private DiscoveryPage discoveryPage;

	private Set<String> categoryCodes = new HashSet<String>();
	private List<String> categoryNames = new ArrayList<String>();
	/**
	 * Keyed by category name; each value holds every channel with a URL in that category, default
	 * or not, and is passed to ChannelMoreActivity.
	 */
	private Map<String, List<ChannelpageUnit>> categoryChannels = new HashMap<String, List<ChannelpageUnit>>();
	/**
	 * True when any loaded category is not the default type; it shows the more-channels link and
	 * keeps the hot grid's empty hint hidden.
	 */
	private boolean hasExtraCategories = false;
	/**
	 * Code of the channel to highlight in the user grid; it stays null with the three-argument
	 * constructor.
	 */
	private String selectedCode;
	/**
	 * Static, so the limit from the most recently loaded page is shared by all instances; it is -1
	 * before any load, and any value of zero or less turns off the add limit in the hot grid.
	 */
	public static int maxAddCount = -1;

	public ChannelManageView(Context context, DiscoveryPage page,
			Handler handler) {
		this.context = context;
		this.discoveryPage = page;
		this.handler = handler;
		init();
	}

	public ChannelManageView(Context context, DiscoveryPage page,
			Handler handler, String selectedCode) {
		this.selectedCode = selectedCode;
		this.context = context;
		this.discoveryPage = page;
		this.handler = handler;
		init();
	}

	private void init() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.activity_channel, null);

		bindViews(rootView);
		bindListeners();

		// Data must be loaded first, because the grids' adapters are built over the lists it fills
		// and updateMoreVisibility reads the flag it sets.
		setupAll();

	}

	public View getRootView() {
		return rootView;
	}

	private void bindViews(View rootView) {
		TextView titleView = (TextView) rootView
				.findViewById(R.id.commontitle_name);
		titleView.setText(context.getResources().getString(
				R.string.channel_management_title));
		backButton = (TextView) rootView.findViewById(R.id.commontitle_back);
		Drawable backImg = context.getResources().getDrawable(
				R.drawable.close_titlebar_selector);
		// setCompoundDrawables draws the icon with its own bounds, so they are set to its minimum
		// size first; with no bounds it would not show.
		backImg.setBounds(0, 0, backImg.getMinimumWidth(),
				backImg.getMinimumHeight());
		backButton.setCompoundDrawables(backImg, null, null, null);
		editButton = (TextView) rootView.findViewById(R.id.tv_edit);

		userTitleView = (TextView) rootView
				.findViewById(R.id.user_channels_title);
		TextView hotTitleView = (TextView) rootView
				.findViewById(R.id.hot_channels_title);
		hotTitleView.setText(buildTitleSpan(context.getResources().getString(
				R.string.hot_channels_title)));
		moreChannelView = (TextView) rootView.findViewById(R.id.more_channel);
		emptyUserView = (TextView) rootView.findViewById(R.id.emptyUserGrid);
		emptyHotView = (TextView) rootView.findViewById(R.id.emptyHotGrid);

		userGridView = (DraggableGridViewPager) rootView
				.findViewById(R.id.userGridView);
		userGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		hotGridView = (MyGridView) rootView.findViewById(R.id.hotGridview);
	}

	private void setupAll() {
		loadChannelData();
		setupUserGrid();
		setupHotGrid();
		updateMoreVisibility();
		// Clears the first-visit flag on the first setup, so it reads true only once.
		if (AppPreferences.isFirstClickChannel()) {
			AppPreferences.setFirstClickChannel(false);
		}
	}

	/**
	 * Clears every list before reading, so refresh can call it again without duplicating entries.
	 */
	private void loadChannelData() {
		if (null != userChannels) {
			userChannels.clear();
		}
		if (null != hotChannels) {
			hotChannels.clear();
		}
		if (null != categoryChannels) {
			categoryChannels.clear();
		}
		if (null != categoryNames) {
			categoryNames.clear();
		}
		if (null != categoryCodes) {
			categoryCodes.clear();
		}

		// With no page data it stops after clearing, so both grids stay empty and
		// hasExtraCategories and maxAddCount keep their old values.
		if (null == discoveryPage || null == discoveryPage.getPageTypeData()) {
			return;
		}
		hasExtraCategories = false;
		List<PageTypeData> categories = discoveryPage.getPageTypeData();
		maxAddCount = discoveryPage.getUrlAddNum();

		List<ChannelpageUnit> dbChannels = ChannelDao.getInstance()
				.getChannels();
		// The stored list replaces the field only when it has entries; otherwise the cleared list
		// stays and may be filled from default pages below.
		if (null != dbChannels && dbChannels.size() > 0) {
			userChannels = dbChannels;
		}

		for (PageTypeData category : categories) {
			int defaultCategory = category.getDefaultType();
			String categoryName = category.getName();
			String categoryCode = category.getCode();
			List<WebDiscoverypage> pages = category.getDiscoverUrlPages();
			List<ChannelpageUnit> channels = new ArrayList<ChannelpageUnit>();
			// A category with no pages is skipped before its code is recorded, so a later category
			// with the same code can still be registered.
			if (null == pages || pages.size() <= 0) {
				continue;
			}
			for (int i = 0; i < pages.size(); i++) {
				WebDiscoverypage page = pages.get(i);
				// 过滤掉url为空的
				if (TextUtils.isEmpty(page.getUrl())) {
					continue;
				}
				ChannelpageUnit pageUnit = new ChannelpageUnit();
				pageUnit.setIsDefault(page.getIsDefault());
				pageUnit.setName(page.getName());
				pageUnit.setCode(page.getCode());
				pageUnit.setUrl(page.getUrl());

				pageUnit.setIsDefaultCategory(defaultCategory);
				pageUnit.setCategaryName(categoryName);
				pageUnit.setCategaryCode(categoryCode);

				// When the DAO returned a list, default-category pages not in it go to the hot
				// grid and pages in it are added nowhere, because the stored list already holds
				// them. When it returned null, pages flagged default fill the user list up to
				// MAX_USER_CHANNELS unless the user has already edited channels, and the rest go
				// to the hot grid. For example, 12 flagged pages with a null DAO result and no
				// edits put 10 in the user grid and 2 in the hot grid.
				if (defaultCategory == DEFAULT_TYPE_DEFAULT) {
					if (dbChannels != null
							&& !dbChannels.contains(pageUnit)) {
						hotChannels.add(pageUnit);
					} else if ((dbChannels == null || dbChannels.size() < 1)) {
						if (!AppPreferences.isChannelUserOperated()
								&& page.getIsDefault() == 1
								&& userChannels.size() < MAX_USER_CHANNELS) {
							userChannels.add(pageUnit);
						} else {
							hotChannels.add(pageUnit);
						}
					}
				} else {
					// Pages of other categories never enter either grid here; they only mark that
					// extra categories exist and are kept for the more-channels screen.
					if (!hasExtraCategories) {
						hasExtraCategories = true;
					}
				}
				channels.add(pageUnit);
			}

			// Only the first category with a given code is kept; if all of its pages lacked URLs,
			// its code is recorded but it gets no name or map entry.
			if (!categoryCodes.contains(categoryCode)) {
				categoryCodes.add(categoryCode);
				if (null != channels && channels.size() > 0) {
					categoryNames.add(categoryName);
					categoryChannels.put(categoryName, channels);
				}
			}
		}
	}

	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		editButton.setOnClickListener(clickListener);
		emptyHotView.setOnClickListener(clickListener);
		moreChannelView.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Every branch except turning edit mode on writes the user list to the DAO.
			switch (view.getId()) {
			case R.id.commontitle_back:
				// Saving first lets the count below reflect the current list: an empty list clears
				// the DAO, so the count is zero, 277 is sent and the screen returns to its empty,
				// non-edit state; otherwise 278 is sent.
				persistChannels(false);
				ThirdPartyStats.logEvent(context, "FindSelect", "Name", "关闭");
				if (ChannelDao.getInstance().countChannels() == 0) {
					handler.sendEmptyMessage(277);
					toggleEmptyView(userGridView, emptyUserView, false);
					updateEditState(false);
					if (null != userAdapter) {
						userAdapter.setExpanded(false);
					}
				} else {
					handler.sendEmptyMessage(278);
				}
				break;

			case R.id.tv_edit:
				if (null != userAdapter) {
					// Flips the edit mode; leaving it saves the list with the edit flag off.
					boolean expand = !userAdapter.isExpanded();
					String eventName = expand ? "编辑" : "完成";
					ThirdPartyStats.logEvent(context, "FindSelect", "Name",
							eventName);
					updateEditState(expand);
					userAdapter.setExpanded(expand);
					userAdapter.notifyDataSetChanged();
					if (!expand) {
						persistChannels(false);
					}

				}
				break;
			case R.id.emptyHotGrid:
				ThirdPartyStats.logEvent(context, "FindSelect", "Name",
						"告诉小U你爱啥");
				Intent feedbackIntent = new Intent(context,
						FeedBackActivity.class);
				context.startActivity(feedbackIntent);

				// Saves with the current edit flag so the screen reopens in the same mode.
				persistChannels(userAdapter.isExpanded());
				break;
			case R.id.more_channel:
				ThirdPartyStats.logEvent(context, "FindSelect", "Name",
						"更多频道");

				// The set holds each user channel's own getCode value, not its category code.
				Set<String> userCategeryCodes = new HashSet<String>();
				if (null != userChannels && userChannels.size() > 0) {
					for (ChannelpageUnit unit : userChannels) {
						userCategeryCodes.add(unit.getCode());
					}
				}
				Intent intent = new Intent(context, ChannelMoreActivity.class);
				Bundle bundle = new Bundle();
				// The casts hold because these fields are a HashMap, an ArrayList and a HashSet.
				bundle.putSerializable("map",
						(Serializable) categoryChannels);
				bundle.putSerializable("list", (Serializable) categoryNames);
				bundle.putSerializable("set",
						(Serializable) userCategeryCodes);
				intent.putExtras(bundle);
				context.startActivity(intent);

				persistChannels(userAdapter.isExpanded());
				break;

			}
		}
	};

	private void updateMoreVisibility() {
		if (hasExtraCategories) {
			moreChannelView.setVisibility(View.VISIBLE);
		} else {
			moreChannelView.setVisibility(View.GONE);
		}
	}

	private void setupUserGrid() {
		boolean hasUserChannel = (userChannels != null && userChannels.size() > 0);
		toggleEmptyView(userGridView, emptyUserView, hasUserChannel);

		// The adapter gets the userChannels object itself, so later changes to that list show
		// after notifyDataSetChanged.
		userAdapter = new UserChannelAdapter(context,
				R.layout.item_channnel_page, userChannels, selectedCode);
		// Restores the edit mode saved by persistChannels.
		userAdapter.setExpanded(AppPreferences.isChannelEditable());
		userAdapter.setDeleteListener(new UserChannelAdapter.DeleteClickListener() {
			@Override
			public void onDelete(int position) {
				removeUserChannel(position);
			}
		});
		userGridView.setAdapter(userAdapter);
		userGridView.setColCount(COLUMN_COUNT);
		updateRowCount();
		userGridView.setDefaultGridHeight(40);
		userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
				// In edit mode a tap deletes the channel; otherwise the position is stored, the
				// list is saved with edit mode off, and 279 is sent.
				if (userAdapter.isExpanded()) {
					removeUserChannel(position);
				} else {
					AppPreferences.setChannelClickPosition(position);
					persistChannels(false);
					handler.sendEmptyMessage(279);
				}
			}
		});
		userGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
				// A long press only turns edit mode on; nothing is saved until a later action.
				userAdapter.setExpanded(true);
				userAdapter.notifyDataSetChanged();
				updateEditState(true);
				return true;
			}
		});

		userGridView.setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// Moves the item by removing it and inserting it at newIndex, with change
				// notification turned off, then calls notifyDataSetChanged once.
				ChannelpageUnit temp = userAdapter.getItem(oldIndex);
				userAdapter.setNotifyOnChange(false);
				userAdapter.remove(temp);
				userAdapter.insert(temp, newIndex);
				userAdapter.notifyDataSetChanged();
			}
		});
		updateEditState(userAdapter.isExpanded());
	}

	private void setupHotGrid() {
		// An empty hot list hides the grid; this method does not make the grid visible again when
		// the list has entries.
		if (hotChannels == null || hotChannels.size() < 1) {
			toggleEmptyView(hotGridView, emptyHotView, false);
		}

		hotAdapter = new ChannelGridAdapter(context, hotGridView,
				hotChannels, -1, DEFAULT_HOT_COUNT);
		hotAdapter.setItemClickListener(new ChannelGridAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// If maxAddCount is 8 and the user already has 8 channels, a toast is shown and
				// nothing moves. The bounds check drops a position that no longer fits the list.
				if (maxAddCount > 0 && userChannels.size() >= maxAddCount) {
					BrowserUtils.showToast(context, "最多只能添加" + maxAddCount
							+ "个哦");
					return;
				} else if (hotChannels.size() == 0
						|| position < 0 || position > hotChannels.size() - 1) {
					return;
				}

				ChannelpageUnit pageUnit = hotChannels.get(position);
				ThirdPartyStats.logEvent(context, "FindAdd", "Title",
						pageUnit.getName(), "Url", pageUnit.getUrl(), "Appname",
						pageUnit.getCode());

				// Moves the unit from the hot list to the end of the user list. The row count is
				// updated before the user grid redraws, so the pager has room for a new row, e.g.
				// a fifth channel needs a second row.
				hotChannels.remove(pageUnit);
				hotAdapter.setChannels(hotChannels);
				hotAdapter.notifyDataSetChanged();

				if (hotChannels == null || hotChannels.size() == 0) {
					toggleEmptyView(hotGridView, emptyHotView, false);
				}

				userChannels.add(pageUnit);
				userAdapter.setChannels(userChannels);
				updateRowCount();
				userAdapter.notifyDataSetChanged();

				if (userChannels.size() > 0) {
					toggleEmptyView(userGridView, emptyUserView, true);
					updateEditState(userAdapter.isExpanded());
				}
			}
		});
		hotGridView.setAdapter(hotAdapter);
		hotGridView.setPadding(0, 0, 0, 30);
		hotGridView.setFocusable(false);
	}

	private void updateRowCount() {
		// Rounds up: 9 channels over 4 columns gives 2 rows plus 1 for the remainder, so 3 rows.
		// With 0 channels the grid keeps its last row count, since 0 is not set.
		int rowCount = userChannels.size() / COLUMN_COUNT;
		if (userChannels.size() % COLUMN_COUNT != 0) {
			rowCount += 1;
		}
		if (rowCount > 0) {
			userGridView.setRowCount(rowCount);
		}
	}

	/**
	 * Sets the button label and section title for the mode; the edit button is enabled only while
	 * at least one user channel exists.
	 */
	private void updateEditState(boolean expanded) {
		if (expanded) {
			editButton.setText(context.getResources().getString(
					R.string.my_channel_done));
			userTitleView.setText(buildTitleSpan(context.getResources()
					.getString(R.string.my_channel_title_edit)));
		} else {
			editButton.setText(context.getResources().getString(
					R.string.my_channel_edit));
			userTitleView.setText(context.getResources().getString(
					R.string.my_channel_title));
		}
		if (null != userChannels && userChannels.size() >= 1) {
			editButton.setEnabled(true);
			editButton.setTextColor(context.getResources().getColor(
					R.color.titlebar_textcolor_press));
		} else {
			editButton.setEnabled(false);
			editButton.setTextColor(context.getResources().getColor(
					R.color.sms_hint_text_color));
		}
	}

	/**
	 * Writes the list first, then stores the edit flag that setupUserGrid reads on the next setup.
	 */
	public void persistChannels(boolean expanded) {
		saveChannelList();
		AppPreferences.setChannelEditable(expanded);
	}

	/**
	 * 保存用户选择的频道
	 */
	private void saveChannelList() {
		// A non-empty list replaces the stored channels; an empty one clears them instead of
		// writing an empty list.
		if (null != userChannels && userChannels.size() != 0) {
			ChannelDao.getInstance().replaceChannels(userChannels);
		} else {
			ChannelDao.getInstance().clearChannels();
		}
	}

	private void toggleEmptyView(View dataView, View emptyView,
			boolean hasContent) {
		if (hasContent) {
			dataView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			dataView.setVisibility(View.GONE);
			// For the hot grid the empty hint stays hidden while extra categories exist, when the
			// more-channels link is shown instead; the user grid always shows its hint.
			if (dataView instanceof MyGridView) {
				emptyView
						.setVisibility(hasExtraCategories ? View.GONE
								: View.VISIBLE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reruns the whole load and setup, building new adapters and listeners over fresh lists, then
	 * clears the DAO's changed flag.
	 */
	public void refresh() {
		setupAll();
		ChannelDao.getInstance().setChanged(false);
	}

	public void onPause() {
		ChannelDao.getInstance().setChanged(false);
	}

	public void exitEditMode() {
		persistChannels(false);
	}

	/**
	 * The first four characters get 15dp text and the rest 13dp; the string must have at least
	 * four characters, or setSpan throws.
	 */
	private Spannable buildTitleSpan(String titleString) {
		Spannable ss = new SpannableString(titleString);
		ss.setSpan(new AbsoluteSizeSpan(15, true), 0, 4,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(13, true), 4, titleString.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * Bounds-checks the position, then returns the unit to the hot list if its category is the
	 * default type or its category code was not loaded; units from loaded extra categories just
	 * leave the user list. Any exception shows the failure toast and logs its message.
	 */
	private void removeUserChannel(final int position) {
		try {
			if (position < 0 || position > userChannels.size() - 1) {
				BrowserUtils.showToast(context, "删除失败了，请稍后再试");
			} else {
				ChannelpageUnit unit = userChannels
						.get(position);
				if (unit == null) {
					BrowserUtils.showToast(context, "删除失败了，请稍后再试");
				} else {
					if (unit.getIsDefaultCategory() == 1
							|| !categoryCodes.contains(unit.getCategaryCode())) {
						hotChannels.add(unit);
						// The hot adapter holds the same hotChannels object, so the returned unit
						// shows after this call.
						hotAdapter.notifyDataSetChanged();
						if (hotChannels.size() > 0) {
							toggleEmptyView(hotGridView, emptyHotView, true);
						}
					}

					userChannels.remove(unit);
					updateRowCount();
					userAdapter.notifyDataSetChanged();
					if (userChannels.size() <= 0) {
						toggleEmptyView(userGridView, emptyUserView, false);
					}
				}
			}
		} catch (Exception e) {
			BrowserUtils.showToast(context, "删除失败了，请稍后再试");
			CrashLogger.logError("channelView", (Object) e.getMessage());
		}

	}
}
