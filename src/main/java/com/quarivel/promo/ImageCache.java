/*
 * Keeps downloaded promotion icons as PNG files under one fixed external-storage directory, keyed
 * by the bare file name that IconLoader derives from the icon URL. IconLoader tries loadBitmap
 * first and calls saveBitmap only after a network download.
 */
package com.quarivel.promo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Filesystem-based image cache. Saves bitmaps as PNG files in a fixed directory on external storage.
 */
public final class ImageCache {

    /**
     * Returns null when no file of that name exists; the directory is created even on a lookup, so
     * a later save finds it in place.
     */
    public static final Bitmap loadBitmap(String filePath) {
        filePath = "/sdcard/.promocache/img/" + filePath;
        File cacheFile = new File(filePath);
        ensureParentDir(cacheFile);
        if (cacheFile.exists()) {
            return BitmapFactory.decodeFile(filePath);
        }
        return null;
    }

    private static void ensureParentDir(File cacheFile) {
        File parentFile = cacheFile.getAbsoluteFile().getParentFile();
        // The result of mkdirs is ignored; if it fails, the later file creation throws an
        // IOException, which saveBitmap only logs.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
    }

    /**
     * Saves the given bitmap to the given cache file.
     * 
     * @param filePath The cache file name.
     * @param bitmap The bitmap to save.
     */
    public static final void saveBitmap(String filePath, Bitmap bitmap) {
        // A null bitmap, which downloadBitmap returns on any error, is skipped, so no empty file
        // is cached.
        if (bitmap != null) {
            filePath = "/sdcard/.promocache/img/" + filePath;
            File cacheFile = new File(filePath);
            ensureParentDir(cacheFile);
            FileOutputStream os = null;

            try {
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
                cacheFile.createNewFile();
                os = new FileOutputStream(cacheFile);
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
