/*
 * Works with a picked image in two steps that meet at FileUtils.getTempImageFile:
 * prepareImageIntent copies the picked content into that file, and cropImage then starts the crop
 * screen from it, writing to crop_image.png in the cache directory. When the crop result comes
 * back, getImagePathFromIntent takes the output file's path from its data.
 */
package com.wellelio.nutale.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.soundcloud.android.crop.Crop;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Square crop of the temp image (FileUtils.getTempImageFile) with android-crop. The crop result
 * comes back under Crop.REQUEST_CROP (6709).
 */
public class PhotoUtils {

    public static void cropImage(Activity activity) {
        File source = FileUtils.getTempImageFile(activity);
        // The path is joined by plain concatenation, so getCacheDirPath must end with a separator.
        File cropped = new File(FileUtils.getCacheDirPath(activity) + "crop_image.png");
        Crop.of(Uri.fromFile(source), Uri.fromFile(cropped)).asSquare().start(activity);
    }

    /**
     * Copies the picked image into the temp image file; false when there is none or it can't be
     * read.
     */
    public static boolean prepareImageIntent(Activity activity, Intent data) {
        File target = FileUtils.getTempImageFile(activity);
        // Checked before anything is opened, so a pick with no data, or no temp file, returns
        // false with nothing written.
        if (data == null || data.getData() == null || target == null) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(data.getData());
            out = new FileOutputStream(target);
            FileUtils.copyStream(in, out);
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed on every path, and a failing close does not change the
            // returned value.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String getImagePathFromIntent(Intent data) {
        // Crop.getOutput reads the output Uri from the result data; for the file Uri passed in
        // cropImage its path is the cropped image file.
        return Crop.getOutput(data).getPath();
    }
}
