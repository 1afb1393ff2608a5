package com.idcard;

/**
 * Stand-in for the ID-card OCR SDK's card types (com.idcard.h); the SDK is served by no registry.
 */
public enum h {
    /** The second-generation resident ID card. */
    TIDCARD2
}
