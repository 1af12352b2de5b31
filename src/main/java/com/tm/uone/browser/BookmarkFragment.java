/*
 * Shows the saved bookmarks in a list that works in two modes: in view mode a tap opens the URL
 * and the bottom buttons offer backup, restore and edit; in edit mode taps toggle selection and
 * the same buttons become select all, delete and done. Bookmarks are read from BookmarkDao into
 * `bookmarks`, which backs the adapter, and deletions, edits and drag reordering are written back
 * to that store. Backup and restore each start two requests, mode 1 for bookmarks and mode 2 for
 * home page apps. A counter waits for both results before the outcome is shown, and the Handler
 * restores the buttons once the outcome is done.
 */
package com.tm.uone.browser;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.MainActivity;
import com.tm.uone.R;
import com.tm.uone.browser.bookmark.BookmarkAdapter;
import com.tm.uone.browser.bookmark.ItemTouchCallback;
import com.tm.uone.database.BookmarkDao;
import com.tm.uone.database.CustomHotAppStore;
import com.tm.uone.request.UserDataQueryRequest;
import com.tm.uone.request.UserDataSaveRequest;
import com.tm.uone.request.PooledAsyncTask;
import com.tm.uone.entity.BaseURLListItem;
import com.tm.uone.entity.BookmarkItem;
import com.tm.uone.entity.HomepageUnit;
import com.tm.uone.scheduler.TaskTimer;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.JsonUtils;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.ui.BusinessActivity;
import com.tm.uone.ordercenter.widgets.SmsOrderDialog;
import com.tm.uone.widgets.BottomMenuPopLayout;
import com.tm.uone.widgets.SliderRecycleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bookmark page with an edit mode for selecting, editing and deleting bookmarks,
 * plus backup and restore of bookmarks and home page apps.
 */
public class BookmarkFragment extends Fragment {
	/**
	 * Upper limit on merged home page apps; a restore that would exceed it is dropped and the
	 * overflow dialog reports the surplus.
	 */
	private final int maxCount = 1000;
	/**
	 * Row models shown by the list; the adapter is given this same list instance, so code that
	 * edits it must notify the adapter afterwards.
	 */
	protected List<BookmarkItem> bookmarks = new ArrayList<BookmarkItem>();
	/**
	 * URLs handed to the next DeleteBookmarksTask, which copies them in its constructor, so
	 * clearing this list later does not affect a task already created.
	 */
	private List<String> selectedUrls = new ArrayList<String>();
	/**
	 * Merged home page apps from the last restore; null means nothing is to be written, and it is
	 * written to CustomHotAppStore only after a fully successful restore.
	 */
	private List<HomepageUnit> homepageUnits = new ArrayList<HomepageUnit>();
	/**
	 * Merged bookmark list from the last restore; null or empty leaves the local bookmark store
	 * untouched.
	 */
	private List<BaseURLListItem> restoredBookmarks = new ArrayList<BaseURLListItem>();

	/**
	 * Stays null until setupAdapter first builds the adapter, which is why setEditMode checks it
	 * before use.
	 */
	private ItemTouchCallback dragCallback;
	private ItemTouchHelper touchHelper;
	private SliderRecycleView recyclerView;
	private ViewGroup emptyView;
	private ViewGroup bottomBar;
	private TextView selectAllButton;
	private TextView deleteButton;
	private TextView doneButton;
	private ProgressBar backupProgress;
	private ProgressBar restoreProgress;
	private BottomMenuPopLayout bottomMenu;
	
	private View rootView;
	private Context context;
	private BookmarkDao bookmarkStore;
	private CustomHotAppStore homepageStore;

	// The text of all buttons at the bottom
	private String selectAllText;
	private String unselectAllText;
	private String deleteText;
	private String editText;
	private String doneText;
	private String backupText;
	private String restoreText;

	// The color of buttons.
	private int darkColor;
	private int grayColor;

	/**
	 * allSelected and selectedCount must be kept in step with the selected flags of the items;
	 * they drive the labels and enabled state in updateButtons.
	 */
	private boolean allSelected = false;
	private boolean editMode = false;
	private int selectedCount = 0;

	// This is the name of this page in Umeng Analysis
	private final String pageName = "FragmentBookmark";

	// Backup and restore progress
	private int completedCount;
	/**
	 * Counts finished restore requests for the current restore; the outcome is decided when it
	 * reaches 2.
	 */
	private int restoreCompletedCount;
	/**
	 * Holds the result of whichever backup or restore request finished first, so it can be
	 * combined with the second one.
	 */
	private boolean backupSucceeded;
	private boolean restoreSucceeded;

	// Network requests
	private UserDataSaveRequest backupHomepageTask = null;
	/**
	 * Kept so a new backup or restore can cancel a request still running and onDestroyView can
	 * cancel all four.
	 */
	private UserDataSaveRequest backupBookmarkTask = null;
	private UserDataQueryRequest restoreHomepageTask = null;
	private UserDataQueryRequest restoreBookmarkTask = null;

	// Whether this page needs to save the order of bookmarks
	private boolean needsSave = false;

	/**
	 * Handles checks, opens and deletes of list items
	 */
	BookmarkAdapter.ItemActionListener itemClickListener = new BookmarkAdapter.ItemActionListener() {
		@Override
		public void onItemCheck(int i) {
			BookmarkItem item = bookmarks.get(i);
			// Edit mode toggles the row's selection; e.g. with 3 bookmarks and 2 selected,
			// checking the third makes selectedCount 3, equal to the size, so allSelected turns
			// true and the button shows the unselect-all text.
			if (editMode) {
				if (item.isSelected()) {
					item.setSelected(false);
					selectedCount--;
				} else {
					item.setSelected(true);
					selectedCount++;
				}
				allSelected = (selectedCount == bookmarks.size());
				// Re-entering edit mode refreshes the adapter and recomputes the delete count and
				// select-all label.
				setEditMode(true);
			} else {
				// In view mode a tap opens the bookmark URL in MainActivity through the "url"
				// extra.
				Intent intent = new Intent(context, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", item.getBookmarkItem().getUrl());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

		// Opens the edit screen for a row, but only in edit mode; the result comes back through
		// onActivityResult with request code 200.
		@Override
		public void onItemOpen(int index) {
			if (!editMode) {
				return;
			}
			// Rejects positions outside the list, e.g. a stale index after rows were removed.
			if (index < 0 || index > bookmarks.size() - 1) {
				return;
			}
			BookmarkItem item = bookmarks.get(index);
			if (item == null || item.getBookmarkItem() == null) {
				return;
			}
			BaseURLListItem remark = item.getBookmarkItem();
			Intent intent = new Intent(context, BookmarkEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", remark.getTitle());
			bundle.putString("url", remark.getUrl());
			bundle.putInt("position", index);
			intent.putExtras(bundle);
			startActivityForResult(intent, 200);
		}

		// Single-row delete: the row leaves the list and the UI at once, and the store delete runs
		// in the background afterwards.
		@Override
		public void onItemDelete(int index) {
			ThirdPartyStats.onEvent(context, "History", "Bookmark", "单个删除");
			if (bookmarks == null || adapter == null) {
				return;
			}
			// selectedUrls is reused as a one-element list so DeleteBookmarksTask can delete just
			// this URL.
			selectedUrls.clear();
			selectedUrls.add(bookmarks.get(index).getBookmarkItem().getUrl());
			bookmarks.remove(index);
			adapter.notifyDataSetChanged();
			// false keeps the page out of edit mode once the task finishes.
			new DeleteBookmarksTask(false).executeTask();
		}
	};
	/**
	 * The bottom buttons change role with the mode, so each case first checks editMode to decide
	 * which action was pressed.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Toggles between view and edit; entering edit mode starts with nothing selected.
			case R.id.done:
				if (!editMode) {
					ThirdPartyStats.onEvent(context, "History", "Bookmark", "编辑");
				}
				editMode = !editMode;
				if (editMode) {
					clearSelection();
				}
				setEditMode(editMode);
				break;

			// In edit mode this is select all; in view mode it is backup, which needs a logged-in
			// user and a confirmation first.
			case R.id.selectall:
				if (editMode) {
					toggleSelectAll();
				} else {
					ThirdPartyStats.onEvent(context, "History", "Bookmark", "备份");
					// Backup requires login
					if(!UserInfo.isLogin()){
						// Not logged in: opens the login screen instead of starting the backup.
						Intent intent = new Intent(context, BusinessActivity.class);
						intent.putExtra("userType", 1);
						intent.putExtra("userloginfinish", true);
						startActivity(intent);
						return;
					}
					// Backup starts only when the user confirms in this dialog.
					final SmsOrderDialog orderDialog = new SmsOrderDialog(context);
					orderDialog.setDescription(context.getResources().getString(
							R.string.action_backup_tip));
					orderDialog.setCommitText("确定");
					orderDialog.setCommitListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							startBackup();
							orderDialog.dismiss();
						}
					});
					orderDialog.setCancelText("取消");
					orderDialog.setCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							orderDialog.dismiss();
						}
					});
				}
				break;

			// In edit mode this opens the delete confirmation menu; in view mode it starts a
			// restore, again only for a logged-in user.
			case R.id.delete:
				if (editMode) {
					ThirdPartyStats.onEvent(context, "History", "Bookmark", "选中删除");
					showBottomMenu();
				} else {
					ThirdPartyStats.onEvent(context, "History", "Bookmark", "恢复");
					// Restore requires login
					if(!UserInfo.isLogin()){
						Intent intent = new Intent(context, BusinessActivity.class);
						intent.putExtra("userType", 1);
						intent.putExtra("userloginfinish", true);
						startActivity(intent);
						return;
					}
					startRestore();
				}
				break;

			// Delete from a row's slide-out button; the row index is carried in the view tag.
			case R.id.rl_delete:
				ThirdPartyStats.onEvent(context, "History", "Bookmark", "单个删除");
				if (bookmarks == null || adapter == null) {
					return;
				}
				// Unboxing assumes the tag was set to an Integer index; a missing tag would throw
				// here.
				int index = (Integer) view.getTag();
				selectedUrls.clear();
				selectedUrls.add(bookmarks.get(index).getBookmarkItem().getUrl());
				bookmarks.remove(index);
				adapter.notifyDataSetChanged();
				new DeleteBookmarksTask(false).executeTask();
				break;
			}
		}
	};

	protected BookmarkAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Looks up the views, reads button texts, loads bookmarks from the store and applies the
		// initial view mode.
		rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);
		recyclerView = (SliderRecycleView) rootView.findViewById(R.id.bookmark_list);
		bottomBar = (ViewGroup) rootView.findViewById(R.id.bottom_bar);
		emptyView = (ViewGroup) rootView.findViewById(R.id.no_bookmark);
		selectAllButton = (TextView) rootView.findViewById(R.id.selectall);
		deleteButton = (TextView) rootView.findViewById(R.id.delete);
		doneButton = (TextView) rootView.findViewById(R.id.done);
		backupProgress = (ProgressBar) rootView.findViewById(R.id.backup_progress);
		restoreProgress = (ProgressBar) rootView.findViewById(R.id.restore_progress);

		selectAllButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		doneButton.setOnClickListener(clickListener);

		// The activity is used as context for the whole page, including stores, requests and
		// dialogs.
		context = getActivity();
		selectAllText = context.getResources().getString(R.string.action_selall);
		unselectAllText = context.getResources().getString(
				R.string.action_unselall);
		deleteText = context.getResources().getString(R.string.action_delete);
		editText = context.getResources().getString(R.string.action_edit);
		doneText = context.getResources().getString(R.string.action_done);
		restoreText = context.getResources().getString(R.string.action_restore);
		backupText = context.getResources().getString(R.string.action_backup);
		// Gray marks disabled buttons and dark marks enabled ones in updateButtons.
		grayColor = android.graphics.Color.rgb(189, 189, 189);
		darkColor = android.graphics.Color.rgb(51, 51, 51);

		loadBookmarks();

		// Builds the adapter if there are bookmarks and sets the button labels for view mode.
		setEditMode(editMode);

		return rootView;
	}

	/**
	 * Read all bookmark records from 'bookmarkStore'
	 */
	private void loadBookmarks() {
		// The DAO instance is fetched once and reused by the delete task and restore.
		if (bookmarkStore == null) {
			bookmarkStore = BookmarkDao.getInstance(context);
		}
		// The list is cleared and refilled rather than replaced, so the adapter keeps working on
		// the same instance.
		bookmarks.clear();
		List<BaseURLListItem> remarks = bookmarkStore.getBookmarks(true);
		if (remarks != null && remarks.size() >= 1) {
			for (BaseURLListItem remark : remarks) {
				// Each stored record starts unselected.
				BookmarkItem item = new BookmarkItem(false, remark);
				bookmarks.add(item);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Becoming visible reloads from the store and forces view mode; being hidden saves any
		// drag reorder.
		if (!hidden) {
			loadBookmarks();
			setEditMode(false);
		} else {
			saveBookmarkOrder();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	/**
	 * Sets page to editing/viewing mode, change button states, updates select counters
	 * @param edit true for edit mode, false for view mode
	 */
	public void setEditMode(boolean edit) {
		editMode = edit;
		// With bookmarks the list and bottom bar are shown and the adapter is created or switched
		// to this mode; otherwise the empty view replaces the list.
		if (bookmarks != null && bookmarks.size() > 0) {
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			setupAdapter();
		} else {
			// No bookmark
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		// The sliding menu is disabled during editing
		recyclerView.setEnableSlide(!editMode);
		// Swiping rows is disabled in edit mode, where the sort handles drag them
		if (dragCallback != null) {
			dragCallback.setSwipeEnabled(!editMode);
		}
		// Labels are refreshed even when the list is empty, so the edit button becomes disabled.
		updateButtons(edit);
	}

	/**
	 * Sets texts, colors and enabled state of the three bottom buttons for edit or view mode.
	 */
	protected void updateButtons(boolean editable) {
		if (editable) {
			// 'Done' button
			doneButton.setText(doneText);
			doneButton.setTextColor(darkColor);

			// 'Delete' button
			if (selectedCount == 0) {
				// Delete stays disabled until at least one row is selected.
				deleteButton.setEnabled(false);
				deleteButton.setTextColor(grayColor);
			} else {
				deleteButton.setEnabled(true);
				deleteButton.setTextColor(darkColor);
			}

			// 'Select all' button
			if (bookmarks == null || bookmarks.size() < 1) {
				selectAllButton.setTextColor(grayColor);
				selectAllButton.setEnabled(false);
			} else {
				selectAllButton.setTextColor(darkColor);
				selectAllButton.setEnabled(true);
			}

			// Delete label carries the count, e.g. 3 selected gives the delete text followed by
			// "(3)", and no count when 0.
			StringBuffer deleteBtnText = new StringBuffer();
			if (selectedCount > 0) {
				deleteBtnText.append(deleteText).append("(").append(selectedCount)
						.append(")");
			} else {
				deleteBtnText.append(deleteText);
			}

			selectAllButton.setText(allSelected ? unselectAllText : selectAllText);
			deleteButton.setText(deleteBtnText.toString());
		} else {
			// 'Edit' button
			if (bookmarks == null || bookmarks.size() == 0) {
				doneButton.setTextColor(grayColor);
				doneButton.setEnabled(false);
			} else {
				doneButton.setTextColor(darkColor);
				doneButton.setEnabled(true);
			}
			doneButton.setText(editText);

			// 'Backup' button
			selectAllButton.setTextColor(darkColor);
			selectAllButton.setEnabled(true);
			selectAllButton.setText(backupText);
			// Clears the check icon that a successful backup or restore put on the button.
			selectAllButton.setCompoundDrawables(null, null, null, null);

			// 'Restore' button
			deleteButton.setEnabled(true);
			deleteButton.setText(restoreText);
			deleteButton.setTextColor(darkColor);
			deleteButton.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Flips between all selected and none, setting every item flag and the counter to match, then
	 * redraws in edit mode.
	 */
	private void toggleSelectAll() {
		if (allSelected) {
			allSelected = false;
			for (BookmarkItem item : bookmarks) {
				item.setSelected(false);
			}
			selectedCount = 0;
		} else {
			allSelected = true;
			for (BookmarkItem item : bookmarks) {
				item.setSelected(true);
			}
			// All rows selected, so the count equals the list size, e.g. 5 rows give 5.
			selectedCount = bookmarks.size();
		}
		setEditMode(true);
	}

	/**
	 * Resets every flag and both counters so a new edit session starts empty.
	 */
	private void clearSelection() {
		for (BookmarkItem item : bookmarks) {
			item.setSelected(false);
		}
		selectedCount = 0;
		allSelected = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	/**
	 * Submits backup requests for both bookmarks and home page apps
	 */
	private void startBackup() {
		// Update UI
		selectAllButton.setEnabled(false);
		backupProgress.setVisibility(View.VISIBLE);
		selectAllButton.setText(R.string.action_backup_now);
		// Start backup
		completedCount = 0;
		// A backup still running from an earlier press is cancelled before the new pair of
		// requests is started.
		if (backupBookmarkTask != null && !backupBookmarkTask.isCancelled()) {
			backupBookmarkTask.cancel(true);
		}
		backupBookmarkTask = new UserDataSaveRequest(context);
		// Mode 1 sends bookmarks; both callbacks feed onBackupResult, so each request counts once
		// whether it succeeds or fails.
		backupBookmarkTask.setMode(1);
		backupBookmarkTask.setCallback(new UserDataSaveRequest.UserDataSaveCallback() {
			@Override
			public void onResponse(String data) {
				onBackupResult(true);
			}

			@Override
			public void onError(int errorCode, String message) {
				onBackupResult(false);
			}
		});
		backupBookmarkTask.execute();

		if (backupHomepageTask != null && !backupHomepageTask.isCancelled()) {
			backupHomepageTask.cancel(true);
		}
		backupHomepageTask = new UserDataSaveRequest(context);
		// Mode 2 sends home page apps; its result joins the bookmark result in onBackupResult.
		backupHomepageTask.setMode(2);
		backupHomepageTask.setCallback(new UserDataSaveRequest.UserDataSaveCallback() {
			@Override
			public void onResponse(String data) {
				onBackupResult(true);
			}

			@Override
			public void onError(int errorCode, String message) {
				onBackupResult(false);
			}
		});
		backupHomepageTask.execute();
	}

	/**
	 * Combines the two backup results: the first call only records its result, the second call
	 * decides success only if both were true.
	 */
	private void onBackupResult(Boolean result) {
		completedCount++;
		// E.g. bookmarks succeed first (count 1, stored true), then home page fails (count 2) and
		// the failure toast is shown.
		if (completedCount != 2) {
			backupSucceeded = result;
		} else if (backupSucceeded && result) {
			// Both backup requests are successful
			backupProgress.setVisibility(View.GONE);
			selectAllButton.setText(R.string.action_backup_success);
			// Success shows a check icon beside the label; updateButtons removes it when the page
			// returns to view mode.
			Drawable drawable = getResources().getDrawable(R.mipmap.web_select);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			selectAllButton.setCompoundDrawables(drawable, null, null, null);
			selectAllButton.setCompoundDrawablePadding(10);
			// The success label stays for one second; the timer only posts a message so the button
			// reset happens in the Handler.
			TaskTimer timer = new TaskTimer();
			timer.scheduleOnce(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(MSG_BACKUP_COMPLETE);
				}
			}, 1000);
		} else {
			// Failure resets the buttons at once instead of after the one-second delay.
			BrowserUtils.showToast(context, R.string.action_backup_fail);
			handler.sendEmptyMessage(MSG_BACKUP_COMPLETE);
		}
	}

	private void startRestore() {
		// Update UI
		deleteButton.setEnabled(false);
		restoreProgress.setVisibility(View.VISIBLE);
		deleteButton.setText(R.string.action_restore_now);
		// Start restore
		restoreCompletedCount = 0;
		// Cancels a restore still running and restarts the two-request count at zero.
		if (restoreBookmarkTask != null && !restoreBookmarkTask.isCancelled()) {
			restoreBookmarkTask.cancel(true);
		}
		restoreBookmarkTask = new UserDataQueryRequest(context);
		restoreBookmarkTask.setMode(1);
		restoreBookmarkTask.setCallback(new UserDataQueryRequest.UserDataQueryCallback() {
			@Override
			public void onResponse(String content) {
				// An empty response counts as success without changing restoredBookmarks.
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						// Parse server data
						Object areaObj = jsonObject.getJSONObject("userFavorite").get(
								"userFavorite");
						// Server bookmarks sit under "userFavorite" inside a "userFavorite"
						// object; a missing key throws JSONException, which counts as failure.
						List<BaseURLListItem> serverItems = JsonUtils.parseArray(
								areaObj.toString(), BaseURLListItem.class);
						List<BaseURLListItem> localRecords = bookmarkStore
								.getBookmarks(false);
						// An empty server list leaves local bookmarks alone; an empty local store
						// takes the server list as is.
						if (serverItems == null || serverItems.size() == 0) {
							// Server returned empty list items
							restoredBookmarks = null;
							onRestoreResult(true);
							return;
						} else if (localRecords == null || localRecords.size() == 0) {
							// Local store is empty
							restoredBookmarks = serverItems;
							onRestoreResult(true);
							return;
						} else {
							// Server returned valid items
							restoredBookmarks = serverItems;
							// Merging logic is equivalent to set union operation
							for (BaseURLListItem localRemark : localRecords) {
								// Union by URL with server items first, then local items whose URL
								// is not on the server, e.g. server [a, b] and local [b, c] give
								// [a, b, c]; the parsed server list itself is extended.
								boolean uniqueness = true;
								for (BaseURLListItem serverRemark : serverItems) {
									if (TextUtils.equals(localRemark.getUrl(),
											serverRemark.getUrl())) {
										uniqueness = false;
										break;
									}
								}
								if (uniqueness) {
									restoredBookmarks.add(localRemark);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onRestoreResult(false);
						return;
					}
				}
				// Reached after a merge or empty content; both cases report success.
				onRestoreResult(true);
			}

			@Override
			public void onError(int errorCode, String message) {
				// Code 5 is treated as success with nothing to write, any other code as failure.
				if (errorCode == 5) {
					// Error code 5 counts as a successful restore
					restoredBookmarks = null;
					onRestoreResult(true);
				} else {
					onRestoreResult(false);
				}
			}
		});
		restoreBookmarkTask.execute();

		if (restoreHomepageTask != null && !restoreHomepageTask.isCancelled()) {
			restoreHomepageTask.cancel(true);
		}
		restoreHomepageTask = new UserDataQueryRequest(context);
		restoreHomepageTask.setMode(2);
		restoreHomepageTask.setCallback(new UserDataQueryRequest.UserDataQueryCallback() {
			@Override
			public void onResponse(String content) {
				// Home page apps are parsed from "homePage" inside "homePage" and merged against
				// CustomHotAppStore the same way, except local entries come first.
				if (!TextUtils.isEmpty(content)) {
					if (homepageStore == null) {
						homepageStore = CustomHotAppStore.getInstance(context);
					}
					try {
						JSONObject jsonObject = new JSONObject(content);
						// Parse server data
						Object appsObj = jsonObject.getJSONObject("homePage").get("homePage");
						List<HomepageUnit> serverItems = JsonUtils.parseArray(
								appsObj.toString(), HomepageUnit.class);
						List<HomepageUnit> localRecords = homepageStore.getAllApps();
						if (serverItems == null || serverItems.size() == 0) {
							// Server returned empty list items
							homepageUnits = null;
							onRestoreResult(true);
							return;
						} else if (localRecords == null || localRecords.size() == 0) {
							// Local store is empty
							homepageUnits = serverItems;
							onRestoreResult(true);
							return;
						} else {
							// Server returned valid items
							homepageUnits = localRecords;
							// Merging logic is equivalent to set union operation
							for (HomepageUnit serverUnit : serverItems) {
								// Local apps first, then server apps whose web URL is missing
								// locally, e.g. local [x, y] and server [y, z] give [x, y, z]; the
								// list read from the store is extended.
								boolean uniqueness = true;
								for (HomepageUnit localUnit : localRecords) {
									if (TextUtils.equals(localUnit.getWebURL(),
											serverUnit.getWebURL())) {
										uniqueness = false;
										break;
									}
								}
								if (uniqueness) {
									homepageUnits.add(serverUnit);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onRestoreResult(false);
						return;
					}
				}
				onRestoreResult(true);
			}

			@Override
			public void onError(int errorCode, String message) {
				if (errorCode == 5) {
					// Error code 5 counts as a successful restore
					homepageUnits = null;
					onRestoreResult(true);
				} else {
					onRestoreResult(false);
				}
			}
		});
		restoreHomepageTask.execute();
	}

	/**
	 * Runs once per restore request; only the second call acts, and only if both results were
	 * success are the merged lists applied.
	 */
	private void onRestoreResult(boolean result) {
		restoreCompletedCount++;
		if (restoreCompletedCount != 2) {
			restoreSucceeded = result;
		} else if (restoreSucceeded && result) {
			// Both restore requests are successful
			if (homepageUnits != null && homepageUnits.size() > maxCount) {
				// More than maxCount merged apps, e.g. 1200, aborts the restore; the dialog
				// reports 200 too many and MSG_RESTORE_COMPLETE discards both merged lists.
				showOverflowDialog();
				handler.sendEmptyMessage(MSG_RESTORE_COMPLETE);
			} else {
				// Home page list is within the limit
				if (restoredBookmarks != null && restoredBookmarks.size() > 0) {
					// Bookmarks are replaced only when there is something merged, then the rows
					// are reloaded and shown.
					bookmarkStore.replaceAll(restoredBookmarks);
					loadBookmarks();
					refreshList(false);
				}
				restoreProgress.setVisibility(View.GONE);
				deleteButton.setText(R.string.action_restore_success);
				Drawable drawable = getResources().getDrawable(R.mipmap.web_select);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				deleteButton.setCompoundDrawables(drawable, null, null, null);
				deleteButton.setCompoundDrawablePadding(10);
				// Home page apps are written one second later by MSG_RESTORE_HOME_COMPLETE, after
				// the success label has been shown.
				TaskTimer timer = new TaskTimer();
				timer.scheduleOnce(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(MSG_RESTORE_HOME_COMPLETE);
					}
				}, 1000);
			}
		} else {
			// Any failed request discards the whole restore; nothing is written to either store.
			BrowserUtils.showToast(context, R.string.action_retore_fail);
			handler.sendEmptyMessage(MSG_RESTORE_COMPLETE);
		}
	}

	/**
	 * Shows the list or the empty view for the current bookmarks
	 * @param edit true -> edit mode / view mode
	 */
	public void refreshList(boolean edit) {
		// Like setEditMode but without touching the slide, swipe and button state, used after a
		// restore reloads the rows.
		editMode = edit;
		if (bookmarks != null && bookmarks.size() > 0) {
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			setupAdapter();
		} else {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * First call creates the layout manager, adapter and drag helper; later calls only switch the
	 * adapter's selection mode and redraw.
	 */
	private void setupAdapter() {
		if (adapter == null) {
			LinearLayoutManager manager = new LinearLayoutManager(context);
			manager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(manager);
			// The adapter gets dragListener, so drags started in rows reach touchHelper through
			// this fragment.
			adapter = new BookmarkAdapter(context.getApplicationContext(), dragListener,
					bookmarks, editMode);
			adapter.setItemActionListener(itemClickListener);
			recyclerView.setAdapter(adapter);
			// ItemTouchCallback wraps the adapter so ItemTouchHelper gestures act on its rows.
			dragCallback = new ItemTouchCallback(adapter, context);
			touchHelper = new ItemTouchHelper(dragCallback);
			touchHelper.attachToRecyclerView(recyclerView);
		} else {
			adapter.setSelectionMode(editMode);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handles the end of backup and restore
	 */
	private Handler handler = new Handler() {
		// Handler is created with the fragment, so these UI updates run on that thread even when
		// the message comes from a timer task.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESTORE_COMPLETE:
				// Dismiss the progress bar view
				restoreProgress.setVisibility(View.GONE);
				// Restore the button
				updateButtons(editMode);
				// Clears the restore buffers so a failed or overflowing restore leaves nothing
				// behind for the next run.
				if (restoredBookmarks != null) {
					restoredBookmarks.clear();
				}
				if (homepageUnits != null) {
					homepageUnits.clear();
				}
				break;
			case MSG_RESTORE_HOME_COMPLETE:
				backupProgress.setVisibility(View.GONE);
				updateButtons(editMode);
				// Final step of a successful restore: merged home page apps replace the stored
				// ones unless the list is null or empty.
				if (homepageUnits != null && homepageUnits.size() != 0) {
					homepageStore.replaceAllApps(homepageUnits);
				}
				break;
			case MSG_BACKUP_COMPLETE:
				backupProgress.setVisibility(View.GONE);
				updateButtons(editMode);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The surplus in the message is the merged count minus maxCount; the commit button leads to
	 * MainActivity so apps can be removed there.
	 */
	private void showOverflowDialog() {
		final SmsOrderDialog overflowDialog = new SmsOrderDialog(context);
		overflowDialog.setTitle(getResources().getString(
				R.string.action_retore_fail_title));
		StringBuffer buffer = new StringBuffer();
		buffer.append(getResources().getString(R.string.action_retore_fail_maxsize_1))
				.append(homepageUnits.size() - maxCount)
				.append(getResources().getString(R.string.action_retore_fail_maxsize_2));
		overflowDialog.setDescription(buffer.toString());
		overflowDialog.setCancelText(getResources().getString(R.string.iknow2));
		overflowDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				overflowDialog.dismiss();
			}
		});
		overflowDialog.setCommitText(getResources().getString(R.string.action_retore_fail_go_homepage));
		overflowDialog.setCommitListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, MainActivity.class);
				startActivity(intent);
				overflowDialog.dismiss();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels requests still running so their callbacks do not act on views that are gone.
		if (backupHomepageTask != null && !backupHomepageTask.isCancelled()) {
			backupHomepageTask.cancel(true);
		}
		if (backupBookmarkTask != null && !backupBookmarkTask.isCancelled()) {
			backupBookmarkTask.cancel(true);
		}
		if (restoreHomepageTask != null && !restoreHomepageTask.isCancelled()) {
			restoreHomepageTask.cancel(true);
		}
		if (restoreBookmarkTask != null && !restoreBookmarkTask.isCancelled()) {
			restoreBookmarkTask.cancel(true);
		}
		if (handler != null) {
			// Drops pending completion messages, including ones a timer has already posted, for
			// the same reason.
			handler.removeCallbacksAndMessages(null);
		}
		// Persists any drag reorder before the view goes away.
		saveBookmarkOrder();
	}

	/**
	 * Writes the whole list in its current order to the store, but only after a drag happened; the
	 * flag is reset first so one drag saves once.
	 */
	private void saveBookmarkOrder() {
		if (bookmarks != null && bookmarks.size() > 0 && needsSave) {
			needsSave = false;
			List<BaseURLListItem> data = new ArrayList<>();
			for (BookmarkItem item : bookmarks) {
				data.add(item.getBookmarkItem());
			}
			BookmarkDao dao = BookmarkDao.getInstance(context);
			dao.replaceAll(data);
		}
	}

	/**
	 * Each drag marks the order as changed and hands the row to ItemTouchHelper; rows exist only
	 * after setupAdapter has assigned touchHelper.
	 */
	private BookmarkAdapter.DragStartListener dragListener = new BookmarkAdapter.DragStartListener() {
		@Override
		public void onStartDrag(RecyclerView.ViewHolder holder) {
			needsSave = true;
			touchHelper.startDrag(holder);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Handles the result of BookmarkEditActivity, started with request 200 and accepted only
		// with result 201 and a valid position.
		if (requestCode == 200 && resultCode == 201 && intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			try {
				int position = bundle.getInt("position", -1);
				if (position >= 0 && position < bookmarks.size()) {
					String title = bundle.getString("title");
					String originURL = bundle.getString("url");
					// "url" is read as originURL and "key" as newURL; type selects which
					// collisions are cleared before the edit is applied.
					String newURL = bundle.getString("key");
					int type = bundle.getInt("type");
					boolean isupdatehomepage = bundle.getBoolean("isupdatehomepage");
					BookmarkItem item = bookmarks.get(position);
					if (item != null && item.getBookmarkItem() != null) {

						// First handle merging logic
						if (type > 0 && !TextUtils.equals(originURL, newURL)) {
							if (type == 1 || type == 3) {
								// Search collision in current bookmark list
								int targetPosition = -1;
								// Only the first row whose URL equals originURL is removed, from
								// both the list and the store.
								for (int i = 0; i < bookmarks.size(); i++) {
									BookmarkItem collisionItem = bookmarks.get(i);
									BaseURLListItem collisionBookmark = collisionItem
											.getBookmarkItem();
									if (collisionBookmark != null
											&& TextUtils.equals(
													collisionBookmark.getUrl(),
													originURL)) {
										targetPosition = i;
										break;
									}
								}
								if (targetPosition > -1) {
									// Remove UI item
									bookmarks.remove(targetPosition);
									adapter.notifyItemRemoved(targetPosition);
									// Remove the stored bookmark
									BookmarkDao dao = BookmarkDao.getInstance(context);
									dao.removeBookmark(originURL);
								}
							}
							if (type == 2 || type == 3) {
								// Remove related item in homepage apps
								CustomHotAppStore store = CustomHotAppStore
										.getInstance(context);
								store.deleteByName(originURL);
							}
						}

						item.getBookmarkItem().setTitle(title);
						item.getBookmarkItem().setUrl(originURL);
						BookmarkDao dao = BookmarkDao.getInstance(context);
						dao.updateBookmark(newURL, title, originURL);
						// indexOf is used because a collision removal above may have shifted the
						// row away from the original position.
						adapter.notifyItemChanged(bookmarks.indexOf(item));

						// Update the home page entry as well
						if (isupdatehomepage) {
							// Same URL: update the existing entry
							if (TextUtils.equals(newURL, originURL)) {
								// Same URL updates the home page entry in place; a changed URL
								// deletes the entry under newURL and inserts one under originURL.
								CustomHotAppStore store = CustomHotAppStore
										.getInstance(context);
								store.updateByName(newURL, title, originURL);
							} else {
								// URL changed: replace the entry
								CustomHotAppStore store = CustomHotAppStore
										.getInstance(context);
								store.deleteByName(newURL);
								store.insertCustomApp(originURL, title, originURL);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure while reading extras or updating stores is logged, and the rest of
				// the edit is skipped.
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Deletes the URLs in 'selectedUrls' in the background, then updates the list.
	 */
	private class DeleteBookmarksTask extends PooledAsyncTask<Void, Void, Boolean> {

		/**
		 * Mode to apply after deletion: true stays in edit mode after a menu delete, false returns
		 * to view mode after a single-row delete.
		 */
		private boolean editAfter;
		private List<String> urls;

		public DeleteBookmarksTask(boolean after) {
			editAfter = after;
			// Copies the URLs so later changes to selectedUrls do not change what this task
			// deletes.
			urls = new ArrayList<String>(selectedUrls);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return deleteInBackground(params);
		}

		protected Boolean deleteInBackground(Void... params) {
			// Skips the store call when no URL was collected; the result is true either way.
			if (urls.size() > 0) {
				bookmarkStore.removeBookmarks(urls);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onDeleteResult(result);
		}

		protected void onDeleteResult(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Remove items in bookmark list
				for (int i = bookmarks.size() - 1; i >= 0; i--) {
					if (bookmarks.get(i).isSelected()) {
						bookmarks.remove(i);
						selectedCount--;
					}
				}
				allSelected = false;
				// Redraws the list and buttons, which also notifies the adapter of the removals.
				setEditMode(editAfter);
			}
		}
	}

	/**
	 * Builds the bottom menu view
	 */
	private void setupBottomMenu() {
		// Builds the delete menu once and adds it to the grandparent of this fragment's view so it
		// can cover the page.
		bottomMenu = new BottomMenuPopLayout(context);
		// -1 is MATCH_PARENT for width and height, with the menu anchored to the bottom.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomMenu.setLayoutParams(params);
		View v = (View) rootView.getParent();
		if (v != null && v.getParent() != null
				&& v.getParent() instanceof ViewGroup) {
			ViewGroup wrapper = (ViewGroup) v.getParent();
			// Removing first keeps the menu from being added twice to the same parent.
			wrapper.removeView(bottomMenu);
			wrapper.addView(bottomMenu);
		}
		TextView delete = (TextView) bottomMenu.getView().findViewById(
				R.id.tv_option1);
		delete.setTextColor(getResources().getColor(
				R.color.pop_menu_red_option));
		delete.setText(getResources().getString(
				R.string.edit_bookmark_delete_selected));
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideBottomMenu();
				deleteSelected();
			}
		});

		TextView share = (TextView) bottomMenu.getView().findViewById(
				R.id.tv_option2);
		// Only the delete option is used; the second option and its divider line are hidden.
		share.setVisibility(View.GONE);
		bottomMenu.setSecondLineVisiable(View.GONE);

		// Set up the cancellation button
		TextView cancel = (TextView) bottomMenu.getView().findViewById(
				R.id.tv_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideBottomMenu();
			}
		});
	}

	/**
	 * Hide the bottom menu
	 */
	public void hideBottomMenu() {
		if (bottomMenu != null && bottomMenu.isShowing()) {
			bottomMenu.hide();
		}
	}

	/**
	 * Whether Back has something to leave first: edit mode or the bottom menu.
	 */
	public boolean isEditing() {
		return editMode || isBottomMenuShowing();
	}

	/**
	 * Leaves editing completely: closes the menu, then returns the list and buttons to view mode.
	 */
	public void exitEditing() {
		hideBottomMenu();
		setEditMode(false);
	}

	/**
	 * Judge if bottom menu is shown.
	 * @return true if in showing status. false if the menu is not shown.
	 */
	public boolean isBottomMenuShowing() {
		return bottomMenu != null && bottomMenu.isShowing();
	}

	private void showBottomMenu() {
		if (bottomMenu == null) {
			setupBottomMenu();
		}
		// The menu is built on first use and shown only if it is not already showing.
		if (!bottomMenu.isShowing()) {
			bottomMenu.show();
		}
	}

	/**
	 * Collects the selected URLs and deletes them in the background
	 */
	private void deleteSelected() {
		// Rebuilds selectedUrls from the selected rows, skipping rows with no URL, so the task
		// deletes exactly the current selection.
		if (selectedUrls != null) {
			selectedUrls.clear();
		}
		for (int i = 0; i < bookmarks.size(); i++) {
			BookmarkItem item = bookmarks.get(i);
			if (item != null && item.isSelected()) {
				BaseURLListItem bookmarkItem = item.getBookmarkItem();
				if (bookmarkItem != null && !TextUtils.isEmpty(bookmarkItem.getUrl())) {
					selectedUrls.add(bookmarkItem.getUrl());
				}
			}
		}
		// true keeps edit mode after the delete, with counts recomputed from the rows that remain.
		new DeleteBookmarksTask(true).executeTask();
	}

	/**
	 * Message codes read by the Handler; each must stay distinct for its case to be chosen.
	 */
	private static final int MSG_RESTORE_COMPLETE = 0x114;			// Restore ended without saving home page apps
	private static final int MSG_BACKUP_COMPLETE = 0x110;			// Backup ended
	private static final int MSG_RESTORE_HOME_COMPLETE = 0x111;	    // Restore succeeded, save home page apps
}
