/*
 * Turns a document JSON object into typed fields plus the map entries docuId, docuName and
 * docuPages. docuPages is the total page count inserted into a format string taken from the app
 * resources.
 */
package com.zenlevex.cloud.sign.model;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.R;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentInfo extends HashMap<String, Object> implements Serializable {

    /**
     * 文档ID
     */
    public int id;

    /**
     * 文档名称
     */
    public String name;

    /**
     * 文档总页数
     */
    public int totalPages;

    /**
     * 宽度
     */
    public int width;

    /**
     * 高度
     */
    public int height;

    /**
     * 签章页列表
     */
    public int[] signPageNumbers;

    public static DocumentInfo fromJson(JSONObject json) {
        // json must not be null. Missing keys fall back to 0 from optInt and "" from optString.
        DocumentInfo document = new DocumentInfo();
        document.id = json.optInt("id");
        document.name = json.optString("name");
        document.totalPages = json.optInt("totalpages");
        document.width = json.optInt("width");
        document.height = json.optInt("height");
        JSONArray arr = json.optJSONArray("signpagenumbers");
        // signPageNumbers stays null for a missing or empty array, and any element that is not an
        // int becomes 0 through optInt.
        if (arr != null && arr.length() != 0) {
            final int len = arr.length();
            document.signPageNumbers = new int[len];
            for (int i = 0; i < len; i++) {
                document.signPageNumbers[i] = arr.optInt(i);
            }
        }
        document.put("docuId", document.id);
        document.put("docuName", document.name);
        // The format string comes from CloudApplication, so an application instance must exist
        // before this runs.
        document.put("docuPages", String.format(CloudApplication.getInstance().getString(R.string.app_tips_pageCount), document.totalPages));
        return document;
    }
}
