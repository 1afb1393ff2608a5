/*
 * Builds a contract list item from a JSON object: typed fields for id, name, state and times, plus
 * the map entries conTime, conState and conIcon. fromJson returns null unless the object has both
 * id and state. Otherwise it fills the fields, formats the last operation time, substitutes a
 * title for empty names, and then applyState picks the icon and localized label from the state
 * code.
 */
package com.zenlevex.cloud.sign.model;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class Contract extends HashMap<String, Object> {

    public int id;
    public String name;
    public int state;

    /**
     * 合同状态图标
     */
    public int stateIcon;

    /**
     * 合同创建时间,UTC时间戳
     */
    public long createTime;

    /**
     * 合同最后一次操作时间, UTC时间戳
     */
    public long lastOperTime;

    /**
     * 签署人列表
     */
    public String addresseeList;

    public static Contract fromJson(JSONObject json) {

        Contract contract = null;
        // A null object, or one missing id or state, gives null, so callers must handle a null
        // result.
        if (json != null && json.has("id") && json.has("state")) {
            contract = new Contract();
            contract.id = json.optInt("id");
            contract.name = json.optString("name");
            contract.state = json.optInt("state");
            contract.createTime = json.optLong("createtime");
            contract.lastOperTime = json.optLong("lastopertime");
            // A missing or zero lastopertime falls back to createtime, so conTime always shows one
            // of the two.
            if (contract.lastOperTime == 0)
                contract.lastOperTime = contract.createTime;

            // The timestamps are in seconds and DateFormat expects milliseconds, hence the factor
            // of 1000. The kk pattern gives hours 1 to 24.
            Object conTime = DateFormat.format("yyyy-MM-dd kk:mm:ss", contract.lastOperTime * 1000);
            contract.put("conTime", conTime);
            contract.applyState(contract.state);

            // optString returns "" for a missing name, and TextUtils.isEmpty then triggers the
            // placeholder.
            if (TextUtils.isEmpty(contract.name))
                contract.name = "无标题！";

            // addresseeList stays null unless the array exists and has elements, and it then holds
            // the array's JSON text.
            JSONArray arr = json.optJSONArray("addresseelist");
            if (arr != null && arr.length() > 0)
                contract.addresseeList = arr.toString();


        }
        return contract;
    }


    /**
     * Codes 1, 2, 4, 5, 6 and 7 each get their own icon and label. Every other code, including 0
     * and 3, falls to the draft case. stateIcon and the conIcon entry always receive the same
     * drawable id.
     */
    private void applyState(int state) {
        switch (state) {
            case 1: //等待我签署
                stateIcon = R.drawable.ic_envelope_needs_my_signature;
                put("conState", CloudApplication.getInstance().getString(R.string.app_ui_contract_status_needMeSign));
                put("conIcon", R.drawable.ic_envelope_needs_my_signature);
                break;
            case 2: //等待其他人签署
                stateIcon = R.drawable.ic_envelope_waiting;
                put("conState", CloudApplication.getInstance().getString(R.string.app_ui_contract_status_waitOtherSign));
                put("conIcon", R.drawable.ic_envelope_waiting);
                break;
            case 4: //已完成
                stateIcon = R.drawable.ic_envelope_completed;
                put("conState", CloudApplication.getInstance().getString(R.string.app_ui_contract_status_completed));
                put("conIcon", R.drawable.ic_envelope_completed);
                break;
            case 5: //即将过期
                stateIcon = R.drawable.ic_envelope_deadline;
                put("conState", CloudApplication.getInstance().getString(R.string.app_ui_contract_status_dueSoon));
                put("conIcon", stateIcon);
                break;
            case 6: //已拒绝
                stateIcon = R.drawable.ic_envelope_voided;
                put("conState", CloudApplication.getInstance().getString(R.string.app_ui_contract_status_refused));
                put("conIcon", R.drawable.ic_envelope_voided);
                break;
            case 7: //已注销作废
                stateIcon = R.drawable.ic_envelope_expired;
                put("conState", CloudApplication.getInstance().getString(R.string.app_ui_contract_status_voided));
                put("conIcon", R.drawable.ic_envelope_expired);
                break;
            default: //草稿
                stateIcon = R.drawable.ic_envelope_draft;
                put("conState", CloudApplication.getInstance().getString(R.string.app_ui_contract_status_draft));
                put("conIcon", R.drawable.ic_envelope_draft);
                break;
        }
    }
}
