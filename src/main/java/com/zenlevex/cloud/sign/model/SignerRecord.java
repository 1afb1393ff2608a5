/*
 * Holds the details of one signer and serializes them to JSON with toJson. toString builds the
 * same set of keys and returns the text.
 */
package com.zenlevex.cloud.sign.model;

import com.zenlevex.cloudauth.authapi.internal.JsonData;

import java.io.Serializable;

public class SignerRecord implements Serializable {

    /**
     * id
     */
    private int id;

    /**
     * 姓名
     */
    private String name;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 手机SN
     */
    private String phoneSn;

    /**
     * 签署序列号
     */
    private int number;

    /**
     * 签署类型
     */
    private int signType;

    /**
     * 私人消息
     */
    private String privateMessage;

    /**
     * 验证方式
     */
    private int authType;

    /**
     * id and number stay 0 until setId and setNumber are called. Nothing in this class assigns
     * privateMessage, so it goes out as null.
     */
    public SignerRecord(String name, String email, String phoneSn, int signType, int authType) {
        this.name = name;
        this.email = email;
        this.phoneSn = phoneSn;
        this.signType = signType;
        this.authType = authType;
    }

    public String getEmail() {
        return email;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoneSn() {
        return phoneSn;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public int getSignType() {
        return signType;
    }

    public JsonData toJson() {

        JsonData json = new JsonData();
        // The keys are lowercase run-together forms such as phonesn, signtype, privatemessage and
        // authtype.
        json.putValue("id", id)
                .putValue("name", name)
                .putValue("email", email)
                .putValue("number", number)
                .putValue("phonesn", phoneSn)
                .putValue("signtype", signType)
                .putValue("privatemessage", privateMessage)
                .putValue("authtype", authType);
        return json;
    }

    @Override
    public String toString() {
        // This repeats toJson's keys instead of calling it, so a key added to one must also be
        // added to the other to keep the two outputs matching.
        JsonData json = new JsonData();
        json.putValue("id", id)
                .putValue("name", name)
                .putValue("email", email)
                .putValue("number", number)
                .putValue("phonesn", phoneSn)
                .putValue("signtype", signType)
                .putValue("privatemessage", privateMessage)
                .putValue("authtype", authType);
        return json.toString();


    }
}
