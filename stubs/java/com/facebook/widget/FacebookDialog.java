// Stand-in for the Facebook SDK 3.x com.facebook.widget.FacebookDialog: as on a device without the
// Facebook app, the share dialog cannot be presented.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;

public class FacebookDialog {
    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    public void present() {
    }

    public static class ShareDialogBuilder {
        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }
}
