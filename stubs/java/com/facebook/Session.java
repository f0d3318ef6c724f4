// Stand-in for the Facebook SDK 3.x com.facebook.Session: opening signs in at once with a fixed
// access token and reports the opened state to the callback.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Session {
    public static final String ACCESS_TOKEN = "facebook-access-token";

    private static Session sActiveSession;

    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.mState = SessionState.OPENED;
        session.mAccessToken = ACCESS_TOKEN;
        callback.call(session, session.mState, null);
        return session;
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * Always false here; the SDK's Session returns true when the result belongs to its login and
     * it handled it.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        mState = SessionState.CLOSED;
        mAccessToken = null;
    }
}
