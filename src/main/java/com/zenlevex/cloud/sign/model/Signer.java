/*
 * Reads a signer's id, name, email and phone serial from JSON. Because optInt and optString are
 * used, missing keys become 0 or empty strings.
 */
package com.zenlevex.cloud.sign.model;

import org.json.JSONObject;

public class Signer {

    /**
     * Only fromJson assigns id, and nothing in this class reads it.
     */
    private int id;
    /**
     * 姓名
     */
    public String name;

    /**
     * 邮箱地址
     */
    public String email;

    /**
     * 设备
     */
    public String phoneSn;

    public static Signer fromJson(JSONObject json) {

        Signer signer = new Signer();
        signer.id = json.optInt("id");
        signer.name = json.optString("name");
        signer.email = json.optString("email");
        signer.phoneSn = json.optString("phonesn");

        return signer;
    }
}
