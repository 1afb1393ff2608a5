/*
 * Builds the intents that get a picture (camera, gallery, SignatureActivity, or a chooser offering
 * them) and turns their results back into a Uri or a Bitmap. The camera intent and getImageUri
 * share the file from getTempPhoto: getCameraIntent deletes it and points the camera at it, and
 * getImageUri falls back to it only when the result carries neither a Uri nor a thumbnail. Cropped
 * results are read through Crop.getOutput, and the split and scale helpers work on the bitmaps
 * these produce.
 */
package com.zenlevex.cloud.sign.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.soundcloud.android.crop.Crop;
import com.zenlevex.cloud.sign.activity.SignatureActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picking and cutting pictures. A camera writes its photo to temp.png in the external cache dir,
 * and so does SignatureActivity (answering with "isHandPaint"); a gallery answers with a Uri.
 */
public class PhotoUtils {
    /**
     * Cuts the bitmap into rows x cols equal pieces, listed row by row from the top left. For
     * example 1 row and 2 columns give the left and the right half.
     */
    public static List<Bitmap> splitBitmap(Bitmap bitmap, int rows, int cols) {
        List<Bitmap> pieces = new ArrayList<>();
        // rows and cols must be at least 1, or the division throws. Integer division drops the
        // remainder: a 101x50 bitmap cut into 1 row and 2 columns gives two 50x50 pieces and
        // leaves out the last pixel column.
        int width = bitmap.getWidth() / cols, height = bitmap.getHeight() / rows;
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++)
                pieces.add(Bitmap.createBitmap(bitmap, c * width, r * height, width, height));
        return pieces;
    }

    /** Null stays null. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The aspect ratio is not kept: the bitmap is stretched to exactly width x height, with
        // filtering to smooth it.
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void deleteTempPhoto(Context context) {
        // The result of delete is ignored, so a missing file is not an error.
        getTempPhoto(context).delete();
    }

    /**
     * The picked picture: the Uri a gallery answered, else the camera's thumbnail in "data" saved
     * to the MediaStore, else temp.png when a camera or SignatureActivity wrote it; null if none.
     */
    public static Uri getImageUri(Context context, Intent data) {
        // A gallery answers with the picked item's Uri in getData.
        if (data != null && data.getData() != null)
            return data.getData();
        if (data != null && data.getParcelableExtra("data") instanceof Bitmap) {
            // insertImage stores the thumbnail in the shared MediaStore and returns its content
            // URL string; if it returns null, the temp file is tried next.
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    (Bitmap) data.getParcelableExtra("data"), null, null);
            if (url != null)
                return Uri.parse(url);
        }
        File file = getTempPhoto(context);
        // This branch is also reached when data is null, which can happen when a camera is given
        // EXTRA_OUTPUT and answers without an intent.
        return file.exists() ? Uri.fromFile(file) : null;
    }

    /** The picture the cropper wrote, or null when it was cancelled or failed. */
    public static Bitmap getBitmapFromResult(Context context, int resultCode, Intent data) {
        // Crop.getOutput gives the cropped image's Uri from the result intent.
        if (resultCode != Activity.RESULT_OK || data == null || Crop.getOutput(data) == null)
            return null;
        try {
            InputStream in = context.getContentResolver().openInputStream(Crop.getOutput(data));
            // decodeStream returns null for data it cannot decode, and any open or read failure
            // also ends in null through the catch.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lets the user pick a picture from a gallery or take one with the camera, or use the given
     * intent (e.g. SignatureActivity's) when it is not null.
     */
    public static void startPhotoChooser(Fragment fragment, Intent intent, int requestCode) {
        List<Intent> intents = new ArrayList<>();
        // The camera comes first among the extra choices, then the caller's intent; the gallery
        // pick intent is the chooser's main target.
        intents.add(getCameraIntent(fragment.getActivity()));
        if (intent != null)
            intents.add(intent);
        Intent chooser = Intent.createChooser(getGalleryIntent(), null);
        // EXTRA_INITIAL_INTENTS puts these choices ahead of the apps that answer the gallery
        // intent.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Intent[intents.size()]));
        fragment.startActivityForResult(chooser, requestCode);
    }

    /**
     * Starts one picture source, 1 the camera, 2 SignatureActivity, 3 a gallery, under the request
     * code 2.
     */
    public static void startPhotoPicker(Activity activity, int source) {
        Intent intent;
        if (source == 1) {
            intent = getCameraIntent(activity);
        } else if (source == 2) {
            intent = new Intent(activity, SignatureActivity.class);
        } else {
            intent = getGalleryIntent();
        }
        // Any source other than 1 or 2 opens the gallery. Request code 2 is fixed, so the
        // activity's onActivityResult must match on 2.
        activity.startActivityForResult(intent, 2);
    }

    private static File getTempPhoto(Context context) {
        return new File(context.getExternalCacheDir(), "temp.png");
    }

    /** An earlier photo is removed first, so a leftover file is not taken for the new one. */
    private static Intent getCameraIntent(Context context) {
        File file = getTempPhoto(context);
        file.delete();
        // The camera writes its full-size photo to this file Uri instead of returning it in the
        // result.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
    }

    private static Intent getGalleryIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
    }
}
