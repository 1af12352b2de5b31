/*
 * Extends the resource-decoding resizer so that processBitmap treats each data item as a URL,
 * fetches it with a new Apache HttpClient and decodes the body into a bitmap. It returns null on a
 * non-200 status or on any exception. A separate static path, downloadToDiskCache, streams a URL
 * into a file in the "thumbs" disk cache and returns that file, skipping the network when the
 * cache already holds the key. When built with useCache, the shared ImageCache instance is
 * attached, so the inherited worker checks memory and disk before it ever calls processBitmap.
 */
package com.tm.uone.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.sdk.instrumentation.HttpInstrumentation;
import com.tm.uone.log.CrashLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@Instrumented
public class ImageFetcher extends ImageResizer {

    private static final String TAG2 = "ImageFetcher";
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes, passed as the size limit each time downloadToDiskCache
     * opens the disk cache.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
    public static final String CACHE_DIR_NAME = "thumbs";
    /**
     * Shared by the input and output streams in downloadToDiskCache, so the byte-by-byte loop
     * there mostly reads and writes memory buffers.
     */
    public static final int BUFFER_SIZE = 8192;
    private int imageWidth;
    private int imageHeight;

    /**
     * Initialize providing a target image width and height.
     */
    public ImageFetcher(Context context, int imageWidth, int imageHeight, boolean useCache) {
        // The superclass stores these through setSize as reqWidth and reqHeight.
        super(context, imageWidth, imageHeight);
        initialize(context);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        // Without a cache, every loadImage call runs processBitmap and nothing is stored for
        // reuse.
        if (useCache)
            setCache(ImageCache.getInstance());

    }

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
        initialize(context);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

    }

    /**
     * Initialize providing a single target image size (used for both width and height).
     */
    public ImageFetcher(Context context, int imageSize) {
        // This constructor attaches no cache, and imageWidth and imageHeight stay 0.
        super(context, imageSize);
        initialize(context);
    }

    private void initialize(Context context) {
    }

    /**
     * Only logs when there is no active network or it is not connecting; it neither throws nor
     * blocks a download.
     */
    private void checkConnection(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting())
            Log.e(TAG2, "checkConnection - no connection found");
    }


    private Bitmap getBitmapForUrl(String url) {
        return downloadBitmap(context, url);
    }

    /**
     * Builds a new client on every call and shuts its connection manager down in finally, so no
     * connections are pooled between downloads.
     */
    public Bitmap downloadBitmap(Context context, String url) {
        HttpClient client = new DefaultHttpClient();
        try {

            Log.d(TAG2, "downloadBitmap - " + url);
            // HttpGet parses the string as a URI, which would reject raw spaces, so they are
            // encoded first.
            HttpGet getRequest = new HttpGet(BitmapUtils.encodeUrlSpaces(url));
            getRequest.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, true);

            HttpResponse response;
            // client is declared as HttpClient, so the instanceof test holds for it and the
            // request goes through HttpInstrumentation.execute.
            if (!(client instanceof HttpClient)) {
                response = client.execute(getRequest);
            } else {
                response = HttpInstrumentation.execute((HttpClient) client, getRequest);
            }
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                // The whole body is read into memory first; decodeByteArray returns null if the
                // bytes are not an image, so null can also mean undecodable content.
                byte[] bytes = EntityUtils.toByteArray(response.getEntity());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;///decode bitmap from http response directly to a RGB_565 bitmap, instead ARGB_8888 will be used by default
                // Decodes at full resolution: the requested width and height play no part here.
                options.inJustDecodeBounds = false;

                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                return bmp;

            } else {
                // A non-200 status is only logged, and the method then falls through to return
                // null.
                CrashLogger.logError("tag", "httpClient response code = ", statusCode);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // Runs after the successful return as well as after a failure, so the per-call client
            // is always released.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // String.valueOf turns the worker's data into the URL; a null data item becomes the string
        // "null".
        return getBitmapForUrl(String.valueOf(data));
    }

    /**
     * Returns the cached file for url, downloading it first when the cache lacks the key, or
     * returns null if the download fails; the disk cache is opened again on every call.
     */
    public static File downloadToDiskCache(Context context, String url) {
        final DiskCache mHttpDiskCache;
        File diskFile;
        // Download a bitmap, write it to a file
        File httpCacheDir = DiskCache.getDirectory(context, CACHE_DIR_NAME);
        mHttpDiskCache = DiskCache.open(context, httpCacheDir, DISK_CACHE_SIZE);
        // The path is worked out before the check, so a cache hit and a fresh download return the
        // same file location.
        diskFile = new File(mHttpDiskCache.getFilePath(url));
        // On a hit, no connection is made and the existing file is returned as is.
        if (mHttpDiskCache.containsKey(url)) {
            Log.d(TAG2, "downloadBitmap - found in http cache - " + url);
        } else {
            Log.d(TAG2, "downloadBitmap - downloading - " + url);

            URL downloadUrl = null;
            HttpURLConnection urlConnection = null;
            BufferedInputStream in = null;
            BufferedOutputStream out = null;

            try {
                downloadUrl = new URL(url);
                // downloadUrl is always a URL here, so the connection is opened through
                // HttpInstrumentation.openConnection.
                urlConnection = (HttpURLConnection) (!(downloadUrl instanceof URL) ? downloadUrl.openConnection() : HttpInstrumentation.openConnection((URL) downloadUrl));
                in = new BufferedInputStream(urlConnection.getInputStream(), BUFFER_SIZE);
                out = new BufferedOutputStream(new FileOutputStream(diskFile), BUFFER_SIZE);
                int byteReaded;
                while ((byteReaded = in.read()) != -1) {
                    out.write(byteReaded);
                }
            } catch (final IOException e) {
                Log.e(TAG2, "Error in downloadBitmap - " + e);
                // Removes the partly written file so no truncated image stays at the cache path;
                // returning null from inside try still runs the finally block.
                diskFile.delete();
                return null;
            } finally {
                // Cleanup runs on success and failure alike; closing out last flushes its buffered
                // bytes, so the file is complete only after this block.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e) {
                        Log.e(TAG2, "Error in downloadBitmap - " + e);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (final IOException e) {
                        Log.e(TAG2, "Error in downloadBitmap - " + e);
                    }
                }
            }
        }
        // The same File is returned whether it was just downloaded or already cached.
        return diskFile;
    }
}
