/*
 * Keeps the app's download tasks and the user-facing way into them. Tasks live in a URL-keyed map
 * for lookup and in a list for display order, both filled from the database at construction.
 * TaskFactory builds each task, which gets this object as its manager, the current
 * DownloadListener2 observer, and a fixed pool of four threads through execute and submit. Removal
 * stops a task, drops it from both collections and deletes its database rows; M3U8 tasks also
 * clear their segment tasks from the list. The static methods guess a file name, confirm through a
 * dialog, then open StatementActivity or start AppDownloadService.
 */
package com.tm.uone.download;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.tm.sdk.instrumentation.HttpInstrumentation;
import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.database.DownloadDatabase;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.widgets.SmsOrderDialog;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.HttpUtils;
import com.tm.uone.widgets.DownloadNotifier;
import com.tm.uone.widgets.NetworkChangeDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class DownloadListener {

	public static final int STATUS_IDLE = 0;
	public static final int STATUS_RUNNING = 1;
	private static final int STATUS_PAUSED = 2;
	public static final int STATUS_FINISHED = 4;
	public static final int UNKNOWN_SIZE = Integer.MAX_VALUE;
	private Context context ;
	/**
	 * Display order: addTaskFromArgs puts new tasks at the front, while restored tasks are
	 * appended in the order the database returns them. The index-based getters read this list.
	 */
	private ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();
	/**
	 * URL to task, for lookup by URL. A ConcurrentHashMap allows reads from other threads without
	 * the object lock, but rejects a null key.
	 */
	private Map<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();
	private ExecutorService executor = null ;
	private int pendingCount = 0;
	private Queue<DownloadTaskInfo> pendingQueue = new ConcurrentLinkedQueue<DownloadTaskInfo>();
	/**
	 * Observer for progress events, passed on to every task. It is null while nothing is
	 * listening.
	 */
	private DownloadListener2 listener ;
	public DownloadListener(Context context){
		this.context = context ;
		// At most four submitted threads run at once; the rest wait in the pool's queue.
		executor = Executors.newFixedThreadPool(4);
		// Saved tasks are restored at once, so lookups by URL work before any new download is
		// added.
		loadTasks();
	}

	public void setListener(DownloadListener2 listener){
		if(listener!=null){
			this.listener = listener ;
			// The new observer is told immediately, so it can show the current list before any
			// task reports.
			listener.onTaskUpdated(this);
			for(DownloadTask task:tasks.values()){
				task.setListener(listener);
			}
		}
	}
	
	public void clearListener(){
		listener = null ;
		// Clearing each task as well stops tasks from calling back into the old observer.
		if(tasks!=null){
			for(DownloadTask task:tasks.values()){
				task.setListener(null);
			}
		}
	}
	public void execute(Thread thread){
		try{
			// A rejected thread, such as one sent after release() has shut the pool down, is
			// swallowed and never runs.
			executor.execute(thread);
		}catch(Exception e){}
	}
	
	public Future submit(Thread thread){
		Future f = null ;
		try{
			f = executor.submit(thread);
		}catch(Exception e){}
		// This is null if the pool refused the thread.
		return f ;
	}
	
	public DownloadTask getTask(String url) {
		// A null or empty URL gives null without touching the map.
		if(tasks!=null&&!TextUtils.isEmpty(url)){
			return tasks.get(url) ;
		}
		return null ;
	}
	
	public boolean addTask(String url ,int taskType){
		// An empty string stands in the file-name slot.
		return addTaskFromArgs(url  , "" , taskType);
	}
	
	public boolean addTaskFromArgs(Object... args){
		try{
			// The first argument must be the URL as a String. All arguments go to TaskFactory
			// unchanged.
			String url = (String)args[0] ;
			DownloadTask task = getTask(url);
			// A URL that already has a task returns false, and nothing is started.
			if(task==null){
				task = TaskFactory.createTaskFromArgs(this, args) ;
				tasks.put(url, task) ;
				taskList.add(0, task);
				// The row is inserted before startTask, so the state updates the task writes
				// through setState have a row to change.
				DownloadDatabase.getInstance(context).insertLoadInfo(task.getLoadInfo());
				task.startTask() ;
				task.setListener(listener);
				return true ;
			}
		}catch(Exception e){
			
		}
		return false ;
	}
	
	public void loadTasks() {
		if(taskList==null){
			taskList = new ArrayList<DownloadTask>();
		}else{
			// Only the list is cleared here; map entries are replaced by URL as each task is
			// restored.
			taskList.clear() ;
		}
		List<LoadInfo> loadInfos = DownloadDatabase.getInstance(context).getAllLoadInfos();
		if(loadInfos!=null&&loadInfos.size()>=1){
			for(int i=0;i<loadInfos.size();i++){
				restoreTask(loadInfos.get(i));
			}
		}
	}
	
	public DownloadTask restoreTask(LoadInfo info){		
		// The manager is set explicitly after the factory builds the task from its saved record.
		DownloadTask task = TaskFactory.createTask(this, info) ;
		task.setManager(this);
		taskList.add(task) ;
		tasks.put(task.getLoadInfo().getUrl(), task) ;
		return task;
	}

	
	public ArrayList<DownloadTask> getVisibleTasks(){
		ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>() ;
		if(taskList!=null){
			for(int i=0;i<taskList.size();i++){
				DownloadTask task = taskList.get(i) ;
				// Hidden tasks and TS-type tasks are left out. The result is a new list, so
				// changing it does not touch taskList.
				if(task.getLoadInfo().getType()!=DownloadTask.TYPE_HIDDEN&&task.getLoadInfo().getType()!=DownloadTask.TYPE_TS){
					tasks.add(taskList.get(i));
				}
			}
		} 
		return tasks ;
	}
	
	public void cancelTask(String url){
		DownloadTask task = getTask(url);
		if(task!=null){
			task.cancelTask();
			// The task stays in both collections; only its state (3) and record are saved.
			DownloadDatabase.getInstance(context).updateLoadInfo(task.getLoadInfo());
		}
	}
	
	public synchronized void removeTask(String url){
		DownloadTask task = getTask(url) ;
		if(task!=null){
			// Every list entry whose URL matches ignoring case is removed. The iterator's remove
			// avoids ConcurrentModificationException during the loop.
			task.stopTask();
			tasks.remove(url) ;
			
			Iterator<DownloadTask> iterator = taskList.iterator();
			while (iterator.hasNext()) {
				DownloadTask tempTask = iterator.next();
				if (tempTask.getLoadInfo().getUrl().equalsIgnoreCase(task.getLoadInfo().getUrl())) {
					iterator.remove();
				}
			}
			// Unlike deleteDownloadTask, this also deletes the downloaded file when a path is
			// recorded.
			if(!TextUtils.isEmpty(task.getLoadInfo().getLocalFile()))
			{
				File targetFile = new File(task.getLoadInfo().getLocalFile()) ;
				if(targetFile.exists()){
					targetFile.delete() ;
				}
			}
			DownloadDatabase.getInstance(context).deleteDownloadInfo(url);
			DownloadDatabase.getInstance(context).deleteByUrl(url);
			// For an M3U8 task, the segment tasks with this index URL go too, along with the
			// folder holding the index file.
			if(task instanceof M3u8DownloadTask){
				deleteM3U8Task(url, task.getLoadInfo().getLocalFile());
			}
		}
	}
	
	/**
	 * This matches removeTask but keeps the local file, and passes an empty path for M3U8 so its
	 * folder stays.
	 */
	public synchronized void deleteDownloadTask(String url){
		DownloadTask task = getTask(url) ;
		if(task!=null){
			Log.e("time", "deleteDownloadTask, " + task.getLoadInfo().getTitle() + 
					" tasksList.size : "+ taskList.size() + " id : " + Thread.currentThread().getId() 
					+" position " + task.getLoadInfo().getPosition()) ;
			task.stopTask();
			tasks.remove(url) ;
			
			for (int i = 0; i < taskList.size(); i++) {
				DownloadTask tempTask = taskList.get(i) ;
				if (tempTask.getLoadInfo().getUrl().equalsIgnoreCase(task.getLoadInfo().getUrl())) {
					taskList.remove(tempTask) ;
					// The step back re-checks slot i, which now holds the element that shifted
					// down after the removal.
					i -- ;
				}
			}
			DownloadDatabase.getInstance(context).deleteDownloadInfo(url);
			DownloadDatabase.getInstance(context).deleteByUrl(url);
			if(task instanceof M3u8DownloadTask){
				deleteM3U8Task(url, "") ;
			}
		}
	}
	
	public void deleteM3U8Task(String indexFileUrl , String indexFilePath){
		Log.e("test", "deleteM3U8Task , localFilePath : " + indexFilePath) ;
		Iterator<DownloadTask> iterator = taskList.iterator();
		while (iterator.hasNext()) {
			DownloadTask tempTask = iterator.next();			
			// A null index URL removes nothing from the list.
			if(indexFileUrl!=null&&indexFileUrl.equalsIgnoreCase(tempTask.getLoadInfo().getIndexFileUrl())){
				iterator.remove();
			}
		}
		DownloadDatabase.getInstance(context).deleteByIndexFileUrl(indexFileUrl);
		if(!TextUtils.isEmpty(indexFilePath)){
			File indexFile = new File(indexFilePath) ;
			// The whole folder containing the index file is handed to BrowserUtils.deleteFile,
			// then dir.delete() removes the folder itself.
			File dir = indexFile.getParentFile() ;
			if(dir.exists()){
				BrowserUtils.deleteFile(dir);
				dir.delete() ;
			}
		}
	}
	
	public void resetTask(String url ,int type){
		// The task's record is dropped but its file is kept, then the download is added again
		// under the same URL with an empty file name.
		deleteDownloadTask(url);
		addTask(url, type) ;
	}
	
	
	public void replaceTask(String url ,String fileName,int taskType){
		// Same as resetTask, but the new task takes the given file name.
		deleteDownloadTask(url);
		addTaskFromArgs(url , fileName , taskType) ;
	}
	
	public void saveTask(String url){
		DownloadTask task = getTask(url) ;
		if(task!=null){
			DownloadDatabase.getInstance(context).updateLoadInfo(task.getLoadInfo());
		}
	}
	
	public int getTaskCount(){
		// The count includes hidden and TS tasks, unlike getVisibleTasks.
		return taskList.size() ;
	}
	
	public ArrayList<DownloadTask> getTaskList(){
		return taskList ;
	}
	
	public DownloadTask getTask(int index){
		// An index out of range gives null instead of throwing.
		if(index>=0&&index<taskList.size()){
			return taskList.get(index);	
		}else{
			return null ;
		}
	}
	
	
	/**
	 * Stops every task, so each keeps its progress as paused, and lets the pool's threads end.
	 */
	public  void release(){
		stopAll();
		// After shutdown, execute and submit reject new threads, and both swallow that rejection.
		executor.shutdown();
	}

	public void stopAll(){
		for (int i = 0; i < taskList.size(); i++) {
			// Every task in the list is stopped, hidden ones included.
			taskList.get(i).stopTask();
		}
	}
	
	public static boolean isValidSize(long size) {
		// -1 is the file size the DownloadTask(String) constructor sets, and 0 gives nothing to
		// download, so both count as invalid.
		if (size == 0 || size == -1) {
			return false;
		}
		return true;
	}
	
	
	public static void startDownload(Context context, String url , String title) {
		String filename = URLUtil.guessFileName(url, null, null);
		// URLUtil.guessFileName takes the name from the URL. An M3U8 playlist is renamed to the
		// page title instead, e.g. "Movie" becomes "Movie.m3u8".
		if (filename != null && filename.endsWith(".m3u8")) {
			filename = title + ".m3u8";
		}
		// A URL already in the database gets the "already exists" dialog; its OK button still
		// starts a download.
		if (DownloadDatabase.getInstance(context).hasLoadInfo(url)) {
			showExistConfirm(context, url, filename);
		} else {
			showDownloadConfirm(context, url, filename);
		}
	}
	
	public static void startDownload(final Context context, final String url) {
		String filename = URLUtil.guessFileName(url, null, null);
		if (DownloadDatabase.getInstance(context).hasLoadInfo(url)) {
			showExistConfirm(context, url, filename);
		} else {
			showDownloadConfirm(context, url, filename);
		}
	}


	/**
	 * Saves the picture at url to the gallery folder, off the main thread, and tells the user how
	 * it went.
	 */
	public static void saveImage(final Context context, final String url) {
		new Thread() {
			@Override
			public void run() {
				boolean saved = false;
				HttpClient client = HttpUtils.createHttpClient();
				try {
					HttpResponse response = HttpInstrumentation.execute(client, new HttpGet(url));
					Bitmap bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
					// saved stays false if the stream does not decode to a bitmap or the gallery
					// write fails.
					saved = bitmap != null && BrowserUtils.saveBitmapToGallery(context, bitmap);
				} catch (Exception e) {
					CrashLogger.logError("saveImage", (Object) e.getMessage());
				} finally {
					// The finally block frees the client's connections whether the request
					// succeeded or threw.
					client.getConnectionManager().shutdown();
				}
				final int text = saved ? R.string.save_image_success : R.string.save_image_failed;
				// This thread has no looper for a toast, so the result message is posted to the
				// main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						BrowserUtils.showToast(context, text);
					}
				});
			}
		}.start();
	}

	private static void showDownloadConfirm(final Context context,
			final String url, final String filename) {
		try {
			final SmsOrderDialog dialog = new SmsOrderDialog(context);
			dialog.setContent(
					context.getResources().getString(R.string.dialog_download),
					null,
					context.getResources().getString(R.string.action_cancel),
					context.getResources().getColor(R.color.history_do_color),
					context.getResources().getString(R.string.action_download),
					context.getResources().getColor(R.color.history_title1_color));
			dialog.setTitlePadding(0, AppUtils.dpToPx(context,20), 0, AppUtils.dpToPx(context,30));
			dialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.setCommitListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On a mobile connection, when UserInfo.isInBussinessUnOrder() is true, the
					// download waits for the "go on" button of a NetworkChangeDialog. Otherwise it
					// starts at once.
					if (BrowserUtils.isMobileConnected(BrowserApp.getAppContext())
							&& UserInfo.isInBussinessUnOrder()) {
						final NetworkChangeDialog goonDialog = new NetworkChangeDialog(
								context, false);
						goonDialog.setOnGoonClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								launchDownload(context, url, filename);
								goonDialog.dismiss();
							}
						});
					} else {
						launchDownload(context, url, filename);
					}
					// The confirm dialog closes on both paths.
					dialog.dismiss();
				}
			});
			showOrderDialog(dialog);
		} catch (Exception e) {
			CrashLogger.logError("CommonDialog", (Object) e.getMessage());
		}
	}

	private static void launchDownload(Context context, final String url ,final String filename){
		// The MIME type comes from the URL's extension and stays null when there is none.
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		String mineType = null;
		if (!TextUtils.isEmpty(extension))
			mineType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension);

		// While the OrderCenterPrefs value is 0, StatementActivity gets the request (state 0).
		// Otherwise AppDownloadService starts the download (type 1) and a start tip is shown.
		if (OrderCenterPrefs.getHasDownload() == 0) {
			Intent intent = new Intent(context, StatementActivity.class);
			intent.putExtra("state", 0);
			intent.putExtra("url", url);
			intent.putExtra("fileName", filename);
			intent.putExtra("typeCode", mineType);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent();
			// The service is started from the application context, not from the caller's context.
			intent.setClass(BrowserApp.getAppContext(),
					AppDownloadService.class);
			intent.putExtra("type", 1);
			intent.putExtra("url", url);
			intent.putExtra("fileName", filename);
			intent.putExtra("typeCode", mineType);
			BrowserApp.getAppContext().startService(intent);
			DownloadNotifier.showStartTip(context);
		}
	}

	private static void showExistConfirm(final Context context,
			final String url, final String filename) {
		try {
			final SmsOrderDialog dialog = new SmsOrderDialog(context);
			// The message differs from showDownloadConfirm (no title, "exists" text, different
			// cancel color), but the commit flow is the same.
			dialog.setContent(
					null,
					context.getResources().getString(
							R.string.dialog_download_exist),
					context.getResources().getString(R.string.action_cancel),
					context.getResources()
							.getColor(R.color.history_undo_color),
					context.getResources().getString(R.string.action_ok),
					context.getResources().getColor(
							R.color.history_title1_color));
			dialog.setTitlePadding(0, AppUtils.dpToPx(context,20), 0, AppUtils.dpToPx(context,30));
			dialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.setCommitListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (BrowserUtils.isMobileConnected(BrowserApp.getAppContext())
							&& UserInfo.isInBussinessUnOrder()) {
						final NetworkChangeDialog goonDialog = new NetworkChangeDialog(
								context, false);
						goonDialog.setOnGoonClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								launchDownload(context, url, filename);
								goonDialog.dismiss();
							}
						});
					} else {
						launchDownload(context, url, filename);

					}
					dialog.dismiss();
				}
			});
			showOrderDialog(dialog);
		} catch (Exception e) {
			CrashLogger.logError("CommonDialog", (Object) e.getMessage());
		}
	}

	private static void showOrderDialog(SmsOrderDialog dialog) {

		try {
			// A dialog already showing is left alone, and any exception from show() is logged
			// rather than thrown.
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			CrashLogger.logError("orderPop", (Object) e.getMessage());
		}
	}
}
