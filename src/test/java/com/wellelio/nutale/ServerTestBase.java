/*
 * Each test gets its own replacement server, started on a fresh temporary folder, and the app's
 * ApiClient points at it. The helpers build requests with OkHttp and parse the JSON answers.
 * call() requires ret 0 and sends the token that signUp() sets. Device reports, binding and
 * uploads go through the server's routes, so the test data sits on the server as the app would
 * find it. pickImage drives the photo-choice dialog, the gallery and the crop screen by answering
 * their activity results.
 */
package com.wellelio.nutale;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.gson.JsonObject;
import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.db.entity.User;
import com.wellelio.nutale.rxApi.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import backend.ReplacementServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A replacement server (stubs/backend) for each test, on its own data in a temporary folder, with
 * the app pointed at it. Tests set up their data through the server's routes (its dev/ ones too).
 */
public abstract class ServerTestBase extends AppTestBase {

    /**
     * JUnit creates the folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /** The server's data, kept to start it again on the same data. */
    protected File serverDir;
    protected ReplacementServer server;
    /** The signed-in user's access token, which call() sends; none before a sign-up. */
    protected String token;

    @Before
    public void startServer() throws Exception {
        serverDir = folder.newFolder();
        // Port 0 lets the server pick a free port, so baseUrl() has to be read after the start.
        server = ReplacementServer.start(0, serverDir);
        ApiClient.baseUrl = server.baseUrl();
        // Services built for an earlier base URL are dropped, so the next call builds them against
        // this server.
        ApiClient.clearServices();
    }

    @After
    public void stopServer() {
        // Runs after every test, including failed ones, so no server outlives its test.
        server.stop();
    }

    /** A request with that access token (none if null); returns the answer, whatever its ret. */
    protected JsonObject send(String method, String path, String token, String json) throws IOException {
        // OkHttp needs a body for POST, so a POST without JSON sends an empty one. Other methods
        // without JSON send none.
        RequestBody body = json != null ? RequestBody.create(MediaType.get("application/json"), json)
                : method.equals("POST") ? RequestBody.create(null, new byte[0]) : null;
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path).method(method, body);
        // The token is sent as "Basic <token>", the same form the app's profile request uses.
        if (token != null) request.header("Authorization", "Basic " + token);
        // The response is closed by try-with-resources. The body must be a JSON object, or parsing
        // throws.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** A request with the signed-in user's token, which the server must answer with ret 0. */
    protected JsonObject call(String method, String path, String json) throws IOException {
        JsonObject answer = send(method, path, token, json);
        // The whole answer becomes the failure message, so a wrong ret shows what the server said.
        assertEquals(answer.toString(), 0, answer.get("ret").getAsInt());
        return answer;
    }

    /** Makes the account and stores its user as a login does; call() then sends its token. */
    protected void signUp(String account) throws Exception {
        // Waits for the database before the user row is inserted below.
        waitForDatabase();
        JsonObject signUp = call("POST", "dev/users", account);
        token = signUp.get("access_token").getAsString();
        // Stores the user the server returned, in the same way a login does.
        DatabaseHolder.getInstance().getDatabase().userDao().insert(JsonParser.fromJson(signUp.get("user").toString(), User.class));
        // Services built before the sign-up are dropped and built again on next use.
        ApiClient.clearServices();
    }

    /** What the device sends on the server's device route. */
    protected JsonObject report(String imei, String fields) throws IOException {
        // fields is pasted in as raw JSON members after "imei", for example
        // "\"register\":{\"model\":\"G1\"}".
        return call("POST", "device/report", "{\"imei\":\"" + imei + "\"," + fields + "}");
    }

    /** A position as the device reports it: there from start to end (0 while it stays). */
    protected static String position(double[] spot, long start, long end) {
        // start fills both create_time and start_time. The coordinates use %f, so they are written
        // with six decimals.
        return String.format(Locale.US, "{\"latitude\":%f,\"longitude\":%f,\"create_time\":%d,\"start_time\":%d,\"end_time\":%d}",
                spot[0], spot[1], start, start, end);
    }

    /** Binds the device to the signed-in user; returns the locator as the server answers it. */
    protected JsonObject bindDevice(String imei) throws IOException {
        return call("POST", "api/v1/locators/imei", "{\"imei\":\"" + imei + "\"}").getAsJsonObject("locator");
    }

    /** Puts a file on the server; returns its url. */
    protected String upload(String name, byte[] bytes) throws IOException {
        // The name goes into the query string exactly as given.
        Request request = new Request.Builder().url(server.baseUrl() + "dev/file?name=" + name)
                .post(RequestBody.create(MediaType.get("application/octet-stream"), bytes)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject().get("url").getAsString();
        }
    }

    protected static byte[] download(String url) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    /** Taps the view for the photo choice, takes the gallery and answers for the gallery and the crop screen. */
    protected void pickImage(Activity screen, int view, byte[] image) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(view).performClick();
        // Lets the click's work run so the choice dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 of the choice dialog is the gallery.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // newFile throws when the file already exists, so this can run only once per test.
        File picked = folder.newFile("picked.png");
        Files.write(picked.toPath(), image);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Copies the picked image to the crop output, standing in for the crop screen's work.
        Files.copy(new File(crop.getData().getPath()).toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
    }
}
