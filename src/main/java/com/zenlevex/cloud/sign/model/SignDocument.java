/*
 * Holds the signature fields placed on one page of a document, and toJson turns them into an
 * object with docid, an empty pageid, pagenum and a signset array. The signset array is built from
 * each SignField's own toJson, in array order.
 */
package com.zenlevex.cloud.sign.model;

import com.zenlevex.cloudauth.authapi.internal.JsonData;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignDocument extends JSONObject {

    public int docId;
    public int pageNum;
    public SignField[] signSet;

    public SignDocument(int docId, int pageNum, SignField[] signSet) {
        this.docId = docId;
        this.pageNum = pageNum;
        this.signSet = signSet;
    }

    public JSONObject toJson() {
        JsonData json = new JsonData();
        json.putValue("docid", docId)
                .putValue("pageid", "")
                .putValue("pagenum", pageNum);

        JSONArray signset = new JSONArray();
        // signSet must be non-null, or the loop throws NullPointerException.
        for (SignField field : signSet) {
            signset.put(field.toJson());
        }
        json.putValue("signset", signset);
        return json;
    }
}
