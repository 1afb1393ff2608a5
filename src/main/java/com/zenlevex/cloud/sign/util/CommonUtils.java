/*
 * Stateless helpers: dp-to-pixel conversion, time-based ids, turning field JSON into SignField
 * objects coloured by their signer, keyboard hiding, network and emoji checks, JPEG recompression
 * and screen sizes.
 */
package com.zenlevex.cloud.sign.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zenlevex.cloud.sign.model.SignField;
import com.zenlevex.cloud.sign.model.SignerStatus;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils {

    public static int dpToPx(Context c, int dp) {
        float scale = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, so 5 px, where plain truncation would give 4.
        return (int) (dp * scale + 0.5f);
    }

    public static String createUniqueId() {
        // The pattern gives a 15-digit timestamp (kk is the hour as 1 to 24). A 5-digit random
        // number from 10000 to 99999 follows, so the id is always 20 digits. Two calls in the same
        // millisecond clash only if they draw the same number, a 1 in 90000 chance.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddkkmmssSSS");
        String ss = sdf.format(new Date());
        int s = new Random().nextInt(90000) + 10000;
        ss += s;
        return ss;
    }

    public static List<SignField> parseFields(JSONArray arr, List<SignerStatus> signerStatus) {
        List<SignField> fields = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            // Every element must be a JSON object: optJSONObject returns null otherwise, and the
            // next line would then throw.
            JSONObject object = arr.optJSONObject(i);
            String fieldTypeStr = object.optString("fieldtype");
            // A fieldtype that is missing or not recognised becomes 0.
            int fieldType = fieldTypeCode(fieldTypeStr);
            int userId = object.optInt("userid");
            int left = object.optInt("left");
            int top = object.optInt("top");
            boolean seamPage = object.optBoolean("isfolio");
            SignField field = new SignField(userId, fieldType, left, top, seamPage);
            // Each signer whose id matches is checked. If several match, the last one's colour
            // wins. With no match, extraValue keeps SignField's default.
            for (int k = 0; k < signerStatus.size(); k++) {
                SignerStatus st = signerStatus.get(k);
                if (field.userId == st.id) {
                    field.extraValue = st.color;
                }
            }
            // Size comes from SignField's defaults for the type, never from the JSON.
            field.width = SignField.getDefaultSize(fieldType)[0];
            field.height = SignField.getDefaultSize(fieldType)[1];
            fields.add(field);
        }
        return fields;
    }

    private static int fieldTypeCode(String type) {
        int fieldType = 0;
        // A String switch on null would throw, but optString returns an empty string for a missing
        // key, so that case falls through to 0.
        switch (type) {
            case "sign":
                fieldType = 1;
                break;
            case "seal":
                fieldType = 2;
                break;
            case "signdate":
                fieldType = 3;
                break;
            case "company":
                fieldType = 4;
                break;
            case "pagingseal":
                fieldType = 5;
                break;
        }
        return fieldType;
    }

    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean containsEmoji(String source) {
        // Matches code points U+1F000 to U+1F7FF (written as surrogate pairs) and U+2600 to
        // U+27FF. find returns true if any one character in the string falls in these ranges.
        String pattern = "[\\uD83C\\uDC00-\\uD83C\\uDFFF]|[\\uD83D\\uDC00-\\uD83D\\uDFFF]|[\\u2600-\\u27FF]";
        Pattern p = Pattern.compile(pattern, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(source);
        return m.find();
    }

    /**
     * Re-encodes at JPEG quality 30. Returns null for null input or for any failure; for example,
     * bytes that do not decode leave bmp null, and the exception that follows is caught.
     */
    public static byte[] compressJpeg(byte[] data) {
        byte[] res = null;
        try {
            if (data != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                bmp.compress(Bitmap.CompressFormat.JPEG, 30, bos);
                // The bitmap is recycled right after compressing, since only the encoded bytes are
                // kept.
                bmp.recycle();
                res = bos.toByteArray();
            }
        } catch (Exception e) {
        }
        return res;
    }

    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //noinspection deprecation
        int width = wm.getDefaultDisplay().getWidth();
        //noinspection deprecation
        int height = wm.getDefaultDisplay().getHeight();
        int x, y;
        // Orders the pair so that index 0 is the short side and index 1 the long side in either
        // orientation. For example, 1920x1080 in landscape gives {1080, 1920}.
        if (width > height) {
            x = height;
            y = width;
        } else {
            x = width;
            y = height;
        }
        return new int[]{x, y};
    }

    public static int getMinScreenSide(Context context) {
        int[] size = getScreenSize(context);
        return size[0] > size[1] ? size[1] : size[0];
    }
}
