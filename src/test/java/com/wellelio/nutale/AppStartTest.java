package com.wellelio.nutale;

import android.os.Looper;

import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.rxApi.ApiClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestBase {

    @Test
    public void onCreateOpensDatabaseAndUploadsThePushToken() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"ret\":0}"));
        server.start();
        ApiClient.baseUrl = server.url("/").toString();
        try {
            waitForDatabase();
            assertNotNull(DatabaseHolder.getInstance().getDatabase().userDao());
            // the push client's token reaches PushManager, which uploads it with the platform code
            RecordedRequest request = null;
            for (int i = 0; i < 100 && request == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                request = server.takeRequest(20, TimeUnit.MILLISECONDS);
            }
            assertNotNull(request);
            assertEquals("/api/v1/ios/secure/profile/modify", request.getPath());
            String body = request.getBody().readUtf8();
            assertTrue(body, body.matches(".*\"deviceToken\":\"\\w+\".*\"pushTokenType\":\"4\".*"));
        } finally {
            ApiClient.baseUrl = ApiClient.productionUrl;
            server.shutdown();
        }
    }

    @Test
    public void crashIsSavedToTheLogFolderBeforeThePreviousHandlerRuns() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler);
        final Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "log");
        assertTrue(dir.mkdirs());
        RuntimeException crash = new RuntimeException("boom", new IllegalStateException("cause"));

        new CrashReportHandler(RuntimeEnvironment.getApplication(), dir.getPath() + "/")
                .uncaughtException(Thread.currentThread(), crash);

        assertEquals(crash, passedOn[0]);
        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("java.lang.RuntimeException: boom"));
        assertTrue(text.contains("Caused by: java.lang.IllegalStateException: cause"));
    }
}
