/*
 * Drives the app's account and start-up screens under Robolectric, always entering through
 * MainActivity with an AppDriver and preparing accounts, devices and SMS codes through the base
 * class's call, send and report helpers. Each test first sets up server or database state. It then
 * clicks views and menu items and waits for the driver's top activity, a toast or the map camera
 * to change. Only then does it assert on UserRepository, the locator DAO and PreferenceUtils. The
 * helpers at the end build JSON bodies and read back toasts, menu state, strings and map targets.
 */
package com.wellelio.nutale.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.bingerz.android.countrycodepicker.CountryCodeActivity;
import com.google.gson.JsonObject;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.AppDriver;
import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.R;
import com.wellelio.nutale.ServerTestBase;
import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.db.UserRepository;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.Position;
import com.wellelio.nutale.db.entity.User;
import com.wellelio.nutale.ui.fragment.MapBaseFragment;
import com.wellelio.nutale.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset the password and the app's start, from the launcher against the replacement server. */
public class AccountJobsTest extends ServerTestBase {

    /**
     * The same device number is reported, bound and looked up by IMEI across tests, so report,
     * bindDevice and the imei request body must all use this one value.
     */
    private static final String IMEI = "860000000000001";

    /**
     * Shared by the steps of one test; later start-ups in the app-start and sharing tests use new
     * AppDriver instances instead of this one.
     */
    private final AppDriver driver = new AppDriver();

    @Test
    public void logInChecksTheFormThenStoresUserAndLocators() throws Exception {
        // The account is created through the dev endpoint and its access token is kept in the
        // inherited token field before the device is reported and bound.
        token = call("POST", "dev/users", account("86", "13800138000", "abc123")).get("access_token").getAsString();
        report(IMEI, "\"register\":{\"model\":\"G1\",\"name\":\"Car\"}");
        bindDevice(IMEI);
        // With no stored user, MainActivity hands off to LoginActivity, and the assertion below
        // depends on that.
        Activity login = driver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(login instanceof LoginActivity);

        login.findViewById(R.id.tv_country).performClick();
        // settle returns the activity now on top, here the country picker opened by the tap.
        CountryCodeActivity picker = (CountryCodeActivity) driver.settle();
        ListView countries = findList(picker);
        // Every row is scanned for the exact label "China +86" and only that row is clicked; if no
        // row matches, nothing is clicked and the +86 check below fails.
        for (int i = 0; i < countries.getCount(); i++) {
            if ("China +86".equals(countries.getItemAtPosition(i))) {
                countries.performItemClick(null, i, i);
            }
        }
        // Picking a country finishes the picker, so settling lands back on the same login
        // instance.
        assertEquals(login, driver.settle());
        assertEquals("+86", text(login, R.id.tv_country));

        // The form checks run in this order: empty phone, a ten-digit number rejected for +86, a
        // valid number with no password, then a three-character password. Each is read as the
        // toast tapLogin sees right after the click.
        assertEquals(string(R.string.login_empty_phone), tapLogin(login, "", ""));
        assertEquals(string(R.string.login_input_valid_phone), tapLogin(login, "2380013800", ""));
        assertEquals(string(R.string.login_empty_pwd), tapLogin(login, "13800138000", ""));
        assertEquals(string(R.string.et_hint_input_password), tapLogin(login, "13800138000", "abc"));
        // offline: the toast, and no loader left behind
        ConnectivityManager network = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored once the offline case is done.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // With no active network even a well-formed form gives the no-network toast, and settling
        // afterwards must leave no LoadingDialog behind.
        assertEquals(string(R.string.err_no_network), tapLogin(login, "13800138000", "abc124"));
        driver.settle();
        assertTrue(((LoginActivity) login).getSupportFragmentManager().getFragments().stream()
                .noneMatch(fragment -> fragment instanceof LoadingDialog));
        shadowOf(network).setActiveNetworkInfo(online);
        // Back online, the wrong password is answered later rather than at once, so the error
        // toast is waited for instead of being returned by tapLogin, and no user is stored.
        tapLogin(login, "13800138000", "abc124");
        driver.waitFor(() -> string(R.string.err_password_error).equals(lastToast()));
        assertEquals(null, UserRepository.getInstance().getUser());

        // The correct password. Afterwards the saved country code is "86" without the plus sign,
        // although the label shows "+86".
        tapLogin(login, "13800138000", "abc123");
        // the new device has no owner yet: the owner form comes first
        driver.waitFor(() -> driver.top() instanceof BindGuideActivity);
        User user = UserRepository.getInstance().getUser();
        assertEquals("13800138000", user.getPhoneNumber());
        // Only the first locator is read, since this account has exactly one bound device.
        assertEquals(IMEI, DatabaseHolder.getInstance().getDatabase().locatorDao().getAll().get(0).getIMEI());
        assertEquals("13800138000", PreferenceUtils.getSavedPhoneNumber(login));
        assertEquals("86", PreferenceUtils.getSavedCountryCode(login));
    }

    @Test
    public void registerGetsACodeOrSendsAKnownNumberBackToLogin() throws Exception {
        // The account exists before launch, so the first number typed on the register screen is a
        // known one.
        call("POST", "dev/users", account("1", "2025550100", "abc123"));
        Activity login = driver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = (RegisterActivity) driver.settle();
        Button getCode = register.findViewById(R.id.btn_get_code);
        assertEquals("+1", text(register, R.id.tv_country));

        // a number that has an account: a dialog, then back to login with it filled in
        ((EditText) register.findViewById(R.id.et_phone)).setText("2025550100");
        getCode.performClick();
        // The "baseDialog" tag is polled until the known-number dialog appears. Its positive
        // button then returns to login with the phone filled in.
        driver.waitFor(() -> register.getSupportFragmentManager().findFragmentByTag("baseDialog") != null);
        ((DialogFragment) register.getSupportFragmentManager().findFragmentByTag("baseDialog")).getView()
                .findViewById(R.id.btn_positive).performClick();
        assertEquals(login, driver.settle());
        assertEquals("2025550100", text(login, R.id.et_phone));

        // A second visit creates a new RegisterActivity, so the fresh reference again is used from
        // here on, not register.
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity again = (RegisterActivity) driver.settle();
        ((EditText) again.findViewById(R.id.et_phone)).setText("2025550123");
        Button button = again.findViewById(R.id.btn_get_code);
        button.performClick();
        // The button is disabled and shows a countdown such as "Resend in 59 s"; the pattern
        // accepts any number of digits.
        driver.waitFor(() -> !button.isEnabled() && button.getText().toString().matches("Resend in \\d+ s"));
        // The code is read back from the dev SMS endpoint for this number, so the test never needs
        // to know it in advance.
        String code = call("GET", "dev/sms?phone=2025550123", null).get("code").getAsString();
        ((EditText) again.findViewById(R.id.et_code)).setText(code);
        ((EditText) again.findViewById(R.id.et_password)).setText("abc123");
        // The toolbar's submit item is polled until it is enabled with code and password filled
        // in, and only then clicked through the shadow.
        driver.waitFor(() -> menuItemEnabled(again, R.id.action_submit));
        shadowOf(again).clickMenuItem(R.id.action_submit);

        // registered and logged in, with no device yet
        driver.waitFor(() -> driver.top() instanceof BannerActivity);
        // A user with no device lands on BannerActivity rather than the map.
        assertEquals("2025550123", UserRepository.getInstance().getUser().getPhoneNumber());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        call("POST", "dev/users", account("1", "2025550123", "abc123"));
        Activity login = driver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        login.findViewById(R.id.tv_forget_pwd).performClick();
        ResetPasswordActivity reset = (ResetPasswordActivity) driver.settle();
        ((EditText) reset.findViewById(R.id.et_phone)).setText("2025550123");
        reset.findViewById(R.id.btn_get_code).performClick();
        // Waiting for the button to be disabled marks the code request as made before the code is
        // fetched.
        driver.waitFor(() -> !reset.findViewById(R.id.btn_get_code).isEnabled());
        String code = call("GET", "dev/sms?phone=2025550123", null).get("code").getAsString();
        ((EditText) reset.findViewById(R.id.et_code)).setText(code);
        ((EditText) reset.findViewById(R.id.et_password)).setText("xyz789");
        shadowOf(reset).clickMenuItem(R.id.action_submit);
        // A successful reset returns to the very same login instance and shows the success toast.
        driver.waitFor(() -> driver.top() == login);
        assertEquals(string(R.string.reset_password_success), lastToast());

        ((TextView) login.findViewById(R.id.tv_country)).setText("+1");
        // The country label is set to "+1" directly to match the account before logging in with
        // the new password.
        tapLogin(login, "2025550123", "xyz789");
        driver.waitFor(() -> driver.top() instanceof BannerActivity);
    }

    @Test
    public void appStartGoesToLoginBannerOrTheMap() throws Exception {
        // With an empty database, start-up goes to login.
        assertTrue(driver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)) instanceof LoginActivity);

        JsonObject signUp = call("POST", "dev/users", account("86", "13800138000", "abc123"));
        // The user from the sign-up response is written straight into the database, skipping the
        // login screen; with one user and no locator, start-up goes to BannerActivity.
        DatabaseHolder.getInstance().getDatabase().userDao().insert(JsonParser.fromJson(signUp.get("user").toString(), User.class));
        assertTrue(new AppDriver().launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)) instanceof BannerActivity);

        // Once a locator exists, start-up opens MainActivity with it selected and the map centred
        // on its last position, and the notification flag gives the message item its "new" title.
        DatabaseHolder.getInstance().getDatabase().locatorDao().insert(locator("l1", "Car", 48.8584, 2.2945));
        PreferenceUtils.setNewNotification(RuntimeEnvironment.getApplication(), true);
        AppDriver start = new AppDriver();
        MainActivity main = (MainActivity) start.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals("Car", ((TextView) ((Spinner) main.findViewById(R.id.sp_locator)).getSelectedView()).getText().toString());
        MapView map = (MapView) main.getSupportFragmentManager().findFragmentByTag(MapBaseFragment.TAG).getView();
        assertNear(48.8584, 2.2945, map.getMap().getCameraPosition().target);

        // the service's answer to a position request moves the marker
        Position moved = new Position(1700000600, 48.8606, 2.3376);
        // The action name and the locator_uuid and position extras are what MainActivity must
        // receive. "l1" matches the locator inserted above, and only the new longitude is waited
        // on, to within 1e-6.
        main.sendBroadcast(new Intent("com.wellelio.action.request.locator.location")
                .putExtra("locator_uuid", "l1").putExtra("position", moved));
        start.waitFor(() -> Math.abs(map.getMap().getCameraPosition().target.longitude - 2.3376) < 1e-6);

        // a new notice is marked until the notice list is opened
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(string(R.string.main_msg_center_new), toolbar.getMenu().findItem(R.id.action_msg_center).getTitle());
        shadowOf(main).clickMenuItem(R.id.action_msg_center);
        // Opening the message centre clears the flag and starts an activity carrying the selected
        // locator as a serializable extra.
        assertFalse(PreferenceUtils.isNewNotification(main));
        assertEquals("l1", ((Locator) shadowOf(main).getNextStartedActivity().getSerializableExtra("locator")).uuid);
    }

    @Test
    public void aDeviceSharedFromAnotherAccountShowsOnTheMapAfterTheAppStartsAgain() throws Exception {
        signUp(account("86", "13800138000", "abc123"));
        assertTrue(driver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)) instanceof BannerActivity);

        // A second account is made, and its token is used for every request that follows in this
        // test.
        String friend = call("POST", "dev/users", account("86", "13800138001", "abc456")).get("access_token").getAsString();
        report(IMEI, "\"register\":{\"model\":\"G1\",\"name\":\"Car\"}");
        // With the other account's token, the device is bound by IMEI, given an owner, and then
        // pointed at the first account's phone through the v1 PUT.
        String uuid = send("POST", "api/v1/locators/imei", friend, "{\"imei\":\"" + IMEI + "\"}").getAsJsonObject("locator").get("uuid").getAsString();
        send("PUT", "api/v2/locators/" + uuid, friend, "{\"owner\":{\"name\":\"Ann\",\"mobiles\":[{\"country_code\":\"86\",\"phone_number\":\"13800138001\"}]}}");
        send("PUT", "api/v1/locators/" + uuid, friend, "{\"country_code\":\"86\",\"phone_number\":\"13800138000\"}");

        // A fresh start is needed for the shared device to show; "Car" must then be the selected
        // spinner entry.
        MainActivity main = (MainActivity) new AppDriver().launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals("Car", ((TextView) ((Spinner) main.findViewById(R.id.sp_locator)).getSelectedView()).getText().toString());
    }

    @Test
    public void locatorsAreSwitchedBySpinnerOrIntentAndLogoutShowsLogin() throws Exception {
        waitForDatabase();
        JsonObject signUp = call("POST", "dev/users", account("86", "13800138000", "abc123"));
        DatabaseHolder.getInstance().getDatabase().userDao().insert(JsonParser.fromJson(signUp.get("user").toString(), User.class));
        DatabaseHolder.getInstance().getDatabase().locatorDao().insert(locator("l1", "Car", 48.8584, 2.2945));
        DatabaseHolder.getInstance().getDatabase().locatorDao().insert(locator("l2", "Bike", 51.5007, -0.1246));
        // Fine location is granted before launch because the fix is simulated while the main
        // screen is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = (MainActivity) driver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // the phone's own location is kept while the main screen is started
        Location phone = new Location(LocationManager.NETWORK_PROVIDER);
        phone.setLatitude(48.85);
        phone.setLongitude(2.35);
        // The simulated fix is delivered to the screen's location listeners, and settling lets it
        // be saved with a longitude of 2.35 and a positive creation time.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
        driver.settle();
        assertEquals(2.35, PreferenceUtils.getLatestPosition(main).longitude, 1e-9);
        assertTrue(PreferenceUtils.getLatestPosition(main).createTime > 0);
        Spinner spinner = main.findViewById(R.id.sp_locator);
        MapView map = (MapView) main.getSupportFragmentManager().findFragmentByTag(MapBaseFragment.TAG).getView();
        assertNear(48.8584, 2.2945, map.getMap().getCameraPosition().target);

        // Index 1 is "Bike", the second locator inserted, so the camera moves to its latitude
        // 51.5007.
        spinner.setSelection(1);
        driver.waitFor(() -> Math.abs(map.getMap().getCameraPosition().target.latitude - 51.5007) < 1e-6);

        // as BindWithIMEIActivity opens it after a binding
        driver.launch(new Intent(main, MainActivity.class).setAction("com.wellelio.nutale.action.resume.main")
                .putExtra("locator", locator("l1", "Car", 48.8584, 2.2945)));
        // The resume intent carrying l1 reselects index 0 on the same spinner, so the existing
        // main screen handled the intent.
        assertEquals(0, spinner.getSelectedItemPosition());
        assertNear(48.8584, 2.2945, map.getMap().getCameraPosition().target);

        // as DialogBoxForPushActivity opens it when the token has expired
        Activity login = driver.launch(new Intent(main, MainActivity.class).setAction("com.wellelio.nutale.action.logout"));
        assertTrue(login instanceof LoginActivity);
        assertEquals(null, UserRepository.getInstance().getUser());
        driver.waitFor(() -> DatabaseHolder.getInstance().getDatabase().locatorDao().getAll().isEmpty());
    }

    /** A locator whose owner is set, at the given position. */
    private static Locator locator(String uuid, String name, double latitude, double longitude) {
        // The JSON is built by concatenation, so uuid and name go in unescaped and must not
        // contain quotes. Coordinates are printed as Java doubles, for example -0.1246.
        return JsonParser.fromJson("{\"uuid\":\"" + uuid + "\",\"device\":{\"name\":\"" + name + "\","
                + "\"owner\":{\"name\":\"Ann\",\"mobiles\":[{\"country_code\":\"86\",\"phone_number\":\"13800138000\"}]},"
                + "\"last_position\":{\"latitude\":" + latitude + ",\"longitude\":" + longitude + "}}}", Locator.class);
    }

    private static String account(String countryCode, String phone, String password) {
        // For example, account("1", "2025550100", "abc123") gives
        // {"country_code":"1","phone_number":"2025550100","password":"abc123"}.
        return "{\"country_code\":\"" + countryCode + "\",\"phone_number\":\"" + phone + "\",\"password\":\"" + password + "\"}";
    }

    /** Fills the login form, taps log in and returns the toast it shows at once. */
    private static String tapLogin(Activity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Earlier toasts are cleared first, so the value returned is only the one shown by this
        // click.
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        return lastToast();
    }

    private static boolean menuItemEnabled(Activity screen, int id) {
        // The item is looked up in the toolbar's menu; an id missing from that menu makes this
        // throw.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id).isEnabled();
    }

    private static ListView findList(Activity screen) {
        // The picker's list is taken to be the first child of the content view.
        return (ListView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void assertNear(double latitude, double longitude, LatLng shown) {
        // Both coordinates must match to within 1e-6 degrees.
        assertEquals(latitude, shown.latitude, 1e-6);
        assertEquals(longitude, shown.longitude, 1e-6);
    }
}
