/*
 * Checks how ApiClient.parseApiError reads ret and error from answer bodies, and when it opens the
 * push dialog activity. The dialog opens for an expired token only when the caller asks for the
 * check, and for a forced upgrade only while the app is in the foreground.
 */
package com.wellelio.nutale.rxApi;

import android.content.Intent;

import com.wellelio.nutale.AppTestBase;
import com.wellelio.nutale.NutaleApplication;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.ui.DialogBoxForPushActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApiClientTest extends AppTestBase {

    private static Intent nextDialog() {
        // Returns the next activity started from the application, or null when none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void parseApiErrorReadsRetAndErrorText() {
        // A ret of 0 gives no error.
        assertNull(ApiClient.parseApiError("{\"ret\":0}", true));
        assertTrue(ApiClient.isSuccessResponse("{\"ret\":0}"));
        // An answer without ret is not a success.
        assertFalse(ApiClient.isSuccessResponse("{}"));

        ApiError error = ApiClient.parseApiError("{\"ret\":201,\"error\":\"no such user\"}", true);
        assertEquals(201, error.errorCode);
        assertEquals("no such user", error.errorMsg);
        // A missing ret gives code -1, and text that is not JSON gives code 2005.
        assertEquals(-1, ApiClient.parseApiError("{}", true).errorCode);
        assertEquals(2005, ApiClient.parseApiError("not json", true).errorCode);
        assertNull(nextDialog());
    }

    @Test
    public void expiredTokenOpensTheDialogOnlyWhenTheCallerChecks() {
        // With the second argument false, ret 202 is still returned but no dialog opens.
        assertEquals(202, ApiClient.parseApiError("{\"ret\":202}", false).errorCode);
        assertNull(nextDialog());

        ApiClient.parseApiError("{\"ret\":202}", true);
        Intent dialog = nextDialog();
        assertEquals(DialogBoxForPushActivity.class.getName(), dialog.getComponent().getClassName());
        // Type 1 marks the expired-token dialog.
        assertEquals(1, dialog.getIntExtra("type", 0));
    }

    @Test
    public void forcedUpgradeOpensTheDialogOnlyInTheForeground() {
        String body = "{\"ret\":225,\"message\":{\"downloadUrl\":\"http://127.0.0.1/app.apk\",\"description\":\"new\"}}";
        // The static background flag is set directly, so the next test inherits whatever value
        // this one leaves behind.
        NutaleApplication.appInBackground = true;
        ApiClient.parseApiError(body, false);
        assertNull(nextDialog());

        NutaleApplication.appInBackground = false;
        assertEquals(225, ApiClient.parseApiError(body, false).errorCode);
        Intent dialog = nextDialog();
        // Type 2 marks the upgrade dialog, which carries the downloadUrl and description from the
        // answer's message object.
        assertEquals(2, dialog.getIntExtra("type", 0));
        assertEquals("http://127.0.0.1/app.apk", dialog.getStringExtra("downloadUrl"));
        assertEquals("new", dialog.getStringExtra("description"));
    }
}
