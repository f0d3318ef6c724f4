/*
 * Robolectric test of the EupDialog promotion shown when the main screen starts. startAndFindPromo
 * clears the recorded dialogs, builds a new MainEntranceActivity and returns the showing
 * EupDialog, or null if there is none. The test then counts on how many successive starts the
 * promotion appears, and checks that its upgrade button leads to PurchaseActivity.
 */
package com.syrovel.enny.ui.activity.main;

import android.app.Dialog;
import android.view.View;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.ui.activity.PurchaseActivity;
import com.syrovel.enny.ui.dialog.EupDialog;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class EupDialogTest extends AppTestCase {

    private MainEntranceActivity activity;

    private EupDialog startAndFindPromo() {
        // Resetting first means only dialogs from this start are scanned, not ones from earlier
        // builds.
        ShadowDialog.reset();
        activity = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof EupDialog && dialog.isShowing()) {
                return (EupDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void promoShowsOnTheFirstThreeStartsAndLeadsToPurchase() {
        EupDialog promo = startAndFindPromo();
        ArrayList<View> upgrade = new ArrayList<View>();
        promo.getWindow().getDecorView().findViewsWithText(upgrade, "Upgrade", View.FIND_VIEWS_WITH_TEXT);
        // Drains every intent started during startup, so the next read below is the one caused by
        // the upgrade click.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        upgrade.get(upgrade.size() - 1).performClick(); // the message mentions "Upgrade" too
        assertFalse(promo.isShowing());
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The first call was start one. Starts two and three still show the promotion and the
        // fourth does not, so the count carries over between activity builds.
        assertNotNull(startAndFindPromo());
        assertNotNull(startAndFindPromo());
        assertNull(startAndFindPromo());
    }
}
