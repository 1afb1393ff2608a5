/*
 * Turns a signer's status JSON into typed fields plus the map entries Name, Email, Title and
 * State, and Time for signed or refused signers. fromJson uses the phone serial when email is
 * empty. It then picks the state text from signstate, and for unsigned signers from signtype.
 */
package com.zenlevex.cloud.sign.model;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.R;

import java.util.HashMap;

import org.json.JSONObject;

public class SignerStatus extends HashMap<String,String> {

    /**
     * 姓名
     */
    public String name;

    /**
     * 邮箱地址
     */
    public String email;

    /**
     * 合同签署
     */
    public String state;

    /**
     * 拒签时间
     */
    public String refuseTime;

    /**
     * 签署时间
     */
    public String signTime;

    /**
     * 颜色
     */
    public int color;

    public int id;

    /**
     * "Title" holds only the first character of the name, or "" for an empty name.
     */
    public SignerStatus(String name, String email) {
        // name must be non-null, or isEmpty below throws. fromJson always passes a string from
        // optString.
        this.name = name;
        this.email = email;
        put("Name", this.name);
        put("Email", this.email);
        put("Title", this.name.isEmpty() ? "" : String.valueOf(this.name.charAt(0)));
    }

    public static SignerStatus fromJson(JSONObject json) {
        String name = json.optString("name");
        String email = json.optString("email");
        // An empty or missing email is replaced by phonesn, which itself may be "".
        if (TextUtils.isEmpty(email)) {
            email = json.optString("phonesn");
        }
        SignerStatus status = new SignerStatus(name, email);

        // signstate 0 uses signtype. 1 uses the signed text and signtime, and any other value,
        // including negatives, uses the refused text and refusetime.
        int signstate = json.optInt("signstate");
        if (signstate == 0) {

            int signtype = json.optInt("signtype");
            // A signtype other than 0 or 1 leaves state null, so the State entry below is then
            // null.
            if (signtype == 0) {
                status.state = CloudApplication.getInstance().getString(R.string.app_ui_text_click_needSign);
            } else if (signtype == 1) {
                status.state = CloudApplication.getInstance().getString(R.string.app_ui_text_click_receiveCopy);
            }

        } else if (signstate == 1) {
            status.state = CloudApplication.getInstance().getString(R.string.app_tips_hadSigned);
            // signtime is in seconds, hence the factor of 1000 for DateFormat.
            status.signTime = DateFormat.format("yyyy-MM-dd kk:mm:ss", json.optLong("signtime") * 1000).toString();
            status.put("Time",status.signTime);
        } else {
            status.state = CloudApplication.getInstance().getString(R.string.app_ui_contract_status_refused);
            status.refuseTime = DateFormat.format("yyyy-MM-dd kk:mm:ss", json.optLong("refusetime") * 1000).toString();
            status.put("Time",status.refuseTime);
        }
        // Name and Email repeat the constructor's entries with the same values, and State is added
        // only here.
        status.put("Name", status.name);
        status.put("Email", status.email);
        status.put("State", status.state);
        // id and color are kept only as fields and are not put into the map.
        status.id = json.optInt("id");
        status.color = json.optInt("color");


        return status;
    }

}
