/*
 * Builds key strings for seal images, user seal ids, newly added seal bitmaps, login values,
 * real-name auth state, user info and per-id JSON arrays, and hands them with their values to a
 * store object that init creates over a private app directory. The seal methods share one key
 * scheme: "userSealId" plus a zero-based index holds a seal id, that seal id is the key for the
 * image, and "seals-count" holds how many ids there were. getSeals and clearSeals therefore depend
 * on saveUserSealIds and saveSeals having used the same order. Newly added seals use a separate
 * one-based "newAddSeal-" series with its own count.
 */
package com.zenlevex.cloud.sign.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenlevex.cloud.sign.CloudApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import b.a.a.a_2;

/**
 * Most methods use store, so init must run first or they throw a NullPointerException. saveLogin,
 * getString and clearToken use an instance obtained from the application object instead.
 */
public class AppCache {

    private static a_2 store;

    public static void init(Context context, String savePath) {
        // 非release构建使用带前缀的缓存目录
        String appName = "release".equals("release") ? savePath : "release-" + savePath;
        // getDir with MODE_PRIVATE returns an app-private directory and creates it if it does not
        // exist. Calling init again replaces the shared store with one built over the new
        // directory.
        File saveDirectory = context.getDir(appName, Context.MODE_PRIVATE);
        store = a_2.a(saveDirectory);
    }


    /**
     * 保存图章到缓存
     * <p/>
     * 图章以其id为键存在缓存中
     */
    public static void saveSeals(List<?> ids, byte[][] images) {
        // images needs at least ids.size() entries, or images[i] throws
        // ArrayIndexOutOfBoundsException. Each image is paired with the toString of the id at the
        // same index.
        if (ids.size() >= 0) {
            for (int i = 0; i < ids.size(); i++) {
                store.a(ids.get(i).toString(), images[i]);
            }
            //保存图像个数
            store.a("seals-count", String.valueOf(ids.size()));

            //移除其余seal键
            int i = 1;
            // Walks seal-1, seal-2 and so on, and stops at the first index whose store.d lookup is
            // null, so a gap in the numbering ends the sweep.
            while (store.d("seal-" + i) != null) {
                store.g("seal-" + i);
                i++;
            }
        }
    }

    /**
     * 保存用户印章
     */
    public static void saveUserSealIds(List<?> ids) {
        // Indices start at 0, matching the reads in getSeals and clearSeals. Entries at indices
        // beyond this list's size, left by an earlier and longer call, are not touched here.
        for (int i = 0; i < ids.size(); i++) {
            store.a("userSealId" + i, ids.get(i).toString());
        }
    }

    /**
     * 删除用户印章
     */
    public static void removeUserSeal(int index) {
        // Looks up the seal id under that index and passes the id to store.g. The userSealId entry
        // itself is not passed to g.
        String sealId = store.a("userSealId" + index);
        store.g(sealId);
    }

    /**
     * 释放已保存的印章缓存image
     */
    public static void clearSeals() {
        // The saved images are keyed by the seal ids that getSeals reads.
        String count = store.a("seals-count");
        // The loop runs only when a count exists, and the count must parse as an int or
        // Integer.parseInt throws NumberFormatException.
        for (int i = 0; count != null && i < Integer.parseInt(count); i++) {
            store.g(store.a("userSealId" + i));
        }
        // The count is set to "0" rather than passed to g, so a later getSeals sees zero
        // iterations and returns null.
        store.a("seals-count", "0");
        int i = 1;
        while (i > 0 && store.d("seal-" + i) != null) {
            store.g("seal-" + i);
            i++;
        }
    }

    /**
     * 根据属性键获取一个缓存的Bitmap
     */
    public static Bitmap getBitmap(String key) {
        return store.f(key);
    }

    public static void saveBitmap(String key, Bitmap bitmap) {
        // A null bitmap is skipped, so any value already under the key stays in place.
        if (bitmap != null) {
            store.a(key, bitmap);
        }
    }

    /**
     * 返回已缓存的印章bitmap
     */
    public static List<Bitmap> getSeals() {
        List<Bitmap> sealImages = new ArrayList<>();
        final String countStr = store.a("seals-count");

        if (countStr != null) {
            final int count = Integer.parseInt(countStr);
            for (int i = 0; i < count; i++) {
                // Stops at the first missing image. With count 3 and no image for index 1, only
                // the index 0 image is returned.
                String sealId = store.a("userSealId" + i);
                Bitmap image = store.f(sealId);
                if (image == null)
                    break;
                sealImages.add(image);
            }
            // An empty result becomes null, so callers must test for null rather than for an empty
            // list.
            return sealImages.size() != 0 ? sealImages : null;
        }
        return null;
    }

    /**
     * 保持登陆信息
     *
     * @param account     账号
     * @param accessToken 令牌
     */
    public static void saveLogin(String account, String accessToken) {
        // The keys "account" and "at" written here are read back through getString, which reaches
        // the store by the same application-based call, and clearToken targets "at".
        a_2 app = a_2.a(CloudApplication.getInstance());
        app.a("account", account);
        app.a("at", accessToken);
    }

    /**
     * 从应用级缓存读取字符串
     */
    public static String getString(String key) {
        return a_2.a(CloudApplication.getInstance()).a(key);
    }

    /**
     * 清除token
     */
    public static void clearToken() {
        a_2.a(CloudApplication.getInstance()).g("at");
    }

    public static void setRealNameAuthState(String state) {
        store.a("realnameauthstate", state);
    }

    public static String getRealNameAuthState() {
        return store.a("realnameauthstate");
    }

    public static void putString(String key, String value) {
        store.a(key, value);
    }

    public static String getCachedString(String key) {
        return store.a(key);
    }

    public static void addNewSeal(Bitmap newSealImg) {

        // The count is passed as an int and read back with an (int) cast. The first image gets
        // index 1, so after three calls the keys are newAddSeal-1 to newAddSeal-3 and the count is
        // 3.
        if (store.e("newAddSeal-count") == null) {
            store.a("newAddSeal-count", 1);
            store.a("newAddSeal-" + 1, newSealImg);
        } else {
            int count = (int) store.e("newAddSeal-count");
            store.a("newAddSeal-count", count + 1);
            store.a("newAddSeal-" + (count + 1), newSealImg);
        }
    }

    public static List<Bitmap> getNewAddSeals() {
        if (store.e("newAddSeal-count") != null) {
            int count = (int) store.e("newAddSeal-count");
            List<Bitmap> newAddSeals = new ArrayList<>();

            int index = 1;
            // Reads indices 1 through count and stops at the first null image. An empty result is
            // returned as null.
            while (index <= count) {
                Bitmap image = store.f("newAddSeal-" + index);
                if (image == null)
                    break;
                newAddSeals.add(image);
                index++;
            }

            return newAddSeals.size() == 0 ? null : newAddSeals;
        }
        return null;
    }

    public static void clearNewAddSeals() {
        if (store.e("newAddSeal-count") != null) {
            store.g("newAddSeal-count");

            int index = 1;
            // The sweep follows store.d results rather than the saved count, and goes on until the
            // first null.
            while (store.d("newAddSeal-" + index) != null) {
                store.g("newAddSeal-" + index);
                index++;
            }
        }
    }

    public static JSONObject getUserInfo() {
        return store.b("userInfo");
    }

    public static void saveUserInfo(JSONObject json) {
        store.a("userInfo", json);
    }

    public static void saveDocuArray(int id, JSONArray array) {
        // Each per-contract array is keyed by its prefix plus the int id; for example, id 42 gives
        // "docuArray_42".
        store.a("docuArray_" + id, array);
    }

    public static JSONArray getDocuArray(int id) {
        return store.c("docuArray_" + id);
    }

    public static void saveSignerArray(int id, JSONArray array) {
        store.a("signerArray_" + id, array);
    }

    public static JSONArray getSignerArray(int id) {
        return store.c("signerArray_" + id);
    }

    public static void saveLogArray(int id, JSONArray array) {
        store.a("logArray_" + id, array);
    }

    public static JSONArray getLogArray(int id) {
        return store.c("logArray_" + id);
    }

    public static JSONArray getContractList() {
        return store.c("contractList");
    }

    public static void saveContractList(JSONArray array) {
        store.a("contractList", array);
    }

    public static JSONObject getJsonObject(String key) {
        return store.b(key);
    }

    public static void saveSignCounts(int needSign, int waitOthers) {
        // The two counts go under the separate keys "needsign" and "waitOthers".
        store.a("needsign", needSign);
        store.a("waitOthers", waitOthers);
    }

    /**
     * 保存签署信息
     */
    public static void saveSignInfo(int id, List<String> signInfo) {
        // The list is kept as one comma-joined string under "signinfo_" plus the id.
        store.a("signinfo_" + id, joinStrings(signInfo));
    }

    /**
     * 连接字符串,用于 签名信息临时保存
     */
    private static String joinStrings(List<String> signInfo) {
        StringBuilder builder = new StringBuilder();
        // A comma follows every value and the last one is then removed, so [a, b] becomes "a,b"
        // and an empty list gives "". A value that itself holds a comma cannot be split back out
        // once joined.
        for (String value : signInfo) {
            builder.append(value).append(",");
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

}
