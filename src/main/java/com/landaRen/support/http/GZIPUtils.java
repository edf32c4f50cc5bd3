/*
 * Inflates a complete gzip byte array in memory and hands back the input when that fails.
 */
package com.landaRen.support.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import com.landaRen.support.utils.LogUtils;

public class GZIPUtils {

    private GZIPUtils() {
    }

    /**
     * Inflates gzip data. Null or empty input is returned as it is, and so is data that is not
     * valid gzip, so the body is never lost.
     */
    public static byte[] uncompress(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return bytes;
        }
        // The GZIPInputStream constructor already reads the gzip header, so non-gzip input fails
        // here; try-with-resources closes the stream either way.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A stream cut off midway also lands here, and its partial output is dropped.
            LogUtils.w("not gzip data, kept as it is", e);
            return bytes;
        }
    }
}
