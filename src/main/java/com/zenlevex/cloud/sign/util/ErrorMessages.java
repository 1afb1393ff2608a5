/*
 * Turns numeric server error codes and string face-check codes into text from the app's resources.
 * Both methods fetch strings through CloudApplication.getInstance(), so they work only after the
 * application's onCreate has set that instance. getServerErrorMessage gives each code from 1 to 78
 * its own message, and any other value gets the unknown-error text followed by the code.
 * getFaceErrorMessage handles "0" to "10", gives null its own message, and gives every other
 * string a general face-detection failure.
 */
package com.zenlevex.cloud.sign.util;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.R;

public class ErrorMessages {
    /**
     * Text is read from resources on every call and never cached, so it follows the resources in
     * effect at that moment. Every branch assigns tips before the return.
     */
    public static String getServerErrorMessage(int code) {
        String tips;
        switch (code) {
            // Codes 1 to 8 select the request-level resources: param, data_mac, data_format,
            // process_fail, invalid_at, at_expiry, reqtype and version errors.
            case 1:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_param_error);
                break;
            case 2:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_data_mac_error);
                break;
            case 3:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_data_format_error);
                break;
            case 4:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_process_fail);
                break;
            case 5:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_invalid_at);
                break;
            case 6:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_at_expiry);
                break;
            case 7:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_reqtype_error);
                break;
            case 8:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_version_error);
                break;
            // Codes 9 to 22 cover account and login outcomes: user missing, name, email, authcode
            // and password format, registration mail and authcode problems, already registered,
            // not registered, not active, closed, login failure and wrong password.
            case 9:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_user_noexist);
                break;
            case 10:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_realname_format_error);
                break;
            case 11:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_email_format_error);
                break;
            case 12:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_authcode_format_error);
                break;
            case 13:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_pwd_format_error);
                break;
            case 14:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_regist_send_authcode_mail_fail);
                break;
            case 15:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_invalid_authcode);
                break;
            case 16:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_already_regist);
                break;
            case 17:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_regist_error);
                break;
            case 18:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_user_no_regist);
                break;
            case 19:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_user_no_active);
                break;
            case 20:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_user_closed);
                break;
            case 21:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_login_fail);
                break;
            case 22:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_pwd_error);
                break;
            // Codes 23 to 29 concern contracts, document pages and images, signature images,
            // addressees, and signing that is not needed or has failed.
            case 23:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_contract_noexist);
                break;
            case 24:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_doc_page_noexist);
                break;
            case 25:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_doc_img_no_exist);
                break;
            case 26:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_signimg_noexist);
                break;
            case 27:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_addresseer_noexist);
                break;
            case 28:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_no_need_sign);
                break;
            case 29:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_sign_fail);
                break;
            case 30:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_user_locked);
                break;
            // Codes 31 to 35 are the face registration and authentication results and the SMS
            // check, the ones a user sees after a face or SMS step.
            case 31:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_add_yunxin_face_user_fail);
                break;
            case 32:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_face_regist_fail);
                break;
            case 33:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_face_auth_fail);
                break;
            case 34:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_no_regist_face);
                break;
            case 35:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_sms_auth_fail);
                break;
            // Codes 36 to 46 cover creating, adding and deleting documents and contracts, mail
            // sending, user and contract mismatch, missing reports, illegal operations and API
            // type errors.
            case 36:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_create_doc_fail);
                break;
            case 37:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_delete_doc_fail);
                break;
            case 38:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_delete_contract_fail);
                break;
            case 39:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_send_warnemail_fail);
                break;
            case 40:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_add_doc_fail);
                break;
            case 41:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_doc_notexist);
                break;
            case 42:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_user_contract_no_match);
                break;
            case 43:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_report_noexist);
                break;
            case 44:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_illegal_operation);
                break;
            case 45:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_send_email_fail);
                break;
            case 46:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_apitype_error);
                break;
            // Codes 47 to 57 deal with accounts, authorisation and roles, the API secret,
            // decryption, seal images, system errors and versions.
            case 47:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_account_noexist);
                break;
            case 48:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_has_authorized);
                break;
            case 49:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_email_belong_other_account);
                break;
            case 50:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_not_admin_account);
                break;
            case 51:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_unauthorized);
                break;
            case 52:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_default_role_no_exisst);
                break;
            case 53:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_api_secret_noexist);
                break;
            case 54:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_failed_decrypt_data);
                break;
            case 55:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_sealimg_moexist);
                break;
            case 56:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_system_error);
                break;
            case 57:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_version_noexist);
                break;
            // Codes 58 to 66 relate to push and authentication: no push terminal, sign
            // authentication needed, SMS sending, push rejection, timeout, repeated password, OTP
            // activation, phonesn null and SMS code timing.
            case 58:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_no_push_terminal);
                break;
            case 59:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_sign_auth_need);
                break;
            case 60:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_send_sms_fail);
                break;
            case 61:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_push_auth_reject);
                break;
            case 62:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_auth_timeout);
                break;
            case 63:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_pwd_cannot_same);
                break;
            case 64:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_otp_active_error);
                break;
            case 65:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_phonesn_null);
                break;
            case 66:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_sms_code_no_time);
                break;
            // Codes 67 to 78 cover ID and company card checks, real-name status, balance, document
            // and signature limits, UAF activation and matching, and phone number and recipient
            // conflicts. A new server code needs its own case here; otherwise it reaches default.
            case 67:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_sign_idCardIsNulls);
                break;
            case 68:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_sign_compcardIsNull);
                break;
            case 69:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_not_realname_authentication);
                break;
            case 70:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_campany_balance_insifficient);
                break;
            case 71:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_document_count_no_more_five);
                break;
            case 72:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_signature_num_up_to_limit);
                break;
            case 73:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_not_activated_uaf_auth);
                break;
            case 74:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_uaf_mismatching);
                break;
            case 75:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_phone_number_format_error);
                break;
            case 76:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_phonese_belong_other_account);
                break;
            case 77:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_phonesn_already_bound);
                break;
            case 78:
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_recipient_repeated);
                break;
            default:
                // Appends the raw code with no separator. For example, code 99, as well as 0 or
                // any negative value, shows the unknown-error text immediately followed by "99",
                // "0" or the negative number.
                tips = CloudApplication.getInstance().getString(R.string.server_errorCode_unknow_error) + code;
        }
        return tips;
    }

    /**
     * Codes are compared as exact strings, so "01" or " 1" do not match "1" and get the default
     * message.
     */
    public static String getFaceErrorMessage(String code) {
        String tips;
        // Null has to be handled before the switch, because switching on a null String throws
        // NullPointerException. It gets its own exception message instead of the default.
        if (code == null) {
            tips = CloudApplication.getInstance().getString(R.string.app_face_errorTips_exception);
        } else {
            switch (code) {
                case "0":
                    tips = CloudApplication.getInstance().getString(R.string.app_face_errorCode_default_error);
                    break;
                case "1":
                    tips = CloudApplication.getInstance().getString(R.string.app_face_errorCode_no_face);
                    break;
                case "2":
                    tips = CloudApplication.getInstance().getString(R.string.app_face_errorCode_many_face);
                    break;
                case "3":
                    tips = CloudApplication.getInstance().getString(R.string.app_face_errorCode_action_fail);
                    break;
                case "4":
                    tips = CloudApplication.getInstance().getString(R.string.app_face_errorCode_error_action_attack);
                    break;
                case "5":
                    tips = CloudApplication.getInstance().getString(R.string.app_face_errorCode_timeout);
                    break;
                case "6":
                    tips = CloudApplication.getInstance().getString(R.string.app_face_errorCode_picture_encryption_failed);
                    break;
                case "7":
                    tips = CloudApplication.getInstance().getString(R.string.app_face_errorCode_3D_detection_failed);
                    break;
                case "8":
                    tips = CloudApplication.getInstance().getString(R.string.app_face_errorCode_color_detection_failed);
                    break;
                case "9":
                    tips = CloudApplication.getInstance().getString(R.string.app_face_errorCode_continuity_test_failed);
                    break;
                case "10":
                    tips = CloudApplication.getInstance().getString(R.string.unconventional_operation);
                    break;
                default:
                    // Any other string, including "" and numbers above 10, gets the general
                    // face-detection failure.
                    tips = CloudApplication.getInstance().getString(R.string.app_face_errorCode_face_detection_failed);
            }
        }
        return tips;
    }
}
