package com.idcard;

/**
 * Stand-in for the ID-card OCR SDK's card fields (com.idcard.d); the SDK is served by no registry.
 */
public enum d {
    /** 姓名 */
    NAME,
    /** 身份证号码 */
    NUM
}
