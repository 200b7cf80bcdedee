package com.wellelio.nutale;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash trace as text, and the file it is saved in.
 */
public class CrashLogUtil {

    public static String getStackTrace(Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Writes the content to a new time-stamped file in dir, headed by the app version and device
     * when withHeader is set. Returns the file's path, or null when it can't be written.
     */
    public static String saveLog(Context context, String dir, String content, boolean withHeader) {
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        File file = new File(dir, "crash-" + time + ".log");
        try (FileWriter writer = new FileWriter(file)) {
            if (withHeader) {
                writer.write(context.getPackageName() + " " + Build.MANUFACTURER + " " + Build.MODEL
                        + " Android " + Build.VERSION.RELEASE + " " + time + "\n");
            }
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
