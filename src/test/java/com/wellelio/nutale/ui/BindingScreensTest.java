/*
 * Drives the device-binding screens end to end against the replacement server: binding by typed
 * IMEI, by scanned QR code and through the banner page, then filling in the owner form. Each test
 * starts signed in through signUp and registers devices with report before binding them. It checks
 * both what the app shows and what the server then returns. started() drains the activities the
 * app launched until it meets the wanted one, and assertBoundAndMainOpened uses it to confirm a
 * finished binding. The last tests cover the no-device home page, logging out from it, and replies
 * that arrive after their fragment is gone.
 */
package com.wellelio.nutale.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellelio.nutale.AppDriver;
import com.wellelio.nutale.R;
import com.wellelio.nutale.ServerTestBase;
import com.wellelio.nutale.db.UserRepository;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.qrcode.CaptureActivity;
import com.wellelio.nutale.ui.fragment.BannerFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The binding screens against the replacement server, signed in as a user with no device yet. */
public class BindingScreensTest extends ServerTestBase {

    @Before
    public void signIn() throws Exception {
        // Every test begins signed in as this user, who has no device yet.
        signUp("{\"country_code\":\"86\",\"phone_number\":\"13800000001\",\"password\":\"secret1\"}");
    }

    @Test
    public void bindByImei() throws Exception {
        BindWithIMEIActivity screen = Robolectric.setupActivity(BindWithIMEIActivity.class);
        TextView imei = screen.findViewById(R.id.et_imei);
        View bind = screen.findViewById(R.id.btn_bind_nutale);
        bind.performClick();
        // Tapping bind with an empty field only shows the input hint as a toast.
        assertEquals(screen.getString(R.string.et_hint_input_imei), lastToast());

        imei.setText("860000000000009");
        bind.performClick();
        // This IMEI was never registered, so the server refuses it and the test waits for the
        // error toast.
        waitFor(() -> screen.getString(R.string.err_unknown_imei).equals(lastToast()));

        // a device that another user has bound already
        String other = call("POST", "dev/users", "{\"country_code\":\"86\",\"phone_number\":\"13800000002\",\"password\":\"secret2\"}")
                .get("access_token").getAsString();
        registerDevice("860000000000002");
        // The second user binds the device directly through the API, so it is already taken when
        // the app tries.
        send("POST", "api/v1/locators/imei", other, "{\"imei\":\"860000000000002\"}");
        imei.setText("860000000000002");
        bind.performClick();
        waitFor(() -> dialogMessage(screen) != null);
        // The dialog names the current holder by country code and phone number, here "+86
        // 13800000002".
        assertEquals(screen.getString(R.string.capture_bind_nut_gps, "+86 13800000002"), dialogMessage(screen));

        registerDevice("860000000000003");
        // Surrounding spaces are trimmed: the bound locator's IMEI equals the bare number.
        imei.setText(" 860000000000003 ");
        bind.performClick();
        assertBoundAndMainOpened(screen, "860000000000003");
    }

    @Test
    public void bindByQrCode() throws Exception {
        // The server's record of a registered device carries the binding URL that the QR code must
        // hold.
        String url = registerDevice("860000000000004").getAsJsonObject("binding").get("url").getAsString();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // A back-facing camera at index 0 with orientation 90 is registered and permission
        // granted, so the capture screen can open a camera under Robolectric.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        CaptureActivity screen = Robolectric.setupActivity(CaptureActivity.class);
        screen.findViewById(R.id.btn_input_imei).performClick();
        // The manual-entry button leads to the IMEI screen; started() consumes that launch so
        // later checks look past it.
        started(BindWithIMEIActivity.class);

        // Reporting a 640x480 NV21 surface change lets the screen start the preview that the next
        // line checks.
        shadowOf((SurfaceView) screen.findViewById(R.id.sv_preview)).getFakeSurfaceHolder().emitSurfaceChanged(ImageFormat.NV21, 640, 480);
        // The Camera is read from the screen's private field "camera", so renaming that field
        // breaks this test.
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(screen, "camera"));
        assertTrue(camera.isPreviewing());
        // A frame of all zeros carries no QR code, and the scanner must pass over it.
        camera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // A bind URL on the server for an IMEI that does not exist gives the unknown-IMEI toast.
        camera.invokePreviewCallback(qrFrame(server.baseUrl() + "bind/0000", 640, 480));
        waitFor(() -> screen.getString(R.string.err_unknown_imei).equals(lastToast()));
        // after an error the scanner pauses, then reads again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        camera.invokePreviewCallback(qrFrame(url, 640, 480));
        assertBoundAndMainOpened(screen, "860000000000004");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void afterBindingFromTheBannerPageBackFromTheMapLeavesTheApp() throws Exception {
        registerDevice("860000000000006");
        AppDriver driver = new AppDriver();
        // With no bound device, launching MainActivity ends on BannerActivity.
        Activity banner = driver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(banner instanceof BannerActivity);
        banner.findViewById(R.id.btn_bind_nutale).performClick();
        // Each settle() returns the activity now on top, so this chain walks from the banner to
        // the capture screen and then to the IMEI form.
        driver.settle().findViewById(R.id.btn_input_imei).performClick();
        Activity form = driver.settle();
        ((TextView) form.findViewById(R.id.et_imei)).setText("860000000000006");
        form.findViewById(R.id.btn_bind_nutale).performClick();

        // the map comes back with the new device, whose owner form opens first
        BindGuideActivity guide = (BindGuideActivity) driver.waitFor(() -> driver.top() instanceof BindGuideActivity);
        ((TextView) guide.findViewById(R.id.et_name)).setText("Li Lei");
        ((TextView) guide.findViewById(R.id.tv_country)).setText("+86");
        ((TextView) guide.findViewById(R.id.et_phone)).setText("13800138001");
        shadowOf(guide).clickMenuItem(R.id.action_submit);
        MainActivity main = (MainActivity) driver.waitFor(() -> driver.top() instanceof MainActivity);
        assertEquals(1, ((Spinner) main.findViewById(R.id.sp_locator)).getCount());
        main.onBackPressed();
        // settle() returning null shows that no activity is left after back on the map.
        assertNull(driver.settle());
    }

    @Test
    public void ownerInfoAfterBinding() throws Exception {
        registerDevice("860000000000005");
        JsonObject bound = bindDevice("860000000000005");
        // The bind reply is parsed into a Locator with the app's own parser, so the owner form
        // gets the same extra the app would pass.
        Locator locator = com.wellelio.nutale.JsonParser.fromJson(bound.toString(), Locator.class);
        BindGuideActivity screen = Robolectric.buildActivity(BindGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindGuideActivity.class).putExtra("locator", locator)).setup().get();
        ((TextView) screen.findViewById(R.id.et_name)).setText("Li Lei");
        ((TextView) screen.findViewById(R.id.tv_country)).setText("+86");
        ((TextView) screen.findViewById(R.id.et_phone)).setText("13800138001");
        shadowOf(screen).clickMenuItem(R.id.action_submit);

        waitFor(screen::isFinishing);
        // The owner is read back from the server to confirm that the name and phone were saved,
        // with the country code stored without its plus.
        JsonObject owner = call("GET", "api/v1/locators/" + locator.uuid, null).getAsJsonObject("locator")
                .getAsJsonObject("device").getAsJsonObject("owner");
        assertEquals("Li Lei", owner.get("name").getAsString());
        assertEquals("86", owner.getAsJsonArray("mobiles").get(0).getAsJsonObject().get("country_code").getAsString());
        assertEquals("13800138001", owner.getAsJsonArray("mobiles").get(0).getAsJsonObject().get("phone_number").getAsString());
        // The locator manager updates after the server does, so the local owner name is waited for
        // separately.
        waitFor(() -> screen.getLocatorManager().getLocator(locator.uuid) != null);
        assertEquals("Li Lei", screen.getLocatorManager().getLocator(locator.uuid).device.owner.name);
    }

    @Test
    public void noDeviceYetHome() throws Exception {
        // Posts one banner under the key 202; its URL is only compared as the WebViewActivity
        // extra.
        call("POST", "dev/settings", "{\"banners\":{\"202\":[{\"title\":\"Spring offer\",\"image\":\""
                + server.baseUrl() + "files/none.png\",\"url\":\"https://shop.example/offer\"}]}}");
        BannerActivity screen = Robolectric.setupActivity(BannerActivity.class);
        View pager = screen.findViewById(R.id.vp_banner);
        // The pager fills in after the banner settings arrive, so the test waits for its first
        // title view.
        waitFor(() -> pager.findViewById(R.id.tv_text) != null);
        TextView title = pager.findViewById(R.id.tv_text);
        assertEquals("Spring offer", title.getText().toString());
        ((View) title.getParent()).performClick();
        assertEquals("https://shop.example/offer", started(WebViewActivity.class).getStringExtra("url"));

        screen.findViewById(R.id.btn_bind_nutale).performClick();
        started(CaptureActivity.class);

        // Quit signs out: MainActivity is started again and the stored user is cleared.
        screen.findViewById(R.id.tv_quit).performClick();
        started(MainActivity.class);
        waitFor(() -> UserRepository.getInstance().getUser() == null);
        // After quitting, the server answers the old token with ret 202.
        assertEquals(202, send("GET", "api/v2/locators", token, null).get("ret").getAsInt());
    }

    @Test
    public void repliesArrivingAfterTheScreenLeftAreTakenQuietly() throws Exception {
        // a fragment removed at once is destroyed and detached, as when its screen closes
        BannerActivity banner = Robolectric.setupActivity(BannerActivity.class);
        // Adding this fragment and removing it at once means any reply to it arrives after it is
        // detached.
        Fragment left = new BannerFragment();
        banner.getSupportFragmentManager().beginTransaction().add(R.id.contentFrame, left).commitNow();
        banner.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
        ResetPasswordActivity reset = Robolectric.setupActivity(ResetPasswordActivity.class);
        ((TextView) reset.findViewById(R.id.tv_country)).setText("+86");
        ((TextView) reset.findViewById(R.id.et_phone)).setText("13800000001");
        View getCode = reset.findViewById(R.id.btn_get_code);
        // The code request goes out, then the screen's content fragment is removed before its
        // reply comes back.
        getCode.performClick();
        FragmentManager manager = reset.getSupportFragmentManager();
        manager.beginTransaction().remove(manager.findFragmentById(R.id.contentFrame)).commitNow();
        // The test ends once the button reads disabled; an error raised by the late reply would
        // fail it first.
        waitFor(() -> !getCode.isEnabled());
    }

    /**
     * Confirms a finished binding four ways. MainActivity was started with the resume action, and
     * its locator extra has the expected IMEI. The screen's locator manager has stored the
     * locator, and the server lists it first among this user's locators.
     */
    private void assertBoundAndMainOpened(Activity screen, String imei) throws Exception {
        Intent main = started(MainActivity.class);
        assertEquals("com.wellelio.nutale.action.resume.main", main.getAction());
        Locator locator = (Locator) main.getSerializableExtra("locator");
        assertEquals(imei, locator.getIMEI());
        waitFor(() -> ((BaseActivity) screen).getLocatorManager().getLocator(locator.uuid) != null);
        assertEquals(locator.uuid, call("GET", "api/v2/locators", null).getAsJsonArray("locators")
                .get(0).getAsJsonObject().get("uuid").getAsString());
    }

    /** A registered, activated device of a supported model; returns the device as the server shows it. */
    private JsonObject registerDevice(String imei) throws Exception {
        // report() is given a register event for model G1, and the device object is taken from its
        // reply.
        return report(imei, "\"register\":{\"model\":\"G1\"}").getAsJsonObject("device");
    }

    /** An NV21 preview frame showing the text as a QR code: black modules on white, no colour. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // QRCodeWriter scales the code to the full width by height, so each matrix cell maps to
        // exactly one frame pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane: for
        // 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the whole picture carries no colour; the luma plane is
        // overwritten below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only the first width*height bytes, the luma plane, are written: 0 for a dark
                // module and 255 for a light one.
                frame[y * width + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    private static String dialogMessage(FragmentActivity screen) {
        DialogFragment dialog = dialog(screen, "baseDialog");
        // Returns null until the dialog exists and its view is inflated, which lets waitFor poll
        // this before the dialog appears.
        return dialog == null || dialog.getView() == null ? null
                : ((TextView) dialog.getView().findViewById(R.id.tv_message)).getText().toString();
    }

    /**
     * Waits for the app to start that screen, passing over others: the push token goes up before
     * the test stores its user, and the 202 answer asks for the session-expired dialog.
     */
    private static Intent started(Class<? extends Activity> screen) throws Exception {
        // A one-slot array, so the lambda can keep the match across polls.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains started activities in order and stops at the first match. Any non-matching
            // launch is dropped for good, so a later call cannot find it.
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
