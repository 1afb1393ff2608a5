/*
 * GZIP helpers working fully in memory. compress returns null for null input and passes
 * IOException on to the caller. decompress returns null for null input or any failure, and drops
 * whatever it had already inflated.
 */
package com.zenlevex.cloud.sign.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 压缩解压
 */
public class GzipUtils {
    /**
     * 压缩GZip
     *
     */
    public static byte[] compress(byte[] data) throws IOException {
        if (data == null)
            return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data);
        // Closing the GZIP stream writes the trailer into bos, so the bytes must be read only
        // after this call.
        gzip.close();
        return bos.toByteArray();
    }

    public static byte[] decompress(byte[] data) {
        byte[] b = null;
        try {
            if (data != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                ByteArrayInputStream bis = new ByteArrayInputStream(data);

                GZIPInputStream zi = new GZIPInputStream(bis);

                byte[] buf = new byte[256];

                int num = -1;

                // Reads up to 256 bytes at a time until read returns -1 at the end of the stream.
                // Data that is truncated or not GZIP throws, and the catch leaves b null.
                while ((num = zi.read(buf)) >= 0) {
                    bos.write(buf, 0, num);
                }

                b = bos.toByteArray();

            }
        } catch (Exception e) {

        }
        return b;
    }
}
