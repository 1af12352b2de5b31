package com.tm.uone.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.tm.uone.BrowserApp;
import com.tm.uone.config.AppConfig2;

import java.io.FileOutputStream;

/**
 * The images the app has loaded: in memory (an eighth of the heap) and as PNG files in the app's
 * cache folder AppConfig2.IMAGE_DIR.
 */
public class ImageCache {
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10;
    private static ImageCache instance;

    private final LruCache<String, Bitmap> memory;
    private final DiskCache disk;

    private ImageCache() {
        memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        disk = DiskCache.open(BrowserApp.getAppContext(),
                DiskCache.getDirectory(BrowserApp.getAppContext(), AppConfig2.IMAGE_DIR), DISK_CACHE_SIZE);
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public Bitmap get(String key) {
        return memory.get(key);
    }

    public Bitmap getFromDisk(String key) {
        return disk.containsKey(key) ? BitmapFactory.decodeFile(disk.getFilePath(key)) : null;
    }

    public void put(String key, Bitmap bitmap) {
        memory.put(key, bitmap);
        if (!disk.containsKey(key)) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(disk.getFilePath(key));
                boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                out = null;
                if (!written) {
                    new java.io.File(disk.getFilePath(key)).delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                new java.io.File(disk.getFilePath(key)).delete();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    public void remove(String key) {
        memory.remove(key);
        new java.io.File(disk.getFilePath(key)).delete();
    }
}
