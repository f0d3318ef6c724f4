/*
 * Plan requests start as soon as the screen is built, and a tapped plan is kept in mSelectedPlan,
 * which both payment paths read later from their callbacks. The Google Play path sends the signed
 * purchase data to the server, and the card path sends the card PIN, serial and phone number that
 * the card form left in StorageManager. Both paths end the same way: a server reply goes to
 * storePremiumUntil, which saves the user and closes the screen, and a server error goes to
 * showMessage. The two dialog fields are kept so that listeners created with a dialog can dismiss
 * it later.
 */
package com.syrovel.enny.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.purchaseutil.IabHelper;
import com.android.purchaseutil.IabResult;
import com.syrovel.enny.R;
import com.syrovel.enny.common.CheckCard;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.common.Const;
import com.syrovel.enny.model.ShopItemData;
import com.syrovel.enny.model.User;
import com.syrovel.enny.model.quiz.Practice;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIDefinition;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.ui.dialog.CustomDialog;
import com.syrovel.enny.util.AppUtil;
import com.syrovel.enny.util.DialogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the premium plans from the server. Tapping a plan offers Google Play or a prepaid mobile
 * card, and a button shows the bank transfer details. A paid answer stores the new premium end on
 * the user.
 */
public class PurchaseActivity extends Activity {

    /**
     * Receives the EUP purchase form's name and contact text with its send button and progress
     * bar.
     */
    public interface OnEupSendListener {
        void send(String name, String info, Button sendButton, ProgressBar progressBar);
    }

    /**
     * Backing list of mPlanAdapter. Replies are appended here and the adapter is notified, and row
     * clicks read it by position.
     */
    private ArrayList<ShopItemData> mPlans = new ArrayList<ShopItemData>();
    private ArrayAdapter<ShopItemData> mPlanAdapter;
    /**
     * Set by showWaysToPurchase before either payment dialog opens. Both payment callbacks read
     * it, so it must not change while a request is in flight.
     */
    private ShopItemData mSelectedPlan;
    /**
     * The item listener is created before this field is assigned, but it only runs after show(),
     * so by then the field holds the dialog it dismisses.
     */
    private CustomDialog mWayDialog;
    /**
     * Dismissed only by a successful card reply, so after a failed request the form stays open for
     * another try.
     */
    private CustomDialog mCardDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enny_purchase_activity);
        // initView must come first, because the plan reply writes into mPlanAdapter and the list
        // views that it creates.
        initView();
        loadPlans();
    }

    private void initView() {
        HeaderBar headerBar = (HeaderBar) findViewById(R.id.purchase_header_bar);
        headerBar.setTitleContent("Premium");
        headerBar.setFirstButtonView(R.drawable.icon_btn_back);
        headerBar.setFirstButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerBar.findViewById(R.id.header_bar_pager_indicator).setVisibility(View.GONE);

        // Each row shows a plan's name over its description.
        mPlanAdapter = new ArrayAdapter<ShopItemData>(this, android.R.layout.simple_list_item_2, android.R.id.text1, mPlans) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the two-line row and fills text1 from the
                // item's toString. The two calls below then overwrite text1 with the name and fill
                // text2 with the description.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).name);
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).description);
                return view;
            }
        };
        ListView planListView = (ListView) findViewById(R.id.purchase_plan_list);
        planListView.setAdapter(mPlanAdapter);
        planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header rows are added to this list, so the clicked position indexes mPlans
                // directly.
                showWaysToPurchase(mPlans.get(position));
            }
        });

        findViewById(R.id.purchase_bank_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.createBankDialog(PurchaseActivity.this).show();
            }
        });
    }

    private void loadPlans() {
        API.GetPlanList(new HashMap<String, String>(), new API.BaseAPICallback<APIResponse.GetPlanListResponse>(this) {
            @Override
            public void onResponse(APIResponse.GetPlanListResponse response) {
                super.onResponse(response);
                // The loading bar is hidden on both the success and the error path.
                findViewById(R.id.purchase_plan_list_loading_bar).setVisibility(View.GONE);
                // The campaign image stays hidden unless the reply carries an image URL.
                if (response.campaign != null) {
                    ImageView campaignImage = (ImageView) findViewById(R.id.purchase_campaign_image);
                    campaignImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(response.campaign, campaignImage);
                }
                if (response.itemList != null) {
                    // loadPlans runs once from onCreate, so the list starts empty and this append
                    // fills it.
                    mPlans.addAll(response.itemList);
                    mPlanAdapter.notifyDataSetChanged();
                }
                // This covers a reply whose itemList is null as well as one with no items.
                if (mPlans.isEmpty()) {
                    findViewById(R.id.purchase_plan_list_empty).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                findViewById(R.id.purchase_plan_list_loading_bar).setVisibility(View.GONE);
                findViewById(R.id.purchase_plan_list_empty).setVisibility(View.VISIBLE);
                Toast.makeText(PurchaseActivity.this, R.string.api_error_load_data_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A purchase belongs to an account, so guests are asked to log in first. The payment rows show
     * the plan's dollar price for Google Play and its prepaid price in VNĐ for the mobile card.
     */
    private void showWaysToPurchase(ShopItemData plan) {
        // The method returns before mSelectedPlan is set, so a guest's tap leaves any earlier
        // selection unchanged.
        if (Config.getInstance().isGuest()) {
            AppUtil.showLoginRequiringDialog(this);
            return;
        }
        mSelectedPlan = plan;
        // The pattern drops trailing zeros and keeps at most two decimals, so 5.0 becomes "5" and
        // 4.99 stays "4.99".
        DecimalFormat priceFormat = new DecimalFormat("#.##");
        mWayDialog = CustomDialog.createQuestionWayPurchaseDialog(this, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice dialog closes before either path starts. A row whose id matches
                // neither constant only closes it.
                mWayDialog.dismiss();
                if (id == Practice.WaytoPurchase.WAY_CH_PALY) {
                    purchaseWithGooglePlay();
                } else if (id == Practice.WaytoPurchase.WAY_NGAN_LUONG) {
                    showCardDialog();
                }
            }
        }, priceFormat.format(plan.prepaidPrice), priceFormat.format(plan.price));
        mWayDialog.show();
    }

    /**
     * A finished Google Play purchase is confirmed with the server, which answers with the new
     * premium end.
     */
    private void purchaseWithGooglePlay() {
        new IabHelper().launchSubscriptionPurchaseFlow(this, mSelectedPlan.id, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, String signedData, String signature) {
                // On a failed purchase, the IabResult message is shown and nothing is sent to the
                // server.
                if (!result.isSuccess()) {
                    showMessage(result.getMessage());
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put(APIDefinition.PostSubscription.PARAM_PLAN_ID, mSelectedPlan.id);
                // Both parameters are given the plan id.
                params.put(APIDefinition.PostSubscription.PARAM_TARGET, mSelectedPlan.id);
                params.put(APIDefinition.PostSubscription.PARAM_SIGNED_DATA, signedData);
                params.put(APIDefinition.PostSubscription.PARAM_SIGNATURE, signature);
                API.BaseAPICallback<APIResponse.PostSubscriptionResponse> callback = new API.BaseAPICallback<APIResponse.PostSubscriptionResponse>(PurchaseActivity.this) {
                    @Override
                    public void onResponse(APIResponse.PostSubscriptionResponse response) {
                        super.onResponse(response);
                        storePremiumUntil(response.premium_until);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        super.onError(errorCode, message);
                        showMessage(message);
                    }
                };
                // The progress dialog is attached before the request starts, so it covers the
                // whole server call.
                callback.setProgressDialog(DialogUtil.createProgressDialog(PurchaseActivity.this));
                API.PostSubscription(params, callback);
            }
        });
    }

    /**
     * The card form keeps its fields in storage, so they are read from there when Buy is tapped.
     */
    private void showCardDialog() {
        mCardDialog = CustomDialog.createCardDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keys the form never wrote come back as "", which the isEmpty checks below
                // reject.
                String pin = getStoredValue(Const.Storage.KEY_PIN_CARD);
                String serial = getStoredValue(Const.Storage.KEY_CARD_SERIAL);
                String tel = getStoredValue(Const.Storage.TEL);
                // PIN and serial must each be non-empty and pass CheckSeriPinCard, and the phone
                // number must pass CheckTel. If any check fails, a toast is shown and the card
                // dialog stays open.
                if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(serial) || !CheckCard.CheckSeriPinCard(pin)
                        || !CheckCard.CheckSeriPinCard(serial) || !CheckCard.CheckTel(tel)) {
                    Toast.makeText(PurchaseActivity.this, "Please check the card PIN, serial and phone number.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put(APIDefinition.PostSeriMobileCard.PARAM_PLAN_MOBlLE, tel);
                params.put(APIDefinition.PostSeriMobileCard.PARAM_TARGET, mSelectedPlan.id);
                // The card type is not checked here; it is sent as stored, or as "" if the form
                // never wrote it.
                params.put(APIDefinition.PostSeriMobileCard.PARAM_TYPE_CARD, getStoredValue(Const.Storage.KEY_TYPE_CARD));
                params.put(APIDefinition.PostSeriMobileCard.PARAM_CARD_SERIAL, serial);
                params.put(APIDefinition.PostSeriMobileCard.PARAM_PIN_CARD, pin);
                API.BaseAPICallback<APIResponse.PostSeriMobileCardResponse> callback = new API.BaseAPICallback<APIResponse.PostSeriMobileCardResponse>(PurchaseActivity.this) {
                    @Override
                    public void onResponse(APIResponse.PostSeriMobileCardResponse response) {
                        super.onResponse(response);
                        // The card dialog is closed only here, before storePremiumUntil finishes
                        // the activity.
                        mCardDialog.dismiss();
                        storePremiumUntil(response.premium_until);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        super.onError(errorCode, message);
                        showMessage(message);
                    }
                };
                callback.setProgressDialog(DialogUtil.createProgressDialog(PurchaseActivity.this));
                API.PostSeriMobileCard(params, callback);
            }
        });
        mCardDialog.show();
    }

    /**
     * premium_until is in unix seconds. The user is saved with it and the screen closes.
     */
    private void storePremiumUntil(String premiumUntil) {
        User user = Config.getInstance().getUserInfo(this);
        // The text is parsed as a whole number of seconds, so "123456789" becomes 123456789L
        // before it is set on the user.
        user.setPremiumUntil(Long.parseLong(premiumUntil));
        // The changed user is written back through Config so the new premium end persists beyond
        // this screen.
        Config.getInstance().setUserInfo(this, user);
        Toast.makeText(this, R.string.api_success, Toast.LENGTH_SHORT).show();
        // Closing the screen ends both payment flows, since each one reaches this point only after
        // a server reply.
        finish();
    }

    private void showMessage(String message) {
        // Both store errors and server errors appear in the same alert, under the notice title.
        AppUtil.showAlert(this, getString(R.string.dialog_title_notice), message);
    }

    /**
     * Keys the card form has not written yet read as "".
     */
    private String getStoredValue(String key) {
        // getStringValue returns null for a key that was never stored, and for a null context.
        String value = StorageManager.getStringValue(this, key);
        return value == null ? "" : value;
    }
}
