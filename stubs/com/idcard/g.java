/*
 * Stand-in for the ID-card OCR SDK's engine status (com.idcard.g); the SDK is served by no
 * registry. The status of the engine's init, which is a licence expiry check (see f).
 */
package com.idcard;

public enum g {
    TR_OK("引擎可用"),
    TR_FAIL("引擎初始化失败"),
    TR_TIME_OUT("引擎过期");

    private final String text;

    g(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
