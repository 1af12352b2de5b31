/*
 * Base for one download. It holds the task's LoadInfo record (URL, title, type, size, state), the
 * per-thread DownloadInfo rows read from the database for that URL, and the manager whose pool
 * runs its threads. Subclasses supply startTask, using helpers here that read response headers
 * (range support, cache lifetime, a real file extension for ".bin" names), check free storage and
 * classify files. stopTask, cancelTask and completeTask go through setState, which writes LoadInfo
 * and the database and tells the observer. startSpeedCalculator runs its own thread that samples
 * the completed bytes once a second into a speed string.
 */
package com.tm.uone.download;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tm.uone.BrowserApp;
import com.tm.uone.database.DownloadDatabase;
import com.tm.uone.util.BrowserUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public abstract class DownloadTask {
	
	public static final int TYPE_DOCUMENT = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_AUDIO = 2;
	public static final int TYPE_ARCHIVE = 3;
	public static final int TYPE_APK = 4;
	public static final int TYPE_VIDEO = 5;
	public static final int TYPE_OTHER = 6;
	public static final int TYPE_M3U8 = 7;
	public static final int TYPE_TS = 8;
	/**
	 * Kept apart from the file kinds. getVisibleTasks and isActionHidden test for it.
	 */
	public static final int TYPE_HIDDEN = 100;
	public abstract void startTask();
	/**
	 * This is separate from LoadInfo's state. It starts at 0 and changes only through
	 * setTaskState.
	 */
	private int taskState;
	/**
	 * The speed text, e.g. "0.5KB/S". It is empty when the speed thread starts with no bytes done.
	 */
	private String speed;
	private DownloadListener2 listener = null;
	private DownloadListener manager;
	private LoadInfo loadInfo = new LoadInfo();
	private boolean resumable = false;
	private boolean stopped = false;
	/**
	 * The per-thread progress rows for this URL, replaced by loadDownloadInfos.
	 */
	private List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
	/**
	 * Set only by checkAcceptRanges; it keeps its last value when a response has no Accept-Ranges
	 * header.
	 */
	private boolean acceptRanges = false;
	/**
	 * Set by the cache-control parsing and by isExpired.
	 */
	private boolean expired = false ;
	private long lastTime;
	private long startTime ;
	private int retryCount ;
	public DownloadTask(LoadInfo loadInfo , DownloadListener manager){
		// A restored task keeps the saved record as it is, state included.
		this.loadInfo = loadInfo;
		taskState = 0;
		this.manager = manager ;
		loadDownloadInfos() ;
	}
	
	public DownloadTask(String url , DownloadListener manager){
		loadInfo.setUrl(url);
		// New tasks start in state DOWNLOAD. Any later change goes through setState, which writes to
		// the database only when the state actually differs.
		loadInfo.setState(DownloadState.DOWNLOAD);
		taskState = 0;
		this.manager = manager ;
		loadDownloadInfos() ;
	}
	
	public DownloadTask(String url) {
		loadInfo.setUrl(url);
		// -1 marks an unknown size, which DownloadListener.isValidSize treats as invalid. No
		// manager is set until setManager.
		loadInfo.setFileSize(-1);
		loadInfo.setState(DownloadState.DOWNLOAD);
		taskState = 0;
		loadDownloadInfos() ;
	}

	public DownloadTask(String url, long fileSize) {
		loadInfo.setUrl(url);
		// The size is cast to int for LoadInfo.
		loadInfo.setFileSize((int) fileSize);
		loadInfo.setState(DownloadState.DOWNLOAD);
		taskState = 0;
		loadDownloadInfos();
	}

	public void setManager(DownloadListener manager){
		this.manager = manager ;
	}
	
	private void loadDownloadInfos() {
		// The lookup is keyed by the record's URL, so each constructor calls this only after the
		// URL is in place.
		infos = DownloadDatabase.getInstance(BrowserApp.getAppContext()).getDownloadInfos(loadInfo.getUrl());
	}
	public int getTaskState() {
		return taskState;
	}
	public void setTaskState(int taskState) {
		this.taskState = taskState;
	}
	
	
	public boolean isStopped() {
		return stopped;
	}
	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}
	public boolean isResumable() {
		return resumable;
	}
	public void setResumable(boolean resumable) {
		this.resumable = resumable;
	}
	

	public DownloadListener2 getListener() {
		return listener;
	}
	public void setListener(DownloadListener2 listener) {
		this.listener = listener;
	}
	
	public void startSpeedCalculator(){
		Thread thread = new Thread(){
			long lastTime ;
			int lastBytes = 0 ;
			boolean hasDownloaded  = false ;
			@Override
			public void run() {
				// A task with no bytes yet shows nothing; one with progress starts at "0.0K/S".
				if(loadInfo.getComplete()==0){
					speed = "" ;
				}else{
					speed = "0.0K/S" ;
				}
				lastTime = System.currentTimeMillis();
				// The baseline for the first one-second sample.
				lastBytes = loadInfo.getComplete();
				do {
					try {
						Thread.sleep(1000);
						// Before the first sample the thread keeps polling while the task is still
						// starting (state 1 or 7); any other state (finished, paused, failed) ends it.
						if(loadInfo.getComplete()>=loadInfo.getFileSize() || loadInfo.getState() != 2){
							if(hasDownloaded || (loadInfo.getState() != 1 && loadInfo.getState() != 7))
								break;
							else
								continue;
						}
						hasDownloaded = true ;
						long newTime = System.currentTimeMillis() ;
						// This gives bytes per millisecond. Example: 512 bytes in 1000 ms is
						// 0.512, and 0.512/1024*1000 shows "0.5KB/S".
						float speedF = (float)(loadInfo.getComplete()-lastBytes)/(float)(newTime-lastTime);
						DecimalFormat df = new DecimalFormat("#.##");
						// The switch to MB/S comes at 1024 bytes per ms, about 1000 KB/S. Example:
						// 2048 bytes/ms gives 2048/1048576*1000, shown as "1.95MB/S".
						if(speedF<1024){
							speed = df.format(speedF/1024*1000) + "KB/S";
						}else{
							speed = df.format(speedF/(1024*1024)*1000) + "MB/S";
						}
						lastBytes = loadInfo.getComplete() ;
						lastTime = System.currentTimeMillis() ;
					} catch (InterruptedException e) {
						// An interrupt is only printed and the loop goes on, so only the state
						// check ends the thread.
						e.printStackTrace();
					}
				} while (true);
			};
			
		};
		thread.start();
	}
	
	public void stopTask(){
		// stopTask and cancelTask both set 3. Calling one after the other writes once, because
		// setState ignores an unchanged state.
		setState(3);
	}

	public void cancelTask() {
		setState(3) ;
	}
	
	public void completeTask(){
		setState(9) ;
	}
	public void setSpeed(String speed){
		this.speed = speed ;
	}
	public String getSpeed(){
		return speed;
	}
	
	public int getDownloadedBytes(){
		int completeBytes = 0 ;
		// Sums the done bytes of every thread row into an int.
		for(int i=0;i<infos.size();i++){
			completeBytes += infos.get(i).getCompleteSize();
		}
		return completeBytes ;
	}

	/**
	 * The first matching branch wins, so an ".apk" or ".m3u8" name beats any MIME type, and ".ts" is
	 * checked before the video MIME test. With an empty MIME type, only image, archive and m3u8 extensions
	 * are recognised. A null fileName throws.
	 */
	public static int detectType(String mimeType , String fileName){
		int type = DownloadTask.TYPE_OTHER;
		fileName = fileName.toLowerCase() ;
		if(TextUtils.isEmpty(mimeType)){
			if(fileName.endsWith(".png")||fileName.endsWith(".gif")||fileName.endsWith(".jpeg")||fileName.endsWith(".jpg")){
				type = DownloadTask.TYPE_IMAGE ;
			}else if(fileName.endsWith(".zip")||fileName.endsWith(".rar")){
				type = DownloadTask.TYPE_ARCHIVE ;
			}else if(fileName.endsWith(".m3u8")){
				type = DownloadTask.TYPE_M3U8 ;
			}
			return type ;
		}	
		if (mimeType.equalsIgnoreCase("application/vnd.android.package-archive")
				|| fileName.endsWith(".apk")) {
			type = DownloadTask.TYPE_APK;
		} else if (fileName.endsWith(".m3u8")) {
			type = DownloadTask.TYPE_M3U8;
		} else if (mimeType.equalsIgnoreCase("text/html")
				|| mimeType.equalsIgnoreCase("application/xhtml+xml")
				|| mimeType.equalsIgnoreCase("text/plain")
				|| mimeType.equalsIgnoreCase("application/rtf")
				|| mimeType.equalsIgnoreCase("application/pdf")
				|| mimeType.equalsIgnoreCase("application/msword")
				|| fileName.toLowerCase().endsWith(".doc")
				|| fileName.endsWith(".docx") || fileName.endsWith(".xls")
				|| fileName.endsWith(".xlsx") || fileName.endsWith(".ppt")
				|| fileName.endsWith(".pptx") || fileName.endsWith(".mobi")
				|| fileName.endsWith(".epub")) {
			type = DownloadTask.TYPE_DOCUMENT;
		} else if (mimeType.equalsIgnoreCase("application/x-gzip")
				|| mimeType.equalsIgnoreCase("application/x-tar")
				|| fileName.endsWith(".zip") || fileName.endsWith(".rar")) {
			type = DownloadTask.TYPE_ARCHIVE;
		} else if (mimeType.startsWith("audio") || fileName.endsWith(".mp3")) {
			type = DownloadTask.TYPE_AUDIO;
		} else if(fileName.endsWith(".ts")){
			type = DownloadTask.TYPE_TS;
		}else if(mimeType.startsWith("video") || fileName.endsWith(".mp4") || fileName.endsWith(".flv")
				 || fileName.endsWith(".3gp") ){
			type = DownloadTask.TYPE_VIDEO ;
		}else if (mimeType.startsWith("image") || fileName.endsWith(".png") || fileName.endsWith(".gif")
				||fileName.endsWith(".jpeg") || fileName.endsWith(".jpg")) {
			type = DownloadTask.TYPE_IMAGE;
		}
		return type;
	}
	
	public void checkAcceptRanges(HttpResponse response){
		if(response.containsHeader("Accept-Ranges")){
			Header[] headers = response.getHeaders("Accept-Ranges");
			if (headers != null && headers.length > 0) {
				// Only the first header's value counts. "bytes" in any case sets true; any other
				// value, e.g. "none", sets false.
				if(headers[0].getValue().equalsIgnoreCase("bytes")){
					acceptRanges = true ;
				}else{
					acceptRanges = false ;
				}
			}else{
				acceptRanges = false ;
			}
		}
	}
	
	public boolean isExpired(){
		Long overtime = DownloadDatabase.getInstance(BrowserApp.getAppContext()).getOverTime(loadInfo.getUrl());
		// The stored expiry is in epoch seconds, and 0 means none is recorded. Example: a stored
		// 1000 with now at 1200 marks the task expired. A true value is never reset here.
		if(overtime!=0&&overtime<System.currentTimeMillis()/1000){
			expired = true ;
		}
		return expired ;
	}
	
	public void checkCacheControl(HttpResponse response){
		Header[] cacheControlHeaders = null ;
		// Three spellings of the header name are tried in turn. Only the first header's whole
		// value is parsed.
		if(response.containsHeader("Cache-Control")){
			cacheControlHeaders = response.getHeaders("Cache-Control") ;
		}else if(response.containsHeader("Cache-control")){
			cacheControlHeaders = response.getHeaders("Cache-control") ;
		}else if(response.containsHeader("Cache-controli")){
			cacheControlHeaders = response.getHeaders("Cache-controli") ;
		}
		
		if (cacheControlHeaders != null && cacheControlHeaders.length > 0) {
			String cacheControl = cacheControlHeaders[0].getValue();
			parseCacheControl(cacheControl) ;
		}else{
			// With no cache header the download counts as fresh.
			expired = false ;
		}
	}
	
	public void updateFileNameFromContentType(HttpResponse response){
		String title = loadInfo.getTitle();
		// Only titles ending in ".bin" are renamed. Example: "file.bin" with Content-Type
		// "application/pdf" gets extension "pdf", becomes "file.pdf", is typed TYPE_DOCUMENT, and
		// the new title is saved to the database.
		if (!TextUtils.isEmpty(title)&& title.endsWith(".bin")) {
			Header[] contentTypeHeaders = null;
			if (response.containsHeader("Content-Type")) {
				contentTypeHeaders = response.getHeaders("Content-Type");
			}
			if (contentTypeHeaders != null && contentTypeHeaders.length > 0) {
				String contentType = contentTypeHeaders[0].getValue();
				String fileExtension = MimeTypeMap.getSingleton()
						.getExtensionFromMimeType(contentType);
				if (fileExtension != null && !"bin".equalsIgnoreCase(fileExtension)) {
					String updateTitle = title.replace("bin", fileExtension) ;
					loadInfo.setTitle(updateTitle) ;
					loadInfo.setType(detectType(contentType, updateTitle)) ;
					DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateTitle(loadInfo.getUrl(), updateTitle);
				}
			}
		}
	}
	
	private void parseCacheControl(String cacheControl){
		// These three values must match the whole header, so "no-cache, max-age=60" falls through
		// to the max-age branch.
		if(cacheControl.equalsIgnoreCase("private")||
				cacheControl.equalsIgnoreCase("no-cache")||
				cacheControl.equalsIgnoreCase("must-revalidate")){
			expired = true ;
		}else if(cacheControl.toLowerCase().contains("max-age")){
			// values[1] is everything after the first "=". Example: "max-age=3600" at now=1000
			// stores an expiry of 4600 and leaves the task fresh. "max-age=0" marks it expired.
			// "max-age=60, public" fails to parse and counts as fresh.
			String[] values = cacheControl.split("=");
			try{
				if(Long.valueOf(values[1])>0){
					expired = false ;
					long now = System.currentTimeMillis()/1000;
					long expiredTime = now + Long.valueOf(values[1]);
					DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateOverTime(expiredTime, loadInfo.getUrl());
				}else{
					expired = true;
				}
			}catch(Exception e){
				expired = false ;
			}
		}else{
			expired = false ;
		}
	}

	public boolean hasEnoughSpace(long size){
		boolean isEnough ;
		File sdcardDir = Environment.getExternalStorageDirectory() ;
		StatFs sf = new StatFs(sdcardDir.getPath());
		long blockSize = 0 ;
		long availableBlock = 0 ;
		// API 18 and above use the long getters; older versions fall back to the int ones.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			blockSize = sf.getBlockSizeLong();
			availableBlock = sf.getAvailableBlocksLong() ;
		}else{
			blockSize = sf.getBlockSize();
			availableBlock = sf.getAvailableBlocks() ;
		}
        long available = blockSize*availableBlock ;
        // The check is strict. Example: 1000 free blocks of 4096 bytes give 4,096,000, which is
        // not enough for a size of exactly 4,096,000.
        isEnough = available>size ;
        return isEnough ;
	}
	
	public DownloadListener getManager() {
		return manager;
	}
	public LoadInfo getLoadInfo() {
		return loadInfo;
	}

	public void setLoadInfo(LoadInfo loadInfo) {
		this.loadInfo = loadInfo;
	}
	public void setState(int state){
		// An unchanged state writes nothing. Any change updates the record and the database row,
		// and calls the observer's onCompleted whatever the new state is.
		if(loadInfo.getState()!=state){
			loadInfo.setState(state);
			DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateState(loadInfo.getUrl(), state);
			if(listener!=null){
				listener.onCompleted(loadInfo.getUrl());
			}
		}
	}
	
	/**
	 * The manager runs the task's threads on its pool.
	 */
	public DownloadListener getExecutor() {
		return manager;
	}

	public void notifyStart() {
		if (listener != null) {
			listener.onResumed(loadInfo.getUrl());
		}
	}

	public void notifyFailure() {
		if (listener != null) {
			listener.onFailed(loadInfo.getUrl());
		}
	}

	/**
	 * Hidden tasks (the app center's installs) are driven from their own list, not from a row's
	 * action button.
	 */
	public boolean isActionHidden() {
		return loadInfo.getType() == TYPE_HIDDEN;
	}

	/**
	 * Worker threads have no looper to show a toast on, so the out-of-storage notice goes to the
	 * main thread.
	 */
	public static void showNoSpaceToast() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BrowserUtils.showToast(BrowserApp.getAppContext(), "存储空间不足，无法下载T_T");
			}
		});
	}

	public boolean isAcceptRanges() {
		return acceptRanges;
	}

	public List<DownloadInfo> getInfos() {
		// Returns the task's own list, so changes made by callers show up in getDownloadedBytes.
		return infos;
	}

}
