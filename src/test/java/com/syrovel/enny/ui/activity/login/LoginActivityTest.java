/*
 * Robolectric tests of LoginActivity, reached from the main screen and also started directly. Each
 * successful social button ends with the activity finishing, the method stored under
 * "LoginMethodKey" and the user held by Config. The Google button first starts an account picker,
 * whose result the test feeds back. The failure cases point the "enny.api.url" system property at
 * a wrong path, a closed port or a local server answering 502. They expect the
 * api_error_response_fail toast, and they restore the property in finally so later calls reach the
 * backend again.
 */
package com.syrovel.enny.ui.activity.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.ui.activity.option.GeneralWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void guestLogsInWithFacebookFromTheMoreTabWhichThenShowsTheMember() {
        MainEntranceActivity main = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(4);
        // Idling the main looper lets the switched tab's fragment attach before its view is looked
        // up.
        shadowOf(getMainLooper()).idle();
        View more = main.getSupportFragmentManager().findFragmentByTag("4").getView();
        more.findViewById(R.id.my_profile_guest_login_button).performClick();
        // Login is started for a result. The same intent builds LoginActivity, and it is later
        // returned with RESULT_OK so the more tab switches from the guest view to the member view.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        login.findViewById(R.id.login_facebook_button).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("Facebook", StorageManager.getStringValue(context(), "LoginMethodKey"));

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, more.findViewById(R.id.my_profile_guest_view_container).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.my_profile).getVisibility());
        String name = ((TextView) more.findViewById(R.id.my_profile_name_text_view)).getText().toString();
        // The name is passed as the failure message so a mismatch shows what was displayed.
        assertTrue(name, name.startsWith("facebook user"));
    }

    @Test
    public void twitterAndGoogleLogInThroughTheirStandInsWithTheStoredLanguage() {
        // The stored discussion language "2" becomes the user's language option 2 after the
        // Twitter login.
        StorageManager.setValue(context(), "DiscussLanguageKey", "2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_twitter_button).performClick();
        waitFor(login::isFinishing);
        assertTrue(Config.getInstance().getUserInfo(context()).getUsername().startsWith("twitter user"));
        assertEquals(2, Config.getInstance().getUserInfo(context()).getLanguageOption());
        assertEquals("Twitter", StorageManager.getStringValue(context(), "LoginMethodKey"));

        // Resetting to a guest makes the Google flow start from no user.
        Config.getInstance().resetUserInfo(context());
        LoginActivity google = Robolectric.buildActivity(LoginActivity.class).setup().get();
        google.findViewById(R.id.login_google_plus_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(google).getNextStartedActivityForResult();
        // The picker result names the account through AccountManager.KEY_ACCOUNT_NAME. The login
        // finishes only after this result arrives.
        shadowOf(google).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "member@example.com"));
        waitFor(google::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(google).getResultCode());
        assertTrue(Config.getInstance().getUserInfo(context()).getUsername().startsWith("googleplus user"));
    }

    @Test
    public void loginPromptOpensLoginWhereAgreementSkipAndServerErrorBehave() {
        MainEntranceActivity main = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        shadowOf(getMainLooper()).idle();
        // On tab 3, header button 4 needs a member, so a guest gets the login-required dialog. Its
        // positive button then opens LoginActivity for a result.
        main.getHeaderBar().findViewById(R.id.header_bar_button_4).performClick();
        assertTrue(shownTexts().contains(context().getString(R.string.dialog_message_login_required)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The user agreement text opens GeneralWebViewActivity on the privacy_page address.
        login.findViewById(R.id.login_user_agreement_text).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(GeneralWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(context().getString(R.string.privacy_page), page.getStringExtra("EXTRAS_WEBVIEW_URL"));

        String fail = context().getString(R.string.api_error_response_fail);
        // The "/missing" path makes the login call fail. The user stays a guest and the screen
        // stays open.
        System.setProperty("enny.api.url", server.getBaseUrl() + "/missing");
        try {
            login.findViewById(R.id.login_facebook_button).performClick();
            waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("enny.api.url", server.getBaseUrl());
        }
        assertTrue(Config.getInstance().isGuest());
        assertFalse(login.isFinishing());

        // Skip finishes with RESULT_CANCELED, so a caller waiting for a result sees no login.
        login.findViewById(R.id.login_skip_button).performClick();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    @Test
    public void googleAfterAFailedFacebookTryIsSavedAsGoogle() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.setProperty("enny.api.url", server.getBaseUrl() + "/missing");
        try {
            login.findViewById(R.id.login_facebook_button).performClick();
            // Any toast is enough here; it only marks that the failed attempt has ended.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            System.setProperty("enny.api.url", server.getBaseUrl());
        }
        login.findViewById(R.id.login_google_plus_button).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "member@example.com"));
        waitFor(login::isFinishing);
        assertEquals("Google", StorageManager.getStringValue(context(), "LoginMethodKey"));
    }

    @Test
    public void loginWithoutConnectionOrWithAnErrorPageOrABareErrorFailsVisibly() throws Exception {
        // Port 0 lets the system pick a free port. The handler answers 502 with the two-byte body
        // "{}".
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", ex -> { ex.sendResponseHeaders(502, 2); ex.getResponseBody().write("{}".getBytes()); ex.close(); });
        bare.start();
        String fail = context().getString(R.string.api_error_response_fail);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        try {
            // Three failing targets: loopback port 1, where no connection is expected; the
            // backend's "/gateway" path; and the bare 502 server.
            for (String url : new String[]{"http://127.0.0.1:1", "http://127.0.0.1:" + server.getPort() + "/gateway",
                    "http://127.0.0.1:" + bare.getAddress().getPort()}) {
                System.setProperty("enny.api.url", url);
                // The toast record is cleared so each round waits for its own failure toast.
                ShadowToast.reset();
                login.findViewById(R.id.login_facebook_button).performClick();
                waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
                // After each failure, the latest alert dialog must not be left showing.
                assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            }
        } finally {
            System.setProperty("enny.api.url", server.getBaseUrl());
            bare.stop(0);
        }
    }
}
