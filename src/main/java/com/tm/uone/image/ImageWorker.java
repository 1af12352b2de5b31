/*
 * Fills ImageViews with bitmaps off the UI thread. loadImage shows a cached bitmap at once;
 * otherwise it sets an AsyncDrawable that holds the loading bitmap and a weak link to a new
 * BitmapWorkerTask as the view's background and runs the task. The task tries the disk cache, then
 * the subclass's processBitmap, and stores any result in the cache. It sets the bitmap only while
 * the view's background still points at that same task, so a view reused for other data gets no
 * stale image. Bitmaps go to the view background, and each one set raises loadedCount and notifies
 * the ProgressListener.
 */
package com.tm.uone.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.tm.uone.log.CrashLogger;

import java.lang.ref.WeakReference;

public abstract class ImageWorker {
    private ImageCache cache;
    private Bitmap loadingBitmap;
    /**
     * When true, tasks skip loading and discard their result.
     */
    private boolean exitTasksEarly = false;
    /**
     * Decoded into loadingBitmap on the first loadImage call if no loading bitmap has been set.
     */
    private int loadingResId = 0;
    protected Context context;
    /**
     * Counts only bitmaps set by finished tasks; cache hits in loadImage are not counted.
     */
    private int loadedCount = 0;

    protected ImageWorker(Context context) {
        this.context = context;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    public boolean hasNoLoadingBitmap() {
        return loadingBitmap == null;
    }

    public static interface ProgressListener {
        public void onProgress(int loaded);
    }

    private ProgressListener listener = null;

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void loadImage(Object data, ImageView imageView) {
        Bitmap bitmap = null;
        // The memory key is the string form of data, the same key the task uses for the disk read
        // and for put.
        if (cache != null)
            bitmap = cache.get(String.valueOf(data));
        // Decoded once and reused by later calls.
        if (loadingBitmap == null) {//if when the loading bitmap doesn't yet exists
            loadLoadingBitmap(loadingResId);
        }
        if (bitmap != null) {//load the cached bitmap
            setImageBitmap(imageView, bitmap);
        } else if (cancelPotentialWork(data, imageView)) {//no other task is loading this data
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            // The view holds the drawable, the drawable holds the task weakly and the task holds
            // the view weakly, so neither side keeps the other alive.
            final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), loadingBitmap, task);
            imageView.setBackgroundDrawable(asyncDrawable);
            task.execute(data);
        }
    }

    public void setLoadingResId(int loadingResId) {
        this.loadingResId = loadingResId;
    }

    public void setLoadingBitmap(Bitmap loadingBitmap) {
        this.loadingBitmap = loadingBitmap;
    }

    /**
     * Always records resId but decodes only when no loading bitmap exists, so a later call with
     * another id keeps the old bitmap.
     */
    public void loadLoadingBitmap(int resId) {
        loadingResId = resId;
        if (loadingBitmap == null)
            loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public void setCache(ImageCache cache) {
        this.cache = cache;
    }

    public ImageCache getCache() {
        return cache;
    }

    /**
     * Example: a view loading "a" gives false for "a"; for "b" the old task is cancelled and true
     * is returned; a view with no task gives true.
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView) {
        boolean result = true;
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            if (bitmapData != null && bitmapData.equals(data))
                result = false;
            else
                bitmapWorkerTask.cancel(true);
        }
        return result;
    }

    private class BitmapWorkerTask extends BaseAsyncTask {
        /**
         * Set when doInBackground starts; a queued task still has null here, so it never matches
         * and is cancelled instead.
         */
        private Object data;
        private final WeakReference<ImageView> imageViewReference;

        @Override
        protected void onPostExecute(Object bitmap) {
            onBitmapLoaded((Bitmap) bitmap);
        }

        @Override
        protected Object doInBackground(Object[] parameters) {
            return processInBackground(parameters);
        }

        public BitmapWorkerTask(ImageView imageView) {
            this.imageViewReference = new WeakReference<ImageView>(imageView);
        }

        protected Bitmap processInBackground(Object... params) {
            Bitmap bitmap = null;
            data = params[0];
            String imageKey = String.valueOf(data);
            // Stops early once the task is cancelled, the view has moved to another task or been
            // collected, or exitTasksEarly is set.
            if (cache != null && !isCancelled()
                    && getAttachedImageView() != null && !exitTasksEarly)//load from device first
                try {
                    bitmap = cache.getFromDisk(imageKey);
                } catch (OutOfMemoryError e){
                    CrashLogger.logError("OutOfMemoryError", (Object) "refershHeaderView doInBackground");
                    return bitmap;
                }
            if (bitmap == null && !isCancelled()
                    && getAttachedImageView() != null && !exitTasksEarly) {//if still not found, get from internet
                // Runs on the worker thread; the subclass decides the source and returns null on
                // failure.
                bitmap = processBitmap(params[0]);
            }
            if (bitmap != null
                    && cache != null) {//add into the cache if a bitmap is decoded,
                // Cached even if the view has since been reused, so a later request can hit
                // memory.
                cache.put(imageKey, bitmap);
            }
            return bitmap;
        }

        protected void onBitmapLoaded(Bitmap bitmap) {
            // Cancelled tasks and tasks finishing after exitTasksEarly is set show nothing and are
            // not counted.
            bitmap = isCancelled() || exitTasksEarly ? null : bitmap;
            ImageView imageView = getAttachedImageView();
            if (bitmap != null && imageView != null) {//set bitmap image
                setImageBitmap(imageView, bitmap);
                loadedCount++;
                if (listener != null) {
                    synchronized (listener) {
                        listener.onProgress(loadedCount);
                    }
                }
            }
        }

        /**
         * Returns the view only while its background AsyncDrawable still refers to this task; once
         * the view is collected, shows a final bitmap or moves to another task, it returns null.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();

            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

            if (this == bitmapWorkerTask) {
                return imageView;
            }

            return null;
        }
    }

    /**
     * Returns null for a null view, for a background that is not an AsyncDrawable, or when the
     * task has been collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getBackground();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getWorkerTask();
            }
        }
        return null;
    }

    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            taskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getWorkerTask() {
            return taskReference.get();
        }
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        bitmap.setDensity(DisplayMetrics.DENSITY_XXHIGH);//get a correct size of the drawable, instead being stretched based on the bitmap decoded
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        // Replacing the background drops the AsyncDrawable, so getBitmapWorkerTask returns null
        // for this view afterwards.
        imageView.setBackgroundDrawable(bitmapDrawable);
    }

    /**
     * Called on the worker thread only after the disk cache misses; a null return shows nothing on
     * the view.
     */
    protected abstract Bitmap processBitmap(Object data);
}
