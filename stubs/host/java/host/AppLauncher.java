// Stands in for the Android host (a device): see the class comment below.
package host;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovel.enny.ui.activity.main.MainEntranceActivity;

import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the Android host (a device): starts the backend replacement, points the app at it,
 * launches the launcher activity under Robolectric and prints the screen that opened with the
 * texts it shows. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("enny.api.url", server.getBaseUrl());
        System.out.println("Backend replacement at " + server.getBaseUrl());
        Activity activity = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idle();
            LockSupport.parkNanos(100_000_000L);
        }
        System.out.println("Screen opened: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog showing:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }
        server.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
