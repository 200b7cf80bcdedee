/*
 * Covers the user-profile jobs against the test server with a freshly signed-up user: the avatar
 * and name changes, password change, logout online and offline, the update check and install, and
 * the web page screen. Each test drives a screen, then checks both the app's local user and the
 * server's stored profile. Calls marked "call" use the session's token, while "send" passes one
 * explicitly.
 */
package com.wellelio.nutale.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.wellelio.nutale.AppDriver;
import com.wellelio.nutale.R;
import com.wellelio.nutale.ServerTestBase;
import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.db.UserRepository;
import com.wellelio.nutale.db.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, password, logout, about, help and the web page, signed in against the replacement server. */
public class ProfileJobsTest extends ServerTestBase {

    @Before
    public void signIn() throws Exception {
        // Every test starts from this signed-up user, whose name the profile screen shows.
        signUp("{\"country_code\":\"1\",\"phone_number\":\"2025550100\",\"password\":\"secret1\",\"name\":\"Ann\"}");
    }

    @Test
    public void profileChangesAvatarAndNameAndShowsAFailedSave() throws Exception {
        UserProfileActivity screen = open(UserProfileActivity.class, new Intent());
        // The name arrives from the server, so the test waits before touching the screen.
        waitFor(() -> text(screen, R.id.tv_name_text).equals("Ann"));

        // gallery, then the crop screen, then the upload and the profile change
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6};
        // The image goes through the gallery pick, the crop and the upload before the profile is
        // changed.
        pickImage(screen, R.id.civ_avatar, image);
        // String.valueOf lets the wait run while avatarUrl is still null, since null reads as
        // "null" and does not match.
        waitFor(() -> String.valueOf(UserRepository.getInstance().getUser().avatarUrl).startsWith(server.baseUrl()));
        String avatarUrl = UserRepository.getInstance().getUser().avatarUrl;
        assertEquals(avatarUrl, profile().get("avatar_url").getAsString());
        // The file behind the new avatar URL holds exactly the picked bytes.
        assertArrayEquals(image, download(avatarUrl));

        // a name over 16 characters keeps the dialog open
        screen.findViewById(R.id.tv_name).performClick();
        // Eighteen characters is over the 16 limit, so a toast is shown and the dialog stays open
        // for a second attempt.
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
        // The toast carries the server's own message for the refused change.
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
        // A hyphen in the new password keeps submit disabled; without it, submit enables.
        assertFalse(submit(screen).isEnabled());
        next.setText("newpw1");
        assertTrue(submit(screen).isEnabled());

        current.setText("secret9");
        shadowOf(screen).clickMenuItem(R.id.action_submit);
        waitFor(() -> screen.getString(R.string.err_password_error).equals(lastToast()));
        // A wrong current password leaves the screen open after the error toast.
        assertFalse(screen.isFinishing());

        current.setText("secret1");
        shadowOf(screen).clickMenuItem(R.id.action_submit);
        waitFor(screen::isFinishing);
        String logIn = "{\"country_code\":\"1\",\"phone_number\":\"2025550100\",\"password\":\"%s\"}";
        assertEquals(200, send("POST", "api/v1/user/login/mobile", null, String.format(logIn, "secret1")).get("ret").getAsInt());
        // Afterwards the server answers the old password with ret 200 and the new one with ret 0,
        // which shows the change reached the server.
        assertEquals(0, send("POST", "api/v1/user/login/mobile", null, String.format(logIn, "newpw1")).get("ret").getAsInt());
    }

    @Test
    public void logoutFromTheProfileOnlineAndOffline() throws Exception {
        // AppDriver tracks the activity on top, which is needed because logout replaces the
        // profile with the login screen.
        AppDriver driver = new AppDriver();
        Activity profile = driver.launch(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class));
        driver.waitFor(() -> text(profile, R.id.tv_name_text).equals("Ann"));
        profile.findViewById(R.id.tv_quit).performClick();
        confirm((FragmentActivity) profile);
        driver.waitFor(() -> driver.top() instanceof LoginActivity);
        assertNull(UserRepository.getInstance().getUser());
        // The old token is now answered with ret 202 by the server.
        assertEquals(202, send("GET", "api/v1/user/profile", token, null).get("ret").getAsInt());

        // offline: only the local logout
        token = send("POST", "api/v1/user/login/mobile", null, "{\"country_code\":\"1\",\"phone_number\":\"2025550100\",\"password\":\"secret1\"}")
                .get("access_token").getAsString();
        // Storing the profile locally signs the app in again with the freshly issued token.
        DatabaseHolder.getInstance().getDatabase().userDao().insert(com.wellelio.nutale.JsonParser.fromJson(profile().toString(), User.class));
        shadowOf((ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity again = driver.launch(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class));
        driver.waitFor(() -> text(again, R.id.tv_name_text).equals("Ann"));
        again.findViewById(R.id.tv_quit).performClick();
        confirm((FragmentActivity) again);
        driver.waitFor(() -> driver.top() instanceof LoginActivity && UserRepository.getInstance().getUser() == null);
        // The offline logout never reached the server, so the profile is still readable there with
        // the new token.
        assertEquals("Ann", profile().get("name").getAsString());
    }

    @Test
    public void aboutChecksForUpdatesAndAboutAndHelpOpenTheirPages() throws Exception {
        AboutActivity about = open(AboutActivity.class, new Intent());
        assertEquals("1.0", text(about, R.id.tv_about_version_name));
        about.findViewById(R.id.tv_new_version).performClick();
        // With no newer version published, the update check only shows a toast.
        waitFor(() -> about.getString(R.string.toast_new_version).equals(lastToast()));

        byte[] apk = {'P', 'K', 3, 4, 9};
        String url = upload("app.apk", apk);
        // Publishes version 1.1 with the uploaded file as its download, so the next check offers
        // an upgrade.
        call("POST", "dev/settings", "{\"version\":{\"versionName\":\"1.1\",\"versionCode\":\"2\",\"downloadUrl\":\"" + url + "\",\"description\":\"Faster maps\"}}");
        about.findViewById(R.id.tv_new_version).performClick();
        waitFor(() -> dialog(about, "baseDialog") != null);
        View upgrade = dialog(about, "baseDialog").getView();
        assertEquals(about.getString(R.string.text_upgrade_title, "1.1"), text(upgrade, R.id.tv_title));
        assertEquals("Faster maps", text(upgrade, R.id.tv_message));
        upgrade.findViewById(R.id.btn_positive).performClick();
        // The download runs asynchronously, so the test waits for the install intent to be
        // started.
        waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at a local file holding the uploaded bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        about.findViewById(R.id.tv_privacy_agreement).performClick();
        // The privacy and terms rows and the help entry each open the web screen, with their
        // page's url passed as the extra.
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
        // The page is requested with an Accept-Language header taken from the locale, "en" here.
        assertEquals("en", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));
        // the page was followed by a link
        shadowOf(web).pushEntryToHistory(server.baseUrl() + "files/first");
        shadowOf(web).pushEntryToHistory(server.baseUrl() + "files/second");
        screen.onBackPressed();
        assertEquals(server.baseUrl() + "files/first", web.getOriginalUrl());
        // Back moves within the page history instead of closing the screen.
        assertFalse(screen.isFinishing());

        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        // The chrome client accepts the chooser request and starts a chooser for a result. The
        // picked URI is then passed to the callback as a one-element array.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen[0]);
        // a payment link goes to its app, not into the page
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp"));
        assertEquals("alipays://platformapi/startapp", shadowOf(screen).getNextStartedActivity().getDataString());
        // a secure page loads no plain-HTTP content
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        screen.onBackPressed();
        // With no history left to go back to, back closes the screen.
        assertTrue(screen.isFinishing());
    }

    // ---- helpers

    private JsonObject profile() throws Exception {
        // Reads the server's stored profile with the test's current token.
        return call("GET", "api/v1/user/profile", null).getAsJsonObject("user");
    }

    /** The url the screen handed to the web page screen it opened. */
    private static String webPage(Activity screen) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        // Fails unless the screen actually opened the web screen, before reading its url extra.
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("url");
    }
}
