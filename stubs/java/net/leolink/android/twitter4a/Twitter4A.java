// Stand-in for the Twitter4A library's net.leolink.android.twitter4a.Twitter4A: login() signs in
// at once with a fixed OAuth token and secret and then calls loginCallback() on the main thread.
package net.leolink.android.twitter4a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class Twitter4A {
    public static final String TOKEN = "twitter-oauth-token";
    public static final String TOKEN_SECRET = "twitter-oauth-secret";

    private String mToken;
    private String mTokenSecret;

    public Twitter4A(Activity activity, String consumerKey, String consumerSecret) {
    }

    protected abstract void loginCallback();

    protected abstract void logoutCallback();

    public void cancelCallback() {
    }

    public void login() {
        mToken = TOKEN;
        mTokenSecret = TOKEN_SECRET;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loginCallback();
            }
        });
    }

    public void logout() {
        mToken = null;
        mTokenSecret = null;
        logoutCallback();
    }

    public String getToken() {
        return mToken;
    }

    public String getTokenSecret() {
        return mTokenSecret;
    }
}
