/*
 * Keeps bitmaps in one shared DiskLruCache. initCache, called from CloudApplication.onCreate,
 * opens it as "img" with an 80 MiB cap, so it must run before any other method. putBitmap stores
 * each bitmap as PNG under its key, getBitmap decodes it back, and clear empties the cache and
 * reopens it in the same place. If opening fails the field stays null, and the later calls fail
 * inside their catch blocks and only log.
 */
package com.zenlevex.cloud.sign.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.jakewharton.disklrucache.DiskLruCache;
import com.zenlevex.cloud.sign.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCache {

    private static DiskLruCache cache;
    public static final String TAG = ImageCache.class.getSimpleName();


    public static DiskLruCache openCache(File cacheDirectory, String uniqueName, long maxSize) {
        DiskLruCache diskLruCache = null;
        try {
            File directory = new File(cacheDirectory + File.separator + uniqueName);
            // DiskLruCache throws away existing entries when the app version passed in changes. A
            // value count of 1 means each entry holds a single stream, at index 0.
            int appVersion = 1;
            int valueCount = 1;
            diskLruCache = DiskLruCache.open(directory, appVersion, valueCount, maxSize);
        } catch (IOException e) {
            Log.e(TAG, "初始化缓存目录失败：" + uniqueName);
            e.printStackTrace();
        }
        return diskLruCache;
    }

    public static Bitmap getBitmap(String key) {
        Bitmap bitmap = null;
        try {
            DiskLruCache.Snapshot snapshot = cache.get(key);
            // A null snapshot means the key is not cached, and the method returns null.
            if (snapshot != null) {
                InputStream is = snapshot.getInputStream(0);
                bitmap = BitmapFactory.decodeStream(is);
                snapshot.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Deletes every cached image (on logout) and opens the emptied cache again in the same place.
     */
    public static void clear() {
        try {
            // The directory and size are read before delete, which closes the cache, so the cache
            // can be reopened with the same settings.
            File directory = cache.getDirectory();
            long maxSize = cache.getMaxSize();
            cache.delete();
            cache = openCache(directory.getParentFile(), directory.getName(), maxSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initCache(Context context) {
        File cacheDir;
        File externalCache = context.getExternalCacheDir();
        File internalCache = context.getCacheDir();
        // getExternalCacheDir returns null when external storage is not available. The internal
        // cache is used instead, and the user is told with a toast.
        if (externalCache != null) {
            cacheDir = externalCache;
        } else {
            cacheDir = internalCache;
            Toast.makeText(context, R.string.disk_cache_helper_toast_unable_use_sdcard_, Toast.LENGTH_SHORT).show();
        }
        // 80 * 1024 * 1024 = 83,886,080 bytes. Past that size, DiskLruCache evicts the entries
        // used least recently.
        cache = openCache(cacheDir, "img", 80 * 1024 * 1024);

    }

    public static void putBitmap(String key, Bitmap bitmap) {
        DiskLruCache.Editor editor = null;
        try {
            editor = cache.edit(key);
            OutputStream os = editor.newOutputStream(0);
            // PNG is lossless, so Android ignores the quality of 100. The entry is committed only
            // when compress reports success; otherwise the edit is aborted.
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
            if (written) {
                editor.commit();
            } else {
                editor.abort();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An edit left open would refuse every later edit of this key.
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
        }
    }
}
