// Stand-in for Google Play services com.google.android.gms.auth.GoogleAuthUtil: hands back a
// token made from the account name.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws UserRecoverableAuthException {
        return "google-token-" + accountName;
    }
}
