/*
 * Copies streams and locates a temporary image file inside the app's external cache directory.
 * getTempImageFile builds on getCacheDirPath, whose trailing separator lets the file name be
 * appended directly.
 */
package com.wellelio.nutale.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        final int BUFFER_SIZE = 8 * 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        int dataSize = 0;
        // Reads in 8 KB chunks until read returns -1. Neither stream is flushed or closed here, so
        // the caller owns both.
        while ((dataSize = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
            out.write(buffer, 0, dataSize);
        }
    }

    public static String getCacheDirPath(Context context) {
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            return externalCacheDir.getPath() + File.separator;
        }
        // Null means external storage is unavailable, which getTempImageFile turns into a null
        // file.
        return null;
    }

    public static File getTempImageFile(Context context) {
        String cacheDir = getCacheDirPath(context);
        if (TextUtils.isEmpty(cacheDir)) {
            return null;
        }

        // The same fixed name is used on every call, and the file is not created here.
        return new File(cacheDir + "temp_image.png");
    }

}
