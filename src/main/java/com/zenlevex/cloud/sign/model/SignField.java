/*
 * Describes one field placed on a page, with its type, user, position and size, and renders it as
 * JSON, with the numeric types 1 to 5 written as their names. Type 5 also adds the folio keys.
 */
package com.zenlevex.cloud.sign.model;

import com.zenlevex.cloudauth.authapi.internal.JsonData;

public class SignField {
    /**
     * 签章类型：1-sign；2-seal；3-signdate；4-company；5-pagingseal
     */
    public int fieldType;

    /**
     * 签章对应的用户ID
     */
    public int userId;

    /**
     * 签章左边坐标
     */
    public float left;

    /**
     * 签章顶部坐标
     */
    public float top;

    /**
     * 签章宽度
     */
    public int width;

    /**
     * 签章高度
     */
    public int height;

    /**
     * 额外信息
     */
    public int extraValue;

    /**
     * 标记sign信息是否为骑缝章
     */

    private boolean isFolio;

    /**
     * The argument order is userId and then fieldType. The int coordinates are stored in float
     * fields, and width and height stay 0 unless assigned afterwards.
     */
    public SignField(int userId, int fieldType, int left, int top, boolean isFolio) {
        this.userId = userId;
        this.fieldType = fieldType;
        this.top = top;
        this.left = left;
        this.isFolio = isFolio;
    }

    /**
     * 根据类型读取默认尺寸
     */
    public static int[] getDefaultSize(int type) {

        // Returns a two-element array. Types outside 1 to 5 get the same pair as type 1, {99, 60}.
        int[] size;
        switch (type) {
            case 1:
                size = new int[]{99, 60};
                break;
            case 2:
                size = new int[]{150, 150};
                break;
            case 3:
                size = new int[]{110, 26};
                break;
            case 4:
                size = new int[]{150, 30};
                break;
            case 5:
                size = new int[]{50, 150};
                break;
            default:
                size = new int[]{99, 60};
                break;
        }
        return size;
    }


    /**
     * Types outside 1 to 5 give an empty name, which toJson then writes as the fieldtype.
     */
    private String getFieldTypeName(int fieldType) {
        String fieldTypeName = "";
        switch (fieldType) {
            case 1:
                fieldTypeName = "sign";
                break;
            case 2:
                fieldTypeName = "seal";
                break;
            case 3:
                fieldTypeName = "signdate";
                break;
            case 4:
                fieldTypeName = "company";
                break;
            case 5:
                fieldTypeName = "pagingseal";
                break;
        }
        return fieldTypeName;
    }

    public JsonData toJson() {

        JsonData json = new JsonData();
        json.putValue("userid", userId)
                .putValue("fieldtype", getFieldTypeName(fieldType))
                .putValue("top", top)
                .putValue("left", left)
                .putValue("width", width)
                .putValue("height", height);

        // 骑缝章
        if (fieldType == 5) {
            // isfolio is written as the string "true" or "false", and foliotype as 0, only when
            // the type is 5.
            json.putValue("isfolio", String.valueOf(isFolio))
                    .putValue("foliotype", 0);
        }

        return json;
    }

    @Override
    public String toString() {

        // Builds a fresh JsonData on each call, so the text reflects the fields at that moment.
        return toJson().toString();
    }
}
