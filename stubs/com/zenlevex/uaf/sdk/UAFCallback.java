/*
 * Stand-in for the callback of the FIDO UAF authenticator SDK (see FTUAFClientSDK). Both methods
 * are called on the main thread.
 */
package com.zenlevex.uaf.sdk;

public interface UAFCallback {
    /** code 0 hands over a ready SDK; any other code means it cannot be used. */
    void onInitResult(int code, String msg, FTUAFClientSDK sdk);

    /** code 0 carries the authenticator's answer to the request; any other code is the failure. */
    void onUAFResult(int code, String response);
}
