/*
 * Reads connection settings as strings from the application's resources through
 * CloudApplication.getInstance(). A system property with the cloudsign. prefix takes precedence
 * for the server URL and for the push host and port; the app key and secret come only from
 * resources.
 */
package com.zenlevex.cloud.sign.util;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.R;

/**
 * The signing server's address and the push relay's host, port and app credentials, from the
 * settings in res/values/config.xml. A system property of the same name (cloudsign.server_url,
 * cloudsign.push_host, cloudsign.push_port) overrides a setting.
 */
public class ServerConfig {

    private static String get(String name, int resId) {
        // The resource string is read even when the property is set, because it is passed as the
        // default argument.
        return System.getProperty("cloudsign." + name, CloudApplication.getInstance().getString(resId));
    }

    public static String getServerUrl() {
        return get("server_url", R.string.config_server_url);
    }

    public static String getPushHost() {
        return get("push_host", R.string.config_push_host);
    }

    public static int getPushPort() {
        // parseInt throws NumberFormatException when the property or the resource is not a whole
        // number.
        return Integer.parseInt(get("push_port", R.string.config_push_port));
    }

    public static String getAppKey() {
        return CloudApplication.getInstance().getString(R.string.config_app_key);
    }

    /** Hex, at least 32 digits: its first 16 bytes are the push envelope's AES key. */
    public static String getAppSecret() {
        return CloudApplication.getInstance().getString(R.string.config_app_secret);
    }
}
