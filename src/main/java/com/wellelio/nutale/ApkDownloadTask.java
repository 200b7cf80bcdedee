package com.wellelio.nutale;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.wellelio.nutale.util.FileUtils;
import com.wellelio.nutale.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK at the given URL into the app's file folder and opens the installer on it.
 * A failed download shows a toast.
 */
public class ApkDownloadTask extends AsyncTask<String, Void, File> {
    private final Activity activity;

    public ApkDownloadTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected File doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            File file = new File(NutaleApplication.getInstance().getFileDir(), "nutale.apk");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                FileUtils.copyStream(in, out);
            } finally {
                out.close();
                in.close();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            ToastUtils.showToast(activity, R.string.toast_download_fail);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
