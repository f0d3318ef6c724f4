/*
 * Puts a smart-size AdView into the container with id adlayout inside the given root view and
 * sends it an ad request. The container is made visible once an ad loads. checkAds hides the
 * container for premium users. It reads the container that initAds stored, so initAds must run
 * first.
 */
package com.syrovel.enny.ui.admob;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.syrovel.enny.R;
import com.syrovel.enny.common.Config;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBanner {

	/**
	 * Set by initAds and shared with the load listener and with checkAds.
	 */
	private LinearLayout mAdsLayout;
	
	public void initAds(Activity context, View rootView) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		AdView mAdView = new AdView(context);
		mAdView.setAdUnitId(context.getResources().getString(
				R.string.banner_ad_unit_id));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setLayoutParams(params);

		mAdsLayout = (LinearLayout) rootView.findViewById(R.id.adlayout);
		// Clearing the container first means repeated initAds calls replace the banner instead of
		// stacking several banners.
		mAdsLayout.removeAllViews();
		mAdsLayout.addView(mAdView);

		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("BDFBEC6AD04E1D6F0857CCDE26B7BAF1"); // test device

		AdRequest adRequest = builder.build();
		mAdView.loadAd(adRequest);

		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The container is shown only after a successful load, so a failed request leaves
				// its visibility as the layout set it.
				mAdsLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	public void checkAds() {
		boolean isPremium = Config.getInstance().isPremium();
		if (isPremium) {
			mAdsLayout.setVisibility(View.GONE);
		}
	}

}
