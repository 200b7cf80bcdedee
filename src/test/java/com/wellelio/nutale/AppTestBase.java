package com.wellelio.nutale;

import android.os.Looper;

import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.db.UserRepository;
import com.wellelio.nutale.provider.TravelDao;
import com.wellelio.nutale.push.PushManager;
import com.wellelio.nutale.rxApi.ApiClient;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric makes a new NutaleApplication for each test, but the app's singletons are static:
 * they are dropped after each test so that the next onCreate builds them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Runs the main looper until the Room database, opened in the background, is ready. */
    protected static void waitForDatabase() throws InterruptedException {
        for (int i = 0; i < 500 && !Boolean.TRUE.equals(DatabaseHolder.getInstance().getInitialized().getValue()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void dropSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{DatabaseHolder.class, UserRepository.class, PushManager.class, TravelDao.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        ApiClient.clearServices();
    }
}
