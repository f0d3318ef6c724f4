package com.syrovel.enny;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.model.User;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.google.gson.JsonObject;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test class against its own backend replacement on a free port of 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("enny.api.url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetUser() {
        // API's handler must bind to the main (test) thread's looper.
        API.getHost();
        Config.getInstance().resetUserInfo(context());
    }

    @After
    public void cancelRequests() {
        // A reply still on its way must not reach the next test (it could store this test's user).
        ApplicationController.getInstance().getRequestQueue().cancelAll(request -> true);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs a member in through POST /user/login, as LoginActivity does, and stores the user. */
    protected static User loginMember(String facebookToken) throws Exception {
        JSONObject body = new JSONObject().put("facebook", new JSONObject().put("access_token", facebookToken));
        final User[] user = new User[1];
        API.postUserLogin(body, new API.BaseAPICallback<APIResponse.PostUserLoginResponse>(context()) {
            @Override
            public void onResponse(APIResponse.PostUserLoginResponse response) {
                Config.getInstance().setUserInfo(context(), response.user);
                user[0] = response.user;
            }
        });
        waitFor(() -> user[0] != null);
        return user[0];
    }

    /** Replaces the class's server by one whose billing answers paid; call it from a @BeforeClass. */
    protected static void startPayingServer() throws Exception {
        server.stop();
        server = new BackendServer(0) {
            @Override
            protected boolean charge(String kind, JsonObject body, backend.User u) {
                return true;
            }
        };
        System.setProperty("enny.api.url", server.getBaseUrl());
    }

    /** Buys the first plan for the logged-in member through POST /plans/subscription (paying server only). */
    protected static void buyPremium() {
        Map<String, String> params = new HashMap<>();
        params.put("id", "1");
        params.put("signed_data", "{}");
        params.put("signature", "signed");
        final boolean[] done = new boolean[1];
        API.PostSubscription(params, new API.BaseAPICallback<APIResponse.PostSubscriptionResponse>(context()) {
            @Override
            public void onResponse(APIResponse.PostSubscriptionResponse response) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    /** The logged-in member as the server has it now (GET /user), without storing it. */
    protected static User fetchUser() {
        final User[] user = new User[1];
        API.getUserInfo(new HashMap<String, String>(), new API.BaseAPICallback<APIResponse.GetUserInfoResponse>(context()) {
            @Override
            public void onResponse(APIResponse.GetUserInfoResponse response) {
                user[0] = response.user;
            }
        });
        waitFor(() -> user[0] != null);
        return user[0];
    }

    /** Idles the main looper until the condition holds, for a few seconds at most. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Under Robolectric Thread.sleep only moves the looper clock; the server answers in
            // real time.
            LockSupport.parkNanos(50_000_000L);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The texts of every dialog showing now. */
    public static String shownTexts() {
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append(texts(dialog.getWindow().getDecorView()));
            }
        }
        return out.toString();
    }

    /** The texts of the view and all views below it, a line each. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return out.toString();
    }
}
