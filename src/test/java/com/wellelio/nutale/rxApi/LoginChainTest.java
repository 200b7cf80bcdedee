/*
 * Runs the app's login sequence against the replacement server: a wrong password first, then
 * login, the profile fetched with the returned token, the user saved, and the locators listed.
 * Each step feeds the next through flatMap. The final answer must hold the one bound G1, owned by
 * the saved user.
 */
package com.wellelio.nutale.rxApi;

import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.ServerTestBase;
import com.wellelio.nutale.db.UserRepository;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.User;
import com.wellelio.nutale.rxApi.model.LoginRequestBody;
import com.wellelio.nutale.ui.viewmodel.UserViewModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginChainTest extends ServerTestBase {

    @Test
    public void loginThenProfileWithBasicTokenThenLocators() throws Exception {
        // a user with one bound G1, set up through the server's own routes
        token = call("POST", "dev/users", "{\"country_code\":\"86\",\"phone_number\":\"13800138000\",\"password\":\"abc123\"}")
                .get("access_token").getAsString();
        // The device reports itself as a G1 before binding, so the locator is listed as a G1.
        report("860000000000001", "\"register\":{\"model\":\"G1\"}");
        bindDevice("860000000000001");
        waitForDatabase();

        String wrong = ApiClient.getAuthLoginService().login(LoginRequestBody.createWithMobile("+86", "13800138000", "abc124")).blockingFirst();
        // A wrong password is answered with ret 200.
        assertEquals(200, ApiClient.parseApiError(wrong, false).errorCode);

        // the chain of LoginFragment.requestLogin: login, profile with "Basic <token>", save, locators
        UserViewModel userViewModel = new UserViewModel(RuntimeEnvironment.getApplication());
        // A one-element array, because the lambda below cannot assign a local variable.
        final String[] loginToken = new String[1];
        String response = ApiClient.getAuthLoginService().login(LoginRequestBody.createWithMobile("+86", "13800138000", "abc123"))
                .subscribeOn(Schedulers.io())
                .flatMap(login -> {
                    loginToken[0] = ApiClient.parseJsonObject(login).optString("access_token");
                    // The profile request gets the login's token with the "Basic " prefix.
                    return ApiClient.getAuthLoginService().getUser("Basic " + loginToken[0]);
                })
                .flatMap(profile -> {
                    // The user is saved before the locators request, which is given no token here.
                    userViewModel.saveUserNow(JsonParser.fromJson(ApiClient.parseJsonObject(profile).optString("user"), User.class));
                    return ApiClient.getLocatorService().getLocators();
                })
                .blockingFirst();

        assertNull(ApiClient.parseApiError(response, false));
        User user = UserRepository.getInstance().getUser();
        // The saved user holds the token from the login answer.
        assertEquals(loginToken[0], user.accessToken);
        assertEquals("86", user.getCountry());
        ArrayList<Locator> locators = JsonParser.parseLocators(ApiClient.parseJsonObject(response).optString("locators"));
        assertEquals(1, locators.size());
        assertEquals("860000000000001", locators.get(0).getIMEI());
        assertTrue(locators.get(0).isG1());
        // The locator's owner is the saved user.
        assertEquals(user.uuid, locators.get(0).owner.uuid);
    }
}
