/*
 * Checks the work NutaleApplication does at start and while running. One test covers the database
 * and push-token upload after onCreate, and another the background flag, which onTrimMemory sets
 * and a service run on coming back clears. The third covers the crash handler, which saves a
 * worker's crash to a log file, starts the send-log screen and hands the crash to the handler it
 * replaced.
 */
package com.wellelio.nutale;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.service.NutaleService;
import com.wellelio.nutale.ui.SendLogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestBase {

    @Test
    public void onCreateOpensDatabaseAndUploadsThePushToken() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"ret\":0}"));
        server.start();
        // Pointing ApiClient at the mock server lets the token upload reach it; the one queued
        // reply answers with ret 0.
        ApiClient.baseUrl = server.url("/").toString();
        try {
            waitForDatabase();
            assertNotNull(DatabaseHolder.getInstance().getDatabase().userDao());
            // the push client's token reaches PushManager, which uploads it with the platform code
            RecordedRequest request = null;
            // Up to 100 rounds of idling the main looper and waiting 20 ms for a request; request
            // stays null if none arrives.
            for (int i = 0; i < 100 && request == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                request = server.takeRequest(20, TimeUnit.MILLISECONDS);
            }
            assertNotNull(request);
            assertEquals("/api/v1/ios/secure/profile/modify", request.getPath());
            String body = request.getBody().readUtf8();
            // The body must be on one line and hold a word-character deviceToken followed later by
            // pushTokenType "4".
            assertTrue(body, body.matches(".*\"deviceToken\":\"\\w+\".*\"pushTokenType\":\"4\".*"));
        } finally {
            // Reset even when an assertion fails, before the server shuts down.
            ApiClient.baseUrl = ApiClient.productionUrl;
            server.shutdown();
        }
    }

    @Test
    public void backToAStoppedScreenTheAppIsInTheForegroundAgain() {
        NutaleApplication app = (NutaleApplication) RuntimeEnvironment.getApplication();
        // A plain Activity is enough, since only leaving and coming back to some screen matters
        // here.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause().stop();
        // TRIM_MEMORY_UI_HIDDEN is the level the system sends once all of an app's UI is hidden;
        // here it comes by hand after onStop.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(NutaleApplication.appInBackground);
        screen.start().resume();
        // NutaleService runs what was started for it, as the system would
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            // Each queued service intent gets a new NutaleService, run through onCreate and
            // onStartCommand with flags 0 and start id 1.
            Robolectric.buildService(NutaleService.class, next).create().startCommand(0, 1);
        }
        assertFalse(NutaleApplication.appInBackground);
    }

    @Test
    public void crashOnAWorkerIsSavedThenOfferedForSendingBeforeThePreviousHandlerRuns() throws Exception {
        // The application has already made CrashReportHandler the default before the test body
        // runs.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler);
        final Throwable[] passedOn = new Throwable[1];
        // The recording handler goes in first, so the CrashReportHandler built next has it as the
        // previous handler and passes the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "log");
        // mkdirs must create the directory anew, so listFiles later finds only this crash's file.
        assertTrue(dir.mkdirs());
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(RuntimeEnvironment.getApplication(), dir.getPath() + "/"));
        RuntimeException crash = new RuntimeException("boom", new IllegalStateException("cause"));

        Thread worker = new Thread(() -> {
            throw crash;
        });
        worker.start();
        // join returns only after the worker's uncaught exception has gone through the handlers,
        // so the checks below see their effects.
        worker.join();

        assertEquals(crash, passedOn[0]);
        File[] logs = dir.listFiles();
        // Exactly one log file: the crash was written once.
        assertEquals(1, logs.length);
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("java.lang.RuntimeException: boom"));
        assertTrue(text.contains("Caused by: java.lang.IllegalStateException: cause"));

        // the send-log screen answers the handler's intent and shows the trace
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent is resolved as the system would, so the manifest must route it to
        // SendLogActivity.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0);
        assertEquals(SendLogActivity.class.getName(), handler.activityInfo.name);
        SendLogActivity screen = Robolectric.buildActivity(SendLogActivity.class, started).setup().get();
        String shown = ((TextView) screen.findViewById(R.id.tv_log)).getText().toString();
        assertTrue(shown.contains("java.lang.RuntimeException: boom"));

        // Sending wraps an ACTION_SEND intent in a chooser, with the shown text and the log file
        // as its stream, and closes the screen.
        screen.findViewById(R.id.btn_send_log).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(shown, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(logs[0].getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(screen.isFinishing());
    }
}
