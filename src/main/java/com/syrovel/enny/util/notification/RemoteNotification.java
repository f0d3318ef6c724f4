/*
 * Registers the device for Google Cloud Messaging: after GCMRegistrar checks the device and
 * manifest, a request is sent only when no registration id is stored yet, and a null context does
 * nothing.
 */
package com.syrovel.enny.util.notification;

import android.content.Context;

import com.syrovel.enny.common.Log;
import com.syrovel.enny.util.TextUtil;
import com.google.android.gcm.GCMRegistrar;

public class RemoteNotification {

    public static void register(Context context) {
        if(context == null)
            return;

        GCMRegistrar.checkDevice(context);

        GCMRegistrar.checkManifest(context);

        String gcmRegisteredId = GCMRegistrar.getRegistrationId(context);
        if (TextUtil.isEmpty(gcmRegisteredId)) {
            GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
        } else {
            Log.d("GCM already registered");
        }
    }
}
