/*
 * Stand-in for the ID-card OCR SDK's recognition result (com.idcard.b): the text read from each
 * field of a card. The SDK is served by no registry; with its engine expired, no result is made.
 */
package com.idcard;

import java.io.Serializable;
import java.util.EnumMap;

public class b_2 implements Serializable {
    private final EnumMap<d, String> fields = new EnumMap<>(d.class);

    /** The text of a field, null when it was not read. */
    public String a(d field) {
        return fields.get(field);
    }
}
