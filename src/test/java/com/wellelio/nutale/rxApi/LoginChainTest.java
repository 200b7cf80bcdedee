package com.wellelio.nutale.rxApi;

import com.wellelio.nutale.AppTestBase;
import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.db.UserRepository;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.User;
import com.wellelio.nutale.rxApi.model.LoginRequestBody;
import com.wellelio.nutale.ui.viewmodel.UserViewModel;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;

import backend.ReplacementServer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginChainTest extends AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String post(ReplacementServer server, String path, String token, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path)
                .post(RequestBody.create(MediaType.get("application/json"), json));
        if (token != null) {
            request.header("Authorization", "Basic " + token);
        }
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    @Test
    public void loginThenProfileWithBasicTokenThenLocators() throws Exception {
        ReplacementServer server = ReplacementServer.start(0, folder.newFolder());
        try {
            // a user with one bound G1, set up through the server's own routes
            String setupToken = new JSONObject(post(server, "dev/users", null,
                    "{\"country_code\":\"86\",\"phone_number\":\"13800138000\",\"password\":\"abc123\"}")).getString("access_token");
            post(server, "device/report", null, "{\"imei\":\"860000000000001\",\"register\":{\"model\":\"G1\"}}");
            post(server, "api/v1/locators/imei", setupToken, "{\"imei\":\"860000000000001\"}");
            ApiClient.baseUrl = server.baseUrl();
            ApiClient.clearServices();
            waitForDatabase();

            String wrong = ApiClient.getAuthLoginService().login(LoginRequestBody.createWithMobile("+86", "13800138000", "abc124")).blockingFirst();
            assertEquals(200, ApiClient.parseApiError(wrong, false).errorCode);

            // the chain of LoginFragment.requestLogin: login, profile with "Basic <token>", save, locators
            UserViewModel userViewModel = new UserViewModel(RuntimeEnvironment.getApplication());
            final String[] loginToken = new String[1];
            String response = ApiClient.getAuthLoginService().login(LoginRequestBody.createWithMobile("+86", "13800138000", "abc123"))
                    .subscribeOn(Schedulers.io())
                    .flatMap(login -> {
                        loginToken[0] = ApiClient.parseJsonObject(login).optString("access_token");
                        return ApiClient.getAuthLoginService().getUser("Basic " + loginToken[0]);
                    })
                    .flatMap(profile -> {
                        userViewModel.saveUserNow(JsonParser.fromJson(ApiClient.parseJsonObject(profile).optString("user"), User.class));
                        return ApiClient.getLocatorService().getLocators();
                    })
                    .blockingFirst();

            assertNull(ApiClient.parseApiError(response, false));
            User user = UserRepository.getInstance().getUser();
            assertEquals(loginToken[0], user.accessToken);
            assertEquals("86", user.getCountry());
            ArrayList<Locator> locators = JsonParser.parseLocators(ApiClient.parseJsonObject(response).optString("locators"));
            assertEquals(1, locators.size());
            assertEquals("860000000000001", locators.get(0).getIMEI());
            assertTrue(locators.get(0).isG1());
            assertEquals(user.uuid, locators.get(0).owner.uuid);
        } finally {
            ApiClient.baseUrl = ApiClient.productionUrl;
            server.stop();
        }
    }
}
