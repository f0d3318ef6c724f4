/*
 * Drives PurchaseActivity against a server whose billing answers unpaid. The static helpers open
 * the screen and wait for its three plans, tap a plan and then a way to pay in the dialog that
 * opens, and fill the card form. PremiumGateTest calls them in the same order: choose must follow
 * openWithPlans, and buyWithCard must follow choosing way 2. The tests cover prices, the unpaid
 * answer of each way, the card input checks, the guest login request and the bank transfer
 * details.
 */
package com.syrovel.enny.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.common.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The purchase screen against the replacement server, whose billing answers unpaid. */
public class PurchaseActivityTest extends AppTestCase {

    /** Opens the screen as its callers do (plain Intent) and waits for the plans of GET /plans. */
    static PurchaseActivity openWithPlans() {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, new Intent(context(), PurchaseActivity.class)).setup().get();
        ListView plans = (ListView) activity.findViewById(R.id.purchase_plan_list);
        // Three rows means the plans have reached the adapter; a server that returns any other
        // count makes this wait fail.
        waitFor(() -> plans.getAdapter().getCount() == 3);
        return activity;
    }

    /** Taps a plan, then a way to pay in the dialog that opens (1 = Google Play, 2 = mobile card). */
    static void choose(PurchaseActivity activity, int plan, int way) {
        ListView plans = (ListView) activity.findViewById(R.id.purchase_plan_list);
        // Passes a null view with position and id both equal to the plan index, which is all the
        // list's click listener receives.
        plans.performItemClick(null, plan, plan);
        // The ways dialog is searched depth-first for its first ListView instead of looking the
        // list up by id.
        ListView ways = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Way numbers are 1-based and rows 0-based, so way 2 taps row 1 and passes that row's
        // adapter id.
        ways.performItemClick(null, way - 1, ways.getAdapter().getItemId(way - 1));
    }

    /**
     * Returns the view itself when it is a ListView. Otherwise it returns the first ListView found
     * among the children, searched depth-first in child order, or null when there is none.
     */
    static ListView find(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Fills the card form as a user types it and taps Buy. */
    static void buyWithCard(String pin, String serial, String tel) {
        Dialog card = ShadowDialog.getLatestDialog();
        ((EditText) card.findViewById(R.id.seri_edittext)).setText(pin);
        ((EditText) card.findViewById(R.id.seri_edittext_number)).setText(serial);
        ((EditText) card.findViewById(R.id.tel_edittext)).setText(tel);
        // The card form is taken as the latest dialog, so no other dialog may open between
        // choosing the way and this call.
        card.findViewById(R.id.done).performClick();
    }

    @Test
    public void planOffersWaysToPayWithItsPrices() throws Exception {
        loginMember("purchase-plans");
        PurchaseActivity activity = openWithPlans();
        // A plan row's text joins the plan name and its description with a newline.
        assertTrue(texts(activity.findViewById(R.id.purchase_plan_list)).contains("6 months\nEverything for 180 days"));

        ((ListView) activity.findViewById(R.id.purchase_plan_list)).performItemClick(null, 1, 1);
        waitFor(() -> shownTexts().contains("Google Play"));
        assertTrue(shownTexts().contains("$ 19.99"));
        assertTrue(shownTexts().contains("Prepaid mobile card"));
        assertTrue(shownTexts().contains("200000VNĐ"));
    }

    @Test
    public void googlePlayAnswersUnpaidAndTellsTheUser() throws Exception {
        loginMember("purchase-play");
        PurchaseActivity activity = openWithPlans();
        choose(activity, 0, 1);
        waitFor(() -> shownTexts().contains("Google Play billing is not available."));
        assertFalse(Config.getInstance().isPremium());
        // The screen stays open after an unpaid answer, so the user can try again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mobileCardIsChargedAndTheUnpaidAnswerShown() throws Exception {
        loginMember("purchase-card");
        PurchaseActivity activity = openWithPlans();
        choose(activity, 0, 2);
        // Waits for the text of the dialog that opens for way 2 before filling that dialog's
        // fields.
        waitFor(() -> shownTexts().contains("Thanh toán qua thẻ cào"));
        buyWithCard("123456789012", "10001234567", "0912345678");
        waitFor(() -> shownTexts().contains("The payment was not confirmed by the billing service"));
        assertFalse(Config.getInstance().isPremium());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cardInputsAreCheckedAndGuestsAskedToLogIn() throws Exception {
        // No member is logged in here, so tapping a plan brings the login request instead of the
        // ways dialog.
        PurchaseActivity guest = openWithPlans();
        ((ListView) guest.findViewById(R.id.purchase_plan_list)).performItemClick(null, 0, 0);
        waitFor(() -> shownTexts().contains(guest.getString(R.string.dialog_message_login_required)));

        loginMember("purchase-checks");
        PurchaseActivity activity = openWithPlans();
        choose(activity, 0, 2);
        // Each row is pin, serial, phone: an empty pin, a pin with letters, a phone one digit
        // short, and a ten-digit phone starting 08 where the accepted one starts 09. Each must be
        // refused with the same toast.
        String[][] bad = {{"", "1000", "0912345678"}, {"12ab", "1000", "0912345678"}, {"1234", "1000", "091234567"}, {"1234", "1000", "0812345678"}};
        for (String[] input : bad) {
            // Resets before each try, so the toast read below is the one this input caused.
            ShadowToast.reset();
            buyWithCard(input[0], input[1], input[2]);
            assertEquals("Please check the card PIN, serial and phone number.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void bankButtonShowsTransferDetails() {
        PurchaseActivity activity = openWithPlans();
        activity.findViewById(R.id.purchase_bank_button).performClick();
        // The bank button opens a dialog with the transfer details, including the account number
        // line.
        waitFor(() -> shownTexts().contains("Mua thẻ qua chuyển khoản"));
        assertTrue(shownTexts().contains("Số tài khoản: 12345678901234"));
    }
}
