/*
 * Opens each account-area screen under Robolectric with no reachable server. For each one it
 * checks that the layout inflated, that the expected widget types sit under their ids, and that
 * extras passed in show up as text. A shared Locator built by locator() feeds the screens that
 * need a device. host() puts a fragment into an empty activity for screens whose content is a
 * fragment. The settings screens read the locator from the database, so that test stores it before
 * opening them, and every test launches and reads screens through the base-class helpers shown()
 * and text().
 */
package com.wellelio.nutale.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.wellelio.nutale.AppTestBase;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.db.entity.Device;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.Mobile;
import com.wellelio.nutale.db.entity.Owner;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.ui.fragment.RegisterFragment;
import com.wellelio.nutale.ui.widget.CircleImageView;
import com.wellelio.nutale.ui.widget.CirclePageIndicator;
import com.wellelio.nutale.ui.widget.ClearEditText;
import com.wellelio.nutale.ui.widget.LoopViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens each account-area screen with the extras its launcher passes: layouts inflate, views are found. */
public class AccountScreensTest extends AppTestBase {

    @Before
    public void noServer() {
        // Runs before each test, so every request the screens make goes to this local address, and
        // only then clears the client's services.
        ApiClient.baseUrl = "http://127.0.0.1:9/";
        ApiClient.clearServices();
    }

    /**
     * The device phone and the owner phone differ on purpose. The bind guide's assertions can then
     * tell that it shows the owner's number (13900139000) while the settings screen shows the
     * device's (13800138000).
     */
    private static Locator locator() {
        Locator locator = new Locator();
        locator.uuid = "l1";
        locator.device = new Device();
        locator.device.name = "Car";
        locator.device.mobile = new Mobile("86", "13800138000");
        locator.device.owner = new Owner();
        locator.device.owner.name = "Ann";
        locator.device.owner.mobiles.add(new Mobile("86", "13900139000"));
        return locator;
    }

    /** Hosts a fragment whose host activity is still an empty shell. */
    private static <T extends FragmentActivity> T host(Class<T> screen, Fragment fragment) {
        // The activity is launched with an empty intent first; commitNow then attaches the
        // fragment at once, so its views can be found as soon as this returns.
        T activity = shown(screen, new Intent());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @Test
    public void loginRegisterAndPasswordScreensOpen() {
        Activity login = shown(LoginActivity.class, new Intent());
        assertTrue(login.findViewById(R.id.et_phone) instanceof ClearEditText);
        // Only the leading plus is checked, since no country is passed in and the default comes
        // from the screen itself.
        assertTrue(text(login, R.id.tv_country).startsWith("+"));
        assertNotNull(login.findViewById(R.id.tv_register));

        Activity register = host(RegisterActivity.class, new RegisterFragment());
        // With the phone field still empty, the get-code button starts disabled.
        assertFalse(register.findViewById(R.id.btn_get_code).isEnabled());
        assertNotNull(register.findViewById(R.id.tv_privacy_agreement));

        Activity reset = shown(ResetPasswordActivity.class, new Intent());
        assertEquals("Reset password", reset.getTitle().toString());
        assertTrue(reset.findViewById(R.id.et_phone) instanceof ClearEditText);

        assertNotNull(shown(ModifyPasswordActivity.class, new Intent()).findViewById(R.id.et_new_password));
    }

    @Test
    public void bindingAndBannerScreensOpen() {
        Activity guide = shown(BindGuideActivity.class, new Intent().putExtra("locator", locator()));
        // The form is prefilled from the locator's owner: the name, the country code with a plus
        // in front, and the owner's first mobile.
        assertEquals("Ann", text(guide, R.id.et_name));
        assertEquals("+86", text(guide, R.id.tv_country));
        assertEquals("13900139000", text(guide, R.id.et_phone));

        assertTrue(shown(BindWithIMEIActivity.class, new Intent()).findViewById(R.id.et_imei) instanceof ClearEditText);

        Activity banner = shown(BannerActivity.class, new Intent());
        assertTrue(banner.findViewById(R.id.vp_banner) instanceof LoopViewPager);
        assertTrue(banner.findViewById(R.id.indicator) instanceof CirclePageIndicator);
        assertNotNull(banner.findViewById(R.id.tv_quit));
    }

    @Test
    public void profileInfoAndPushScreensOpen() {
        Activity about = shown(AboutActivity.class, new Intent());
        // Expects the version name of the test build to read 1.0.
        assertEquals("1.0", text(about, R.id.tv_about_version_name));
        assertNotNull(about.findViewById(R.id.tv_new_version));
        assertNotNull(shown(HelpActivity.class, new Intent()).findViewById(R.id.bt_nutale));

        Activity web = shown(WebViewActivity.class, new Intent().putExtra("url", "http://127.0.0.1:9/page"));
        assertTrue(web.findViewById(R.id.wv_web_view) instanceof WebView);
        assertTrue(web.findViewById(R.id.pb_web_view) instanceof ProgressBar);

        Activity profile = shown(UserProfileActivity.class, new Intent());
        assertTrue(profile.findViewById(R.id.civ_avatar) instanceof CircleImageView);
        assertNotNull(profile.findViewById(R.id.tv_name_text));
        // no user stored: the avatar opens no photo picker, whose crop would have no user to change
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profile.findViewById(R.id.civ_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(profile.getFragmentManager().findFragmentByTag("pick_photo"));

        // the forced-upgrade dialog (type 2) stays up; type 0 finishes at once
        FragmentActivity upgrade = shown(DialogBoxForPushActivity.class,
                new Intent().putExtra("type", 2).putExtra("downloadUrl", "http://127.0.0.1:9/app.apk"));
        assertNotNull(upgrade.getSupportFragmentManager().findFragmentByTag("baseDialog"));
        // Built with no extras at all, the same screen is already finishing right after setup.
        assertTrue(Robolectric.buildActivity(DialogBoxForPushActivity.class).setup().get().isFinishing());
    }

    @Test
    public void sharingAndSettingScreensOpen() throws Exception {
        Activity shares = shown(NutaleG1ShareMgrActivity.class, new Intent().putExtra("locator", locator()));
        assertTrue(shares.findViewById(R.id.rv_list) instanceof RecyclerView);
        Activity invite = shown(SendShareInviteActivity.class, new Intent().putExtra("locator", locator()));
        assertNotNull(invite.findViewById(R.id.btn_share_nut_app));

        // the settings fragments observe the stored locator, so it is stored first
        waitForDatabase();
        Locator g1 = locator();
        g1.uuid = "l2";
        // The second locator differs only in uuid and pid, the pid being the one the G1 tests
        // register with; its settings screen shows the shutdown entry.
        g1.device.pid = 34;
        // A fresh locator() with the same field values as the intent's extra is stored, so the
        // settings screen finds stored data for uuid l1.
        DatabaseHolder.getInstance().getDatabase().locatorDao().insert(locator());
        DatabaseHolder.getInstance().getDatabase().locatorDao().insert(g1);
        Activity settings = shown(NutaleSettingActivity.class, new Intent().putExtra("locator", locator()));
        assertEquals("Car", text(settings, R.id.tv_name));
        // The device phone is shown as the country code in brackets, followed by the number.
        assertEquals("(+86)13800138000", text(settings, R.id.tv_phone));
        assertNotNull(settings.findViewById(R.id.tv_setting_rental));

        Activity g1Settings = shown(NutaleSettingActivity.class, new Intent().putExtra("locator", g1));
        assertEquals("Shut down", text(g1Settings, R.id.tv_setting_shutdown));
        assertTrue(g1Settings.findViewById(R.id.civ_avatar) instanceof CircleImageView);
    }
}
