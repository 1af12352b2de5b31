package com.tm.uone.image;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files kept in one folder under a name made from their key (its MD5). Opening the cache drops the
 * oldest files while the folder holds more than its limit.
 */
public class DiskCache {
    private final File directory;

    private DiskCache(File directory) {
        this.directory = directory;
    }

    public static File getDirectory(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    public static DiskCache open(Context context, File directory, int maxBytes) {
        directory.mkdirs();
        File[] files = directory.listFiles();
        if (files != null) {
            long total = 0;
            for (File file : files) {
                total += file.length();
            }
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (int i = 0; i < files.length && total > maxBytes; i++) {
                total -= files[i].length();
                files[i].delete();
            }
        }
        return new DiskCache(directory);
    }

    public String getFilePath(String key) {
        return new File(directory, hash(key)).getAbsolutePath();
    }

    public boolean containsKey(String key) {
        return new File(getFilePath(key)).exists();
    }

    private static String hash(String key) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
