/*
 * Loads bitmaps by URL on background tasks, trying the optional shared ImageCache in memory, then
 * on disk, then downloading, and storing any decoded result back into the cache. displayImage
 * binds a result straight to an ImageView. loadImage only preloads: it keeps at most one
 * registered task per URL in the tasks table and reports progress or failure to a LoadListener.
 * loadedCount is shared between cache hits and finished tasks, and the paused flag makes tasks
 * skip loading and drop their result.
 */
package com.tm.uone.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.sdk.instrumentation.HttpInstrumentation;
import com.tm.uone.log.CrashLogger;

import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("ALL")
@Instrumented
public class ImageLoader {
	private static final String TAG = ImageLoader.class.getName();
	protected Context context;
	private ImageCache cache;
	/**
	 * Maps each URL to the latest task started by loadImage; a task removes its own entry when it
	 * finishes, unless it has already been replaced.
	 */
	private Hashtable<String, LoadTask> tasks;
	/**
	 * Counts cache hits found by loadImage plus tasks that finish with a bitmap; nothing shown
	 * resets it after construction.
	 */
	private int loadedCount = 0;;
	/**
	 * When true, tasks skip both the disk read and the download and report no bitmap.
	 */
	private boolean paused = false;

	public ImageLoader(Context context, boolean useCache) {
		this.context = context;
		loadedCount = 0;
		tasks = new Hashtable<String, LoadTask>();
		if (useCache)
			setCache(ImageCache.getInstance());
	}

	/**
	 * The images go to the shared cache, whose files are kept in the app's cache folder
	 * AppConfig2.IMAGE_DIR, whatever folders are given.
	 */
	public ImageLoader(Context context, String rootDir, String imageDir, boolean useCache) {
		this(context, useCache);
	}

	/**
	 * 0 means no placeholder is set while a load is running.
	 */
	private int defaultImage = 0;

	public void setDefaultImage(int resId) {
		defaultImage = resId;
	}

	/**
	 * Shows the cached image at once; otherwise the default image until the loaded one arrives.
	 */
	public void displayImage(String url, final ImageView view) {
		// A memory hit is shown synchronously and no task is started.
		Bitmap bmp = cache == null ? null : cache.get(url);
		if (bmp != null) {
			view.setImageBitmap(bmp);
			return;
		}
		if (defaultImage != 0) {
			view.setImageResource(defaultImage);
		}
		// This task is not put in the tasks table, so repeated calls for one URL each start their
		// own load and shouldLoad never sees them.
		new LoadTask() {
			@Override
			protected void onPostExecute(Object bitmap) {
				// The superclass call still counts the result and notifies the listener, just as
				// loadImage tasks do.
				super.onPostExecute(bitmap);
				if (bitmap != null) {
					view.setImageBitmap((Bitmap) bitmap);
				}
			}
		}.execute(url);
	}

	public interface LoadListener {
		/**
		 * Receives the running total, not the number loaded by one call.
		 */
		void onLoadProgress(int loadedCount);


		void onLoadFailed();
	}

	private LoadListener listener = null;

	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

	public void setCache(ImageCache cache) {
		this.cache = cache;
	}

	public void loadImage(String url) {
		Bitmap bmp = null;
		if (cache != null)
			bmp = cache.get(url);
		// A cache hit counts as loaded at once, with no task.
		if (bmp != null) {//already in the cache
			loadedCount++;
			if (listener != null) {
				synchronized (listener) {
					listener.onLoadProgress(loadedCount);
				}
			}
		} else {//not in cache yet
			if (shouldLoad(url)) {
				LoadTask task = new LoadTask();
				// The task is registered before it runs, so a second call for the same URL finds
				// it in shouldLoad.
				tasks.put(url, task);
				task.execute(url);
			}
		}
	}

	//a task should not be redundant
	public boolean shouldLoad(String key) {
		// task.key is set only once doInBackground starts, so a task still queued has a null key:
		// it is cancelled and replaced, and true is returned; a started task for the same URL
		// gives false.
		LoadTask task = tasks.get(key);
		if (task != null && task.key != null && task.key
				.equals(key))//already has a task executing, so don't add a redundant one
			return false;
		else {
			if (task != null) {
				task.cancel(true);//cancel the old task
			}
			return true;
		}
	}

	private class LoadTask extends BaseAsyncTask {
		/**
		 * Set from the first parameter on the background thread; until then it is null.
		 */
		private Object key;

		@Override
		protected void onPostExecute(Object bitmap) {
			onBitmapLoaded((Bitmap) bitmap);
		}

		@Override
		protected Object doInBackground(Object[] parameter) {
			return loadBitmap(parameter);
		}

		protected Bitmap loadBitmap(Object... params) {
			Bitmap bitmap = null;
			key = params[0];
			String imageKey = String.valueOf(key);
			// Each stage re-checks isCancelled and paused, so a task cancelled while reading the
			// disk never starts the download.
			if (cache != null && !isCancelled()
					&& !paused)//load from device first
				bitmap = cache.getFromDisk(imageKey);
			if (bitmap == null && !isCancelled()
					&& !paused) {//if still not found, get from internet
				bitmap = downloadBitmap(imageKey);
			}
			if (bitmap != null
					&& cache != null) {//add into the cache if a bitmap is decoded,
				// The bitmap is cached even if the task was cancelled during the download; it is
				// just not reported.
				cache.put(imageKey, bitmap);
			}
			return bitmap;
		}

		protected void onBitmapLoaded(Bitmap bitmap) {
			// Only removes the entry while it still points at this task, so a replacement created
			// by shouldLoad stays registered.
			if (key != null && tasks.get(key) == this) {
				tasks.remove(key);
			}
			// A paused task returns null from loadBitmap, so it is reported here as a failure
			// unless it was also cancelled.
			if (!isCancelled() && bitmap == null && listener != null) {
				synchronized (listener) {
					listener.onLoadFailed();
				}
			}
			// Cancelled or paused results are dropped before counting, so they never raise
			// loadedCount.
			bitmap = isCancelled() || paused ? null : bitmap;
			if (bitmap != null) {//count the loaded bitmap
				loadedCount++;
				if (listener != null) {
					synchronized (listener) {
						listener.onLoadProgress(loadedCount);
					}
				}
			}
		}
	}

	private Bitmap downloadBitmap(String url) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet getRequest = new HttpGet(BitmapUtils.encodeUrlSpaces(url));
			getRequest.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, true);
			HttpResponse response;
			if (!(client instanceof HttpClient)) {
				response = client.execute(getRequest);
			} else {
				response = HttpInstrumentation.execute((HttpClient) client, getRequest);
			}
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {//OK
				byte[] bytes = EntityUtils.toByteArray(response.getEntity());
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the dimensions into options and returns no pixels.
				options.inJustDecodeBounds = true;
				Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
				// A sample size of 1 keeps full resolution, so the second pass decodes the whole
				// image.
				options.inSampleSize = 1;
				options.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
				return bmp;

			} else {
				CrashLogger.logError("tag", "httpClient response code = ", statusCode);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Looks in memory, then on disk, never on the network; whatever is found is stored again
	 * through cache.put before it is returned.
	 */
	public Bitmap getCachedBitmap(String url) {
		Bitmap bmp = null;
		if (cache != null)
			bmp = cache.get(url);
		if (cache != null && bmp == null) {
			bmp = cache.getFromDisk(url);
		}
		if (bmp != null && cache != null) {
			cache.put(url, bmp);
		}
		return bmp;
	}

	public void evict(String url) {
		if (cache != null) {
			cache.remove(url);
		}
	}
}
