/*
 * Stands in for a helper of the face-liveness SDK (com.livedetect), which no registry serves:
 * a(String) tells whether a text is non-empty; its callers use it on the result's reason code.
 */
package com.livedetect.b;

public class i {
    public static boolean a(String text) {
        return text != null && text.length() > 0;
    }
}
