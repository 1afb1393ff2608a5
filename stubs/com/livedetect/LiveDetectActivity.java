/*
 * Stands in for the face-liveness SDK's screen (com.livedetect.LiveDetectActivity), a device that
 * no registry serves. It takes its picture from the camera or the gallery (an activity result,
 * which a test hands in) and answers RESULT_OK with the bundle "result": check_pass true and
 * pic_result (the picture's encoded bytes) when the picture decodes as an image, else check_pass
 * false with mRezion "1" (no face) or "0" (the picture could not be read). Back, or a cancelled
 * capture, answers RESULT_CANCELED. The action settings ("comprehensive_set") have nothing to
 * drive here and are not read.
 */
package com.livedetect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class LiveDetectActivity extends Activity {
    private static final int REQUEST_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            Intent chooser = Intent.createChooser(gallery, null);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
            startActivityForResult(chooser, REQUEST_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bundle result = new Bundle();
        byte[] picture = readPicture(data);
        if (picture == null) {
            result.putBoolean("check_pass", false);
            result.putString("mRezion", "0");
        } else if (BitmapFactory.decodeByteArray(picture, 0, picture.length) == null) {
            result.putBoolean("check_pass", false);
            result.putString("mRezion", "1");
        } else {
            result.putBoolean("check_pass", true);
            result.putByteArray("pic_result", picture);
        }
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }

    /** The gallery's picture (a Uri) or the camera's (a Bitmap in "data", stored as JPEG). */
    private byte[] readPicture(Intent data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            if (data.getData() != null) {
                InputStream in = getContentResolver().openInputStream(data.getData());
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    bytes.write(buffer, 0, n);
                in.close();
            } else if (data.getParcelableExtra("data") instanceof Bitmap) {
                ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return bytes.toByteArray();
    }
}
