/*
 * Stands in for the key/value file cache that AppCache uses (an obfuscated build of a small
 * "simple cache" library that no registry serves); the names are kept because AppCache calls them.
 * One file per key under the directory, holding the value's bytes: a String as UTF-8, JSON as its
 * text, a Bitmap as PNG, any other Serializable as Java serialization. A missing key reads as null.
 */
package b.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;

public class a_2 {

    private final File dir;

    private a_2(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /** The cache kept in the directory. */
    public static a_2 a(File dir) {
        return new a_2(dir);
    }

    /** The application-wide cache, in a fixed directory under the app's files. */
    public static a_2 a(Context context) {
        return new a_2(new File(context.getFilesDir(), "appcache"));
    }

    private File file(String key) {
        try {
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(String key, byte[] value) {
        try {
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                out.write(value);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void a(String key, String value) {
        write(key, utf8(value));
    }

    public void a(String key, byte[] value) {
        write(key, value);
    }

    public void a(String key, Bitmap value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        value.compress(Bitmap.CompressFormat.PNG, 100, out);
        write(key, out.toByteArray());
    }

    public void a(String key, JSONObject value) {
        a(key, value.toString());
    }

    public void a(String key, JSONArray value) {
        a(key, value.toString());
    }

    public void a(String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            write(key, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The stored bytes, or null when the key has none. */
    public byte[] d(String key) {
        File f = file(key);
        if (!f.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public String a(String key) {
        byte[] data = d(key);
        return data == null ? null : new String(data, java.nio.charset.Charset.forName("UTF-8"));
    }

    public JSONObject b(String key) {
        String text = a(key);
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONArray c(String key) {
        String text = a(key);
        try {
            return text == null ? null : new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public Object e(String key) {
        byte[] data = d(key);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes what a Bitmap put or a byte[] put of an encoded image stored. */
    public Bitmap f(String key) {
        byte[] data = d(key);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Removes the key's value. */
    public void g(String key) {
        file(key).delete();
    }

    private static byte[] utf8(String value) {
        return value.getBytes(java.nio.charset.Charset.forName("UTF-8"));
    }
}
