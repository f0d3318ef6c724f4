// Stand-in for the Google Play billing service (the in-app billing helper IabHelper): no purchase
// can be made here, so every purchase flow answers at once that nothing was bought.
package com.android.purchaseutil;

import android.app.Activity;

public class IabHelper {
    // Google Play's BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
    private static final int BILLING_UNAVAILABLE = 3;

    public interface OnIabPurchaseFinishedListener {
        // signedData and signature are the purchase JSON and its signature, null when unpaid.
        void onIabPurchaseFinished(IabResult result, String signedData, String signature);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_UNAVAILABLE, "Google Play billing is not available."), null, null);
    }
}
