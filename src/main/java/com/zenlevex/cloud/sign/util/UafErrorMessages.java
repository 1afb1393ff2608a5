/*
 * Turns a UAF result code into a user-facing message from the app's string resources. Codes 2 and
 * 3 have their own text; any other code gets the unknown-error text followed by the number, so
 * code 7 ends in "7".
 */
package com.zenlevex.cloud.sign.util;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.R;

/**
 * Maps the UAF SDK's result codes (FTUAFClientSDK) to localized strings.
 */
public class UafErrorMessages {
    public static String getErrorMessage(int code) {
        String tips;
        switch (code) {
            case 2:
                tips = CloudApplication.getInstance().getString(R.string.app_uaf_errorCode_data_error);
                break;
            case 3:
                tips = CloudApplication.getInstance().getString(R.string.app_uaf_errorCode_not_registered);
                break;
            // Unknown codes append the number, as ErrorMessages does.
            default:
                tips = CloudApplication.getInstance().getString(R.string.app_uaf_errorCode_unknown) + code;
        }
        return tips;
    }
}
