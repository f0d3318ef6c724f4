// Stand-in for Firebase's com.google.firebase.FirebaseApp.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sInstance;

    private FirebaseApp() {
    }

    /**
     * This stub reads no options and never returns null, unlike Firebase, which returns null when
     * default options can't load.
     */
    public static FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseApp();
        }
        return sInstance;
    }
}
