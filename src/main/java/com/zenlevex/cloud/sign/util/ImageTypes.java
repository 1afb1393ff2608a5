/*
 * Shared constants pairing image type codes with the key names used for head, sign and seal
 * images.
 */
package com.zenlevex.cloud.sign.util;

public class ImageTypes {
    public static int headTypeCode = 3, signTypeCode = 1, sealTypeCode = 2;
    public static String headImgKey = "headimg", signImgKey = "signimg", sealImgKey = "sealimg";
    public static String headImgTypeKey = "headimgtype", signImgTypeKey = "signimgtype", sealImgTypeKey = "sealimgtype";
}
