/*
 * Keeps one token per user id in a private SharedPreferences file, with the decimal user id as the
 * key, so each user on the device has an independent entry.
 */
package com.zenlevex.cloud.sign.util;

import android.content.Context;

/**
 * The UAF token of each user on this device, kept in the private "uaf_token" prefs.
 */
public class TokenStore {
    private static final String PREFS = "uaf_token";

    /** "" when the user has none. */
    public static String getToken(Context context, int userId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(String.valueOf(userId), "");
    }

    public static void saveToken(Context context, int userId, String token) {
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so a
        // getToken right after sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(String.valueOf(userId), token).apply();
    }

    public static void removeToken(Context context, int userId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(String.valueOf(userId)).apply();
    }
}
