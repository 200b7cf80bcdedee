/*
 * Gives the Robolectric screen tests a base with one cleanup step and small static helpers. The
 * wait helpers mix short real sleeps with runs of the main looper so that work from background
 * threads can land. The dialog and menu helpers idle the looper first so that pending fragments
 * and menus exist before they are used. The map helpers compare points in the map's coordinates,
 * converting WGS-84 spots through GeoUtils.
 */
package com.wellelio.nutale;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.db.UserRepository;
import com.wellelio.nutale.provider.TravelDao;
import com.wellelio.nutale.push.PushManager;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.util.GeoUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric makes a new NutaleApplication for each test, but the app's singletons are static:
 * they are dropped after each test so that the next onCreate builds them anew, and the server
 * address goes back to its default. Below, the helpers the screen tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Runs the main looper until the Room database, opened in the background, is ready. */
    protected static void waitForDatabase() throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and an idle; Boolean.TRUE.equals copes with a flag not
        // yet set, and no assertion is made here, so a caller's own checks report a database that
        // never opened.
        for (int i = 0; i < 500 && !Boolean.TRUE.equals(DatabaseHolder.getInstance().getInitialized().getValue()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void dropSingletons() throws Exception {
        // Each class needs a static field literally named instance; getDeclaredField throws
        // otherwise and the test fails in @After.
        for (Class<?> type : new Class<?>[]{DatabaseHolder.class, UserRepository.class, PushManager.class, TravelDao.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        ApiClient.baseUrl = ApiClient.productionUrl;
        ApiClient.clearServices();
    }

    /** Runs the main looper, with the clock moving and the other threads working, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Unlike waitForDatabase, the clock moves 100 ms each round, so delayed posts and timeouts
        // fire; 300 rounds give 30 s of looper time, and the final assertTrue fails if the
        // condition never holds.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass replaces any component in the caller's own intent, which is then passed to a
        // full setup of create, start and resume.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Opens the screen with those extras, as its launcher would, and checks that it stays open. */
    protected static <T extends Activity> T shown(Class<T> screen, Intent extras) {
        T activity = open(screen, extras);
        // A screen that calls finish() during setup fails here.
        assertFalse(activity.isFinishing());
        return activity;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The app's toasts carry their own view (ToastUtils). */
    protected static String lastToast() {
        // Null when no toast was shown; otherwise the text of tv_toast_text inside the toast's own
        // view.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    protected static DialogFragment dialog(FragmentActivity screen, String tag) {
        // Null when no fragment has that tag yet, in which case the helpers below throw a
        // NullPointerException.
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the positive button of the screen's base dialog. */
    protected static void confirm(FragmentActivity screen) {
        // Idling first runs any pending fragment transaction, so the dialog has a view.
        shadowOf(Looper.getMainLooper()).idle();
        dialog(screen, "baseDialog").getView().findViewById(R.id.btn_positive).performClick();
    }

    /** Types the text into the input dialog with that tag and taps its positive button. */
    protected static void input(FragmentActivity screen, String tag, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog(screen, tag).getView();
        ((EditText) ((ViewGroup) view.findViewById(R.id.fl_dialog_content)).getChildAt(0)).setText(text);
        view.findViewById(R.id.btn_positive).performClick();
        // Idled again so work posted by the button's handler runs before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static MenuItem submit(Activity screen) {
        // Idling first lets a posted menu build run; the item is null if the menu has no submit
        // action.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_submit);
    }

    /** A finger tap at that point of the view. */
    protected static void tap(View view, float x, float y) {
        // Down and up share a down time and are 50 ms apart with no move, well short of a long
        // press; x and y are relative to the view.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A point where the map shows it (GCJ-02 inside China). */
    protected static LatLng toMap(double[] spot) {
        // spot is {latitude, longitude} in WGS-84.
        double[] gcj = GeoUtils.wgs84ToGcj02(spot[0], spot[1]);
        return new LatLng(gcj[0], gcj[1]);
    }

    /** Whether the map shows a WGS-84 spot there. */
    protected static boolean near(LatLng shown, double[] spot) {
        LatLng expected = toMap(spot);
        // A tolerance of 1e-5 degrees is about a metre of latitude.
        return Math.abs(shown.latitude - expected.latitude) < 1e-5 && Math.abs(shown.longitude - expected.longitude) < 1e-5;
    }
}
