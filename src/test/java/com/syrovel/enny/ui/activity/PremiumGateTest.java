/*
 * Runs the premium gates against a server whose billing answers paid; it is started once for the
 * whole class. A non-premium member who opens a grammar document sees an upgrade prompt, and
 * accepting it starts PurchaseActivity. Paying by mobile card through the PurchaseActivityTest
 * helpers stores a premium end about 30 days ahead. After that, the same document loads its text
 * with no prompt, and the main screen shows no EupDialog promo. Each test logs in under its own
 * member name.
 */
package com.syrovel.enny.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.ui.activity.vocabulary.GrammarDetailActivity;
import com.syrovel.enny.ui.dialog.EupDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The premium gates, against a replacement server whose billing answers paid (tests only). */
public class PremiumGateTest extends AppTestCase {

    @BeforeClass
    public static void payingServer() throws Exception {
        // BeforeClass makes this run once, before either test, so both tests share the paying
        // server.
        startPayingServer();
    }

    /** Opens the grammar document as the grammar list does. */
    private static GrammarDetailActivity openGrammar() {
        Bundle bundle = new Bundle();
        // The grammar screen reads its id and name from a Bundle nested under the "grammar" extra,
        // not from top-level extras.
        bundle.putString(GrammarDetailActivity.GRAMMAR_ID, "1");
        bundle.putString(GrammarDetailActivity.GRAMMAR_NAME, "Present perfect");
        Intent intent = new Intent(context(), GrammarDetailActivity.class).putExtra("grammar", bundle);
        return Robolectric.buildActivity(GrammarDetailActivity.class, intent).setup().get();
    }

    @Test
    public void premiumPromptLeadsToThePurchaseScreen() throws Exception {
        loginMember("gate-prompt");
        GrammarDetailActivity grammar = openGrammar();
        waitFor(() -> shownTexts().contains("Upgrade to Premium"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btn_accept).performClick();
        // Accepting must both dismiss the prompt and start the purchase screen from the grammar
        // activity itself.
        assertFalse(prompt.isShowing());
        assertEquals(PurchaseActivity.class.getName(), shadowOf(grammar).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidCardStoresPremiumAndOpensTheGrammarDocument() throws Exception {
        loginMember("gate-paid");
        assertFalse(Config.getInstance().isPremium());
        PurchaseActivity activity = PurchaseActivityTest.openWithPlans();
        // Chooses plan 0 and way 2, the mobile card, which is the way buyWithCard fills in next.
        PurchaseActivityTest.choose(activity, 0, 2);
        PurchaseActivityTest.buyWithCard("123456789012", "10001234567", "0912345678");
        waitFor(activity::isFinishing);

        // Expected end in epoch seconds is now plus 30 × 86400 = 2,592,000 s. The check below
        // allows under 60 s between the app's clock reading and this one.
        long in30Days = System.currentTimeMillis() / 1000 + 30 * 86400L;
        assertTrue(Math.abs(Config.getInstance().getUserInfo(context()).getPremiumUntil() - in30Days) < 60);
        assertTrue(Config.getInstance().isPremium());

        // Clears the recorded dialogs, so the prompt and promo checks below see only what was
        // shown after the purchase.
        ShadowDialog.reset();
        WebView document = (WebView) openGrammar().findViewById(R.id.webview);
        waitFor(() -> shadowOf(document).getLastLoadDataWithBaseURL() != null
                && shadowOf(document).getLastLoadDataWithBaseURL().data.contains("have/has + past participle"));
        assertFalse(shownTexts().contains("Upgrade to Premium"));

        // The start-up promo is for users who are not premium.
        Robolectric.buildActivity(MainEntranceActivity.class).setup();
        // Searches every dialog shown since the reset, not only the latest one, for an EupDialog.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof EupDialog));
    }
}
