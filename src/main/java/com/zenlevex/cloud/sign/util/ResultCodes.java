/*
 * Gives names to three numeric service ids so that result handlers compare constants, not bare
 * numbers.
 */
package com.zenlevex.cloud.sign.util;

/**
 * Service ids of the SignApi calls that screens compare by name.
 */
public class ResultCodes {
    public static final int REQUEST_DETAIL = 9;
    public static final int REQUEST_SET_SIGN_SET = 20;
    public static final int REQUEST_SEND_CODE = 38;
}
