/*
 * Stand-in for the ID-card OCR SDK's card types (com.idcard.h); the SDK is served by no registry.
 */
package com.idcard;

public enum h {
    /** The second-generation resident ID card. */
    TIDCARD2
}
