package com.zenlevex.cloud.sign.util;

/**
 * The same as ErrorMessages2, under the name SettingsFragment uses.
 */
public class UafErrorMessages {
    public static String getErrorMessage(int code) {
        return ErrorMessages2.getErrorMessage(code);
    }
}
