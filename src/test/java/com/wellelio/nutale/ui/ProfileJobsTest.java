package com.wellelio.nutale.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellelio.nutale.AppDriver;
import com.wellelio.nutale.AppTestBase;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.db.UserRepository;
import com.wellelio.nutale.db.entity.User;
import com.wellelio.nutale.rxApi.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.ReplacementServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, password, logout, about, help and the web page, signed in against the replacement server. */
public class ProfileJobsTest extends AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ReplacementServer server;
    private String token;

    @Before
    public void signIn() throws Exception {
        server = ReplacementServer.start(0, folder.newFolder());
        ApiClient.baseUrl = server.baseUrl();
        waitForDatabase();
        JsonObject signUp = call("POST", "dev/users", "{\"country_code\":\"1\",\"phone_number\":\"2025550100\",\"password\":\"secret1\",\"name\":\"Ann\"}");
        token = signUp.get("access_token").getAsString();
        DatabaseHolder.getInstance().getDatabase().userDao().insert(com.wellelio.nutale.JsonParser.fromJson(signUp.get("user").toString(), User.class));
        ApiClient.clearServices();
    }

    @After
    public void stopServer() {
        server.stop();
        ApiClient.baseUrl = ApiClient.productionUrl;
    }

    @Test
    public void profileChangesAvatarAndNameAndShowsAFailedSave() throws Exception {
        UserProfileActivity screen = open(UserProfileActivity.class, new Intent());
        waitFor(() -> text(screen, R.id.tv_name_text).equals("Ann"));

        // gallery, then the crop screen, then the upload and the profile change
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.civ_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6};
        File picked = folder.newFile("picked.png");
        Files.write(picked.toPath(), image);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(crop.getData().getPath()).toPath(), new File(cropped.getPath()).toPath());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        waitFor(() -> String.valueOf(UserRepository.getInstance().getUser().avatarUrl).startsWith(server.baseUrl()));
        String avatarUrl = UserRepository.getInstance().getUser().avatarUrl;
        assertEquals(avatarUrl, profile().get("avatar_url").getAsString());
        try (okhttp3.Response file = new OkHttpClient().newCall(new Request.Builder().url(avatarUrl).build()).execute()) {
            assertArrayEquals(image, file.body().bytes());
        }

        // a name over 16 characters keeps the dialog open
        screen.findViewById(R.id.tv_name).performClick();
        input(screen, "input_text", "Annabelle Smithson");
        assertEquals(screen.getString(R.string.msg_name_limit, "16"), lastToast());
        input(screen, "input_text", "Bea");
        waitFor(() -> "Bea".equals(UserRepository.getInstance().getUser().name));
        assertEquals("Bea", profile().get("name").getAsString());
        assertEquals("Bea", text(screen, R.id.tv_name_text));

        // the session ended elsewhere: the server refuses the change and says why
        call("POST", "api/v1/user/logout", null);
        screen.findViewById(R.id.tv_name_text).performClick();
        input(screen, "input_text", "Cleo");
        waitFor(() -> "token invalid or expired, please log in again".equals(lastToast()));
    }

    @Test
    public void passwordChangeNeedsValidInputAndTheCurrentPassword() throws Exception {
        UserProfileActivity profile = open(UserProfileActivity.class, new Intent());
        profile.findViewById(R.id.tv_reset_password).performClick();
        ModifyPasswordActivity screen = open(ModifyPasswordActivity.class, shadowOf(profile).getNextStartedActivity());
        EditText current = screen.findViewById(R.id.et_original_password), next = screen.findViewById(R.id.et_new_password);
        current.setText("secret1");
        next.setText("new-pw1");
        assertFalse(submit(screen).isEnabled());
        next.setText("newpw1");
        assertTrue(submit(screen).isEnabled());

        current.setText("secret9");
        shadowOf(screen).clickMenuItem(R.id.action_submit);
        waitFor(() -> screen.getString(R.string.err_password_error).equals(lastToast()));
        assertFalse(screen.isFinishing());

        current.setText("secret1");
        shadowOf(screen).clickMenuItem(R.id.action_submit);
        waitFor(screen::isFinishing);
        String logIn = "{\"country_code\":\"1\",\"phone_number\":\"2025550100\",\"password\":\"%s\"}";
        assertEquals(200, send("POST", "api/v1/user/login/mobile", String.format(logIn, "secret1")).get("ret").getAsInt());
        assertEquals(0, send("POST", "api/v1/user/login/mobile", String.format(logIn, "newpw1")).get("ret").getAsInt());
    }

    @Test
    public void logoutFromTheProfileOnlineAndOffline() throws Exception {
        AppDriver driver = new AppDriver();
        Activity profile = driver.launch(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class));
        driver.waitFor(() -> text(profile, R.id.tv_name_text).equals("Ann"));
        profile.findViewById(R.id.tv_quit).performClick();
        confirm((FragmentActivity) profile);
        driver.waitFor(() -> driver.top() instanceof LoginActivity);
        assertNull(UserRepository.getInstance().getUser());
        assertEquals(202, send("GET", "api/v1/user/profile", null).get("ret").getAsInt());

        // offline: only the local logout
        token = send("POST", "api/v1/user/login/mobile", "{\"country_code\":\"1\",\"phone_number\":\"2025550100\",\"password\":\"secret1\"}")
                .get("access_token").getAsString();
        DatabaseHolder.getInstance().getDatabase().userDao().insert(com.wellelio.nutale.JsonParser.fromJson(profile().toString(), User.class));
        shadowOf((ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity again = driver.launch(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class));
        driver.waitFor(() -> text(again, R.id.tv_name_text).equals("Ann"));
        again.findViewById(R.id.tv_quit).performClick();
        confirm((FragmentActivity) again);
        driver.waitFor(() -> driver.top() instanceof LoginActivity && UserRepository.getInstance().getUser() == null);
        assertEquals("Ann", profile().get("name").getAsString());
    }

    @Test
    public void aboutChecksForUpdatesAndAboutAndHelpOpenTheirPages() throws Exception {
        AboutActivity about = open(AboutActivity.class, new Intent());
        assertEquals("1.0", text(about, R.id.tv_about_version_name));
        about.findViewById(R.id.tv_new_version).performClick();
        waitFor(() -> about.getString(R.string.toast_new_version).equals(lastToast()));

        byte[] apk = {'P', 'K', 3, 4, 9};
        String url = JsonParser.parseString(new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "dev/file?name=app.apk")
                .post(RequestBody.create(MediaType.get("application/octet-stream"), apk)).build()).execute().body().string())
                .getAsJsonObject().get("url").getAsString();
        call("POST", "dev/settings", "{\"version\":{\"versionName\":\"1.1\",\"versionCode\":\"2\",\"downloadUrl\":\"" + url + "\",\"description\":\"Faster maps\"}}");
        about.findViewById(R.id.tv_new_version).performClick();
        waitFor(() -> dialog(about, "baseDialog") != null);
        View upgrade = dialog(about, "baseDialog").getView();
        assertEquals(about.getString(R.string.text_upgrade_title, "1.1"), text(upgrade, R.id.tv_title));
        assertEquals("Faster maps", text(upgrade, R.id.tv_message));
        upgrade.findViewById(R.id.btn_positive).performClick();
        waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        about.findViewById(R.id.tv_privacy_agreement).performClick();
        assertEquals("http://m.app.example/privacyPolicy", webPage(about));
        about.findViewById(R.id.tv_use_clause).performClick();
        assertEquals("http://m.app.example/useAgreement", webPage(about));
        HelpActivity help = open(HelpActivity.class, new Intent());
        help.findViewById(R.id.bt_nutale).performClick();
        assertEquals("http://m.app.example/introduction/vehicleGPS", webPage(help));
    }

    @Test
    public void webPageSendsTheLanguageGoesBackAndAnswersTheFileChooser() throws Exception {
        WebViewActivity screen = open(WebViewActivity.class, new Intent().putExtra("url", server.baseUrl() + "files/first"));
        WebView web = screen.findViewById(R.id.wv_web_view);
        assertEquals(server.baseUrl() + "files/first", shadowOf(web).getLastLoadedUrl());
        assertEquals("en", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));
        // the page was followed by a link
        shadowOf(web).pushEntryToHistory(server.baseUrl() + "files/first");
        shadowOf(web).pushEntryToHistory(server.baseUrl() + "files/second");
        screen.onBackPressed();
        assertEquals(server.baseUrl() + "files/first", web.getOriginalUrl());
        assertFalse(screen.isFinishing());

        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen[0]);
        // a payment link goes to its app, not into the page
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp"));
        assertEquals("alipays://platformapi/startapp", shadowOf(screen).getNextStartedActivity().getDataString());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    // ---- helpers

    private JsonObject profile() throws Exception {
        return call("GET", "api/v1/user/profile", null).getAsJsonObject("user");
    }

    private JsonObject call(String method, String path, String json) throws Exception {
        JsonObject body = send(method, path, json);
        assertEquals(body.toString(), 0, body.get("ret").getAsInt());
        return body;
    }

    private JsonObject send(String method, String path, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path)
                .method(method, json == null ? (method.equals("POST") ? RequestBody.create(null, new byte[0]) : null)
                        : RequestBody.create(MediaType.get("application/json"), json));
        request.header("Authorization", "Basic " + token);
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The url the screen handed to the web page screen it opened. */
    private static String webPage(Activity screen) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("url");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static DialogFragment dialog(FragmentActivity screen, String tag) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void confirm(FragmentActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        dialog(screen, "baseDialog").getView().findViewById(R.id.btn_positive).performClick();
    }

    private static void input(FragmentActivity screen, String tag, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog(screen, tag).getView();
        ((EditText) ((ViewGroup) view.findViewById(R.id.fl_dialog_content)).getChildAt(0)).setText(text);
        view.findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.view.MenuItem submit(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_submit);
    }

    private static String lastToast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    /** Runs the main looper, with the clock moving and the other threads working, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }
}
