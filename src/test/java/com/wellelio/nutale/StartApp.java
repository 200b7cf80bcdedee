/*
 * Launches the app the way its launcher would and points it at the server named by -Dserver.url.
 * It can also make the account and log in. It then writes the visible texts of the final screen to
 * a text file and a PNG picture of that screen. The driver advances the app between steps, and
 * describe walks the view tree depth-first.
 */
package com.wellelio.nutale;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The README start command's runner (stubs/start.sh), not part of the test suite (its name is not
 * one surefire picks up). Starts the app from its launcher against the server at -Dserver.url,
 * optionally logs in with -Dapp.phone / -Dapp.password (-Dapp.country, default +86; the account is
 * made on the server first if it is missing), then writes what the screen shows to
 * -Dapp.out/screen.txt and a picture of it to -Dapp.out/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without the property, the app keeps its own default base URL.
        ApiClient.baseUrl = System.getProperty("server.url", ApiClient.baseUrl);
        ApiClient.clearServices();
        File out = new File(System.getProperty("app.out", "start-app"));
        out.mkdirs();

        AppDriver driver = new AppDriver();
        // The launch intent the package manager gives for the app, as a home screen would use.
        Activity screen = driver.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        String phone = System.getProperty("app.phone", "");
        // Logs in only when a phone number is given and the app actually opened on the login
        // screen.
        if (!phone.isEmpty() && screen instanceof LoginActivity) {
            String country = System.getProperty("app.country", "+86");
            String password = System.getProperty("app.password", "");
            // dev route of the replacement server; an existing account answers "already registered"
            String account = "{\"country_code\":\"" + country.replace("+", "") + "\",\"phone_number\":\"" + phone
                    + "\",\"password\":\"" + password + "\"}";
            // The answer is closed without being read, so an already registered account is no
            // obstacle.
            new OkHttpClient().newCall(new Request.Builder().url(ApiClient.baseUrl + "dev/users")
                    .post(RequestBody.create(MediaType.parse("application/json"), account)).build()).execute().close();
            ((TextView) screen.findViewById(R.id.tv_country)).setText(country);
            ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
            ((EditText) screen.findViewById(R.id.et_password)).setText(password);
            screen.findViewById(R.id.btn_login).performClick();
            // settle returns the screen the app ends on after the login.
            screen = driver.settle();
        }

        StringBuilder text = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
        describe(screen.getWindow().getDecorView(), text);
        // Only the latest toast is reported.
        if (ShadowToast.getLatestToast() != null) {
            text.append("Toast: ").append(toastText()).append('\n');
        }
        // Written as UTF-8 so that non-ASCII screen texts survive.
        try (PrintWriter writer = new PrintWriter(new File(out, "screen.txt"), "UTF-8")) {
            writer.print(text);
        }

        View root = screen.getWindow().getDecorView();
        // Sized from the decor view's laid-out size. The mdpi qualifier has one pixel per dp, so
        // this gives 360 by 640 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /** Visible texts, hints of empty fields, top to bottom. */
    private static void describe(View view, StringBuilder text) {
        // A view that is not visible hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView field = (TextView) view;
            // EditText counts as a field and any other clickable TextView (a Button, for example)
            // as a button. Everything else is plain text.
            String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
            if (field.getText().length() > 0) {
                text.append(kind).append(": ").append(field.getText()).append('\n');
            } else if (field.getHint() != null) {
                text.append(kind).append(" (empty): ").append(field.getHint()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The app's toasts carry their own view (ToastUtils), so their text is read from it. */
    private static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        TextView textView = view == null ? null : (TextView) view.findViewById(R.id.tv_toast_text);
        // If the toast has no view, or its view lacks tv_toast_text, the shadow's recorded text is
        // used instead.
        return textView != null ? textView.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
