/*
 * Signs the user in with Facebook, Twitter or a Google account, or lets them skip, and reports
 * RESULT_OK or RESULT_CANCELED to the caller. Each provider flow ends with a token that an
 * on...LoginAction method wraps in a JSON body, adds the stored language and push-registration
 * ids, and posts with API.postUserLogin. The shared mUserLoginAPICallback saves the user, login
 * method and session time in Config on success, or clears the user info on error.
 * mLoginAccountType is set when a provider button is pressed; it decides which method is saved and
 * whether activity results are forwarded to the Facebook session. The Google path goes through the
 * account picker, then GetAuthToken in the background, with a possible recovery screen that
 * re-enters onActivityResult.
 */
package com.syrovel.enny.ui.activity.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.common.Log;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.option.GeneralWebViewActivity;
import com.syrovel.enny.util.AppUtil;
import com.syrovel.enny.util.DialogUtil;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Date;

import net.leolink.android.twitter4a.Twitter4A;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    private ImageButton mSkipButton;
    private ImageButton mFacebookButton;
    private ImageButton mTwitterButton;
    private ImageButton mGoogleButton;

    /**
     * Null until a provider button is pressed; afterwards it holds the last provider pressed, and
     * the success callback stores it as the login method.
     */
    private String mLoginAccountType = null;

    private Session.StatusCallback mFacebookStatusCallback;
    /**
     * Kept in a field so loginCallback can read the token and secret from the same instance that
     * ran the login.
     */
    private Twitter4A mTwitterLoginController;
    /**
     * Remembered from the picker result so a retry after RC_USER_RECOVERABLE_AUTH asks for a token
     * for the same account.
     */
    private String gplusAccountName;

    private TextView mAgreementTextView;

    /**
     * These request codes tell the account picker apart from the recovery screen in
     * onActivityResult.
     */
    private static final int RC_ACCOUNT_PICKER = 2;
    private static final int RC_USER_RECOVERABLE_AUTH = 5;


    /**
     * These values are stored through Config.setLoginMethod and compared with mLoginAccountType.
     */
    public interface LoginMethod {
        String LOGIN_TWITTER_ACCOUNT = "Twitter";
        String LOGIN_FACEBOOK_ACCOUNT = "Facebook";
        String LOGIN_GOOGLE_ACCOUNT = "Google";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.enny_login_layout);

        mSkipButton = (ImageButton) findViewById(R.id.login_skip_button);
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Track guest
                ApplicationController.sendAction("guest", null);
                // RESULT_CANCELED tells the caller that no account was signed in; no user info is
                // saved.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mFacebookButton = (ImageButton) findViewById(R.id.login_facebook_button);
        mFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status callback can fire more than once; only an opened session starts the
                // me request, and its completion posts the session's access token without reading
                // the GraphUser.
                mFacebookStatusCallback = new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        if (session.isOpened()) {
                            Request.newMeRequest(session,
                                    new Request.GraphUserCallback() {

                                        @Override
                                        public void onCompleted(GraphUser user, Response response) {
                                            onFacebookUserLoginAction(session.getAccessToken());
                                        }
                                    }
                            ).executeAsync();
                        }
                    }
                };

                // The login result comes back through onActivityResult, which forwards it to the
                // session because mLoginAccountType is set to Facebook here.
                Session.openActiveSession(LoginActivity.this, true, mFacebookStatusCallback);
                mLoginAccountType = LoginMethod.LOGIN_FACEBOOK_ACCOUNT;
            }
        });

        mTwitterButton = (ImageButton) findViewById(R.id.login_twitter_button);
        mTwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consumer key and secret are read from string resources.
                final String TWITTER_CONSUMER_KEY = getString(R.string.twitter_consumer_key);
                final String TWITTER_CONSUMER_SECRET = getString(R.string.twitter_consumer_secret);

                mTwitterLoginController = new Twitter4A(LoginActivity.this, TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET) {

                    @Override
                    protected void logoutCallback() {
                        // do nothing
                    }

                    @Override
                    protected void loginCallback() {

                        // Posted to the UI thread because onTwitterUserLoginAction creates a
                        // progress dialog and posts the login request.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onTwitterUserLoginAction(
                                        mTwitterLoginController.getToken()
                                        , mTwitterLoginController.getTokenSecret());
                            }
                        });
                    }

                    @Override
                    public void cancelCallback() {
                        // do nothing
                    }
                };

                mTwitterLoginController.login();

                mLoginAccountType = LoginMethod.LOGIN_TWITTER_ACCOUNT;
            }
        });

        mGoogleButton = (ImageButton) findViewById(R.id.login_google_plus_button);
        mGoogleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a SUCCESS status from Play services starts the picker; any other status
                // shows an alert and leaves mLoginAccountType unchanged.
                if(checkGoogleStatus()){
                    mLoginAccountType = LoginMethod.LOGIN_GOOGLE_ACCOUNT;
                    getAccountName();
                }else{
                    AppUtil.showAlert(LoginActivity.this, null, getString(R.string.dialog_message_gplus_not_support));
                }
            }
        });

        mAgreementTextView = (TextView) findViewById(R.id.login_user_agreement_text);
        mAgreementTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, GeneralWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("EXTRAS_WEBVIEW_TITLE", getString(R.string.more_sub_lbl_privacy));
                bundle.putString("EXTRAS_WEBVIEW_URL", getString(R.string.privacy_page));
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });
    }

    /**
     * One callback instance serves all three providers; each login action attaches a new progress
     * dialog to it before posting.
     */
    private API.BaseAPICallback<APIResponse.PostUserLoginResponse> mUserLoginAPICallback = new API.BaseAPICallback<APIResponse.PostUserLoginResponse>(this) {
        @Override
        public void onResponse(APIResponse.PostUserLoginResponse response) {
            super.onResponse(response);

            Config.getInstance().setUserInfo(LoginActivity.this, response.user);
            Log.d("Got new token");
            // Stores whichever provider button was pressed last.
            Config.getInstance().setLoginMethod(LoginActivity.this, mLoginAccountType);
            // Save current session time
            Config.getInstance().setLastLoginSession(LoginActivity.this, String.valueOf(new Date().getTime()));

            Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.api_success), Toast.LENGTH_SHORT).show();

            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            super.onError(errorCode, errorMessage);

            // For Facebook the session's token is also cleared, so the next tap starts a new login
            // instead of reusing the rejected token.
            if (LoginMethod.LOGIN_FACEBOOK_ACCOUNT.equals(mLoginAccountType)) {
                Session session = Session.getActiveSession();
                if (session != null) {
                    session.closeAndClearTokenInformation();
                }
            }

            // The activity stays open after an error, so the user can pick another provider.
            Config.getInstance().resetUserInfo(LoginActivity.this);
            Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.api_error_response_fail), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Call API after user login via facebook successfully
     */
    private void onFacebookUserLoginAction(String accessToken) {

        try {
            //Track facebook
            ApplicationController.sendAction("login", "facebook");

            // The body has the shape
            // {"facebook":{"access_token":...},"language_id":...,"android_registration_id":...}.
            JSONObject facebook = new JSONObject();
            facebook.put("access_token", accessToken);

            JSONObject body = new JSONObject();
            body.put("facebook", facebook);
            // Both ids come from values saved earlier in StorageManager under these keys.
            body.put("language_id", StorageManager.getStringValue(this.getApplicationContext(), "DiscussLanguageKey"));
            body.put("android_registration_id", StorageManager.getStringValue(this.getApplicationContext(), "RemoteNotificationId"));

            // The dialog is attached before the request is posted, so it is in place while the
            // request runs.
            mUserLoginAPICallback.setProgressDialog(DialogUtil.createProgressDialog(this));
            API.postUserLogin(body, mUserLoginAPICallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the same body as the Facebook path, under the key "googleplus", using the token from
     * GetAuthToken.
     */
    private void onGooglePlusUserLoginAction(String token) {
        try {
            Log.d("---TOKEN----");
            //Track Google+
            ApplicationController.sendAction("login", "gplus");

            JSONObject google = new JSONObject();
            google.put("access_token", token);

            JSONObject body = new JSONObject();
            body.put("googleplus", google);
            body.put("language_id", StorageManager.getStringValue(this.getApplicationContext(), "DiscussLanguageKey"));
            body.put("android_registration_id", StorageManager.getStringValue(this.getApplicationContext(), "RemoteNotificationId"));

            mUserLoginAPICallback.setProgressDialog(DialogUtil.createProgressDialog(this));
            API.postUserLogin(body, mUserLoginAPICallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Call API after user login via twitter successfully
     */
    private void onTwitterUserLoginAction(String token, String secret) {

        try {
            //Track Twitter
            ApplicationController.sendAction("login", "twitter");

            // Twitter sends both the OAuth token and its secret, unlike the other providers, which
            // send a single access token.
            JSONObject twitter = new JSONObject();
            twitter.put("oauth_token", token);
            twitter.put("oauth_secret", secret);

            JSONObject body = new JSONObject();
            body.put("twitter", twitter);
            body.put("language_id", StorageManager.getStringValue(this.getApplicationContext(), "DiscussLanguageKey"));
            body.put("android_registration_id", StorageManager.getStringValue(this.getApplicationContext(), "RemoteNotificationId"));

            mUserLoginAPICallback.setProgressDialog(DialogUtil.createProgressDialog(this));
            API.postUserLogin(body, mUserLoginAPICallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to the Facebook session while that type is set, whatever the
        // request code.
        if (LoginMethod.LOGIN_FACEBOOK_ACCOUNT.equals(mLoginAccountType)) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
        // A successful pick carries the chosen account name; the token is then fetched off the UI
        // thread.
        if (requestCode == RC_ACCOUNT_PICKER && resultCode == RESULT_OK) {
            gplusAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            new GetAuthToken(LoginActivity.this, gplusAccountName).execute();
        } else if (requestCode == RC_USER_RECOVERABLE_AUTH && resultCode == RESULT_OK) {
            new GetAuthToken(LoginActivity.this, gplusAccountName).execute();
        } else if (requestCode == RC_USER_RECOVERABLE_AUTH && resultCode == RESULT_CANCELED) {
            Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean checkGoogleStatus() {

        // Any status other than the ones listed below also returns false.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(LoginActivity.this);
        switch (status) {
            case ConnectionResult.SUCCESS:
                // SUCCESS then google play service is available
                return true;

            case ConnectionResult.SERVICE_MISSING:
                Log.i("Google playr Service Missing");
                return false;

            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Log.i("Google playr Service need update");
                return false;

            case ConnectionResult.SERVICE_DISABLED:
                Log.i("Google playr Service is disabled");
                return false;
        }
        return false;
    }

    private void getAccountName() {
        // Lists only "com.google" accounts; the choice comes back in onActivityResult under
        // RC_ACCOUNT_PICKER.
        Intent gplusIntent = AccountPicker.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, false,
                null, null, null, null);
        startActivityForResult(gplusIntent, RC_ACCOUNT_PICKER);
    }


    /**
     * Fetches a Google OAuth token on a background thread, because GoogleAuthUtil.getToken blocks.
     * A non-null result goes to onGooglePlusUserLoginAction in onPostExecute. As an inner class it
     * can call that method directly, while the activity field is used for getToken and for
     * starting the recovery screen.
     */
    class GetAuthToken extends AsyncTask<Void, Void, String> {
        private String email;

        private LoginActivity activity;

        public GetAuthToken(LoginActivity activity, String email) {
            this.activity = activity;
            this.email = email;
        }

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            // Asks for the email and basic profile scopes in a single oauth2 scope string.
            String SCOPES = "oauth2: https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile";
            String token = null;

            try {
                token = GoogleAuthUtil.getToken(
                        activity,
                        email,
                        SCOPES);
                Log.i("GPLUSTOKEN received");

            } catch (UserRecoverableAuthException userRecoverableException) {
                // GooglePlayServices.apk is either old, disabled, or not
                // present
                // so we need to show the user some UI in the activity to
                // recover.
                activity.startActivityForResult(userRecoverableException.getIntent(), RC_USER_RECOVERABLE_AUTH);

            } catch (Exception e) {
                // Other failures also return null, so nothing is posted and no message is shown.
                e.printStackTrace();
            }
            return token;
        }

        @Override
        protected void onPostExecute(String result) {
            // Null means a failure or a pending recovery screen, and no login request is made.
            if (result != null) {
                onGooglePlusUserLoginAction(result);
            }
        }
    }
}
