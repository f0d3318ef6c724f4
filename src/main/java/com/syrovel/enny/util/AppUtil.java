package com.syrovel.enny.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

import com.syrovel.enny.R;
import com.syrovel.enny.ui.activity.login.LoginActivity;

/**
 * App-wide helpers: network state, simple alerts, the login prompt for guests and unit
 * conversion.
 */
public class AppUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * An alert with an OK button that only closes it. title may be null.
     */
    public static void showAlert(Context context, String title, String message) {
        DialogUtil.createAlertDialog(context, title, message, null, null);
    }

    /**
     * Tells a guest to log in. OK opens LoginActivity (for a result with request code 0 when
     * context is an Activity), Cancel only closes the dialog.
     */
    public static void showLoginRequiringDialog(final Context context) {
        DialogUtil.createAlertDialog(context, context.getString(R.string.dialog_title_notice), context.getString(R.string.dialog_message_login_required), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, LoginActivity.class);
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 0);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public static float dipToPixels(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }
}
