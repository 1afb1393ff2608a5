/*
 * Stand-in for the ID-card OCR SDK's card fields (com.idcard.d); the SDK is served by no registry.
 */
package com.idcard;

public enum d {
    /** 姓名 */
    NAME,
    /** 身份证号码 */
    NUM
}
