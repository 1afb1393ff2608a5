/*
 * Loads page images cache-first: loadPage returns the ImageCache bitmap for the key
 * "projectId-index", possibly null, and in every case starts fetchPage, whose SignApi.listPage
 * reply reaches the PageLoadCallback. A successful reply refreshes both AppCache and ImageCache
 * under that same key. The static pendingKeys list, shared by all calls, blocks a second request
 * for a key while one is outstanding.
 */
package com.zenlevex.cloud.sign.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.util.GzipUtils;
import com.zenlevex.cloud.sign.util.ImageCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageImageLoader {

    /**
     * Keys with a request in flight; an entry is removed in onError and at the end of onSuccess2.
     */
    private static List<String> pendingKeys = new ArrayList<>();

    public interface PageLoadCallback {
        void onPageLoaded(Bitmap bitmap, int pos, JSONArray fieldList, int docId);
    }

    public static Bitmap loadPage(final int projectId, final int index, final int page, int status, final int pos, final PageLoadCallback callback) {
        final String key = projectId + "-" + index;
        Bitmap bitmapCache = ImageCache.getBitmap(key);
        if (bitmapCache == null) {
            fetchPage(projectId, index, page, 0, pos, callback);
        } else {
            JSONObject jsonCache = AppCache.getJsonObject(key);
            // updatetime is 0 when either the bitmap or its JSON is missing from the caches;
            // otherwise the cached page's value goes with the request.
            fetchPage(projectId, index, page, jsonCache != null ? jsonCache.optInt("updatetime") : 0, pos, callback);
        }
        return bitmapCache;
    }

    private static void fetchPage(final int projectId, final int index, final int page, final int updatetime, final int pos, final PageLoadCallback callback) {
        final String key = projectId + "-" + index;
        // If the key is already pending, the call returns without a request and this callback is
        // never invoked.
        if(!pendingKeys.contains(key)) {
            pendingKeys.add(key);
        } else {
            return;
        }

        SignApi.listPage(projectId, index, page, updatetime, new SignApi.ResultCallback() {

            @Override
            public void onError(int statusCode, int errorCode, String error) {
                pendingKeys.remove(key);
                callback.onPageLoaded(null, pos, null, 0);
            }

            @Override
            public void onSuccess2(int statusCode, JSONObject jsonObject) {
                String base64string = jsonObject.optString("pageimg");
                JSONObject signset = jsonObject.optJSONObject("signset");
                JSONArray signsetArray;
                try {
                    Bitmap bitmap = null;
                    // An empty pageimg falls back to the cached bitmap, which is null if the cache
                    // no longer holds it.
                    if (TextUtils.isEmpty(base64string)) {
                        bitmap = ImageCache.getBitmap(key);
                    } else {
                        byte[] bytes = GzipUtils.decompress(Base64.decode(base64string, Base64.DEFAULT));
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                    jsonObject.remove("pageimg");
                    jsonObject.remove("pageid");
                    jsonObject.remove("pageimgname");
                    // Flattens {"signset":{"signset":[...]}} into {"signset":[...]}; a missing
                    // signset object throws here and ends in the failure callback.
                    signsetArray = signset.optJSONArray("signset");
                    jsonObject.put("signset", signsetArray);
                    // Kept under the same key: loadPage reads its updatetime, the sign screens its signset.
                    AppCache.putString(key, jsonObject.toString());
                    ImageCache.putBitmap(key, bitmap);
                    callback.onPageLoaded(bitmap, pos, signsetArray, projectId);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onPageLoaded(null, pos, null, 0);
                }
                // Removal comes after the callback, so a loadPage for the same key made from
                // inside onPageLoaded still finds it pending and is dropped.
                pendingKeys.remove(key);
            }
        });
    }
}
