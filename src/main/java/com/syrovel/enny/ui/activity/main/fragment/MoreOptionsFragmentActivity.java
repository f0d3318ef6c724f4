/*
 * Builds the "more options" settings screen, which shows either a signed-in user's profile and
 * logout row or a guest login prompt, plus links to sharing, review, feedback, web pages, the
 * tutorial and the Facebook page. Which of the two views is shown depends on Config's stored user:
 * loadUserInfo refreshes it from the server, and updateUserInfoView redraws from it after that
 * request, after logout, after a successful login result and on every resume. The two notification
 * checkboxes keep their state in StorageManager. Each toggle is also pushed to the server for
 * signed-in users. Logout signs out of Facebook or Twitter, clears local user info and redraws the
 * view as a guest.
 */
package com.syrovel.enny.ui.activity.main.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.model.User;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.PurchaseActivity;
import com.syrovel.enny.ui.activity.login.LoginActivity;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.ui.activity.option.GeneralWebViewActivity;
import com.syrovel.enny.ui.activity.profile.MyProfileFragmentActivity;
import com.syrovel.enny.ui.activity.tutorial.TutorialActivity;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.util.AppUtil;
import com.syrovel.enny.util.DialogUtil;
import com.syrovel.enny.util.TextUtil;
import com.syrovel.enny.util.TimeUtil;
import com.facebook.Session;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import net.leolink.android.twitter4a.Twitter4A;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreOptionsFragmentActivity extends Fragment implements
		View.OnClickListener {
	/**
	 * Request code for the login screen started from the guest login button; onActivityResult
	 * matches it to know when to refresh.
	 */
	public static final int REQUEST_CODE = 2001;
	private RelativeLayout mGuestView;
	private View mProfileView;
	private View mLogoutView;
	private CheckBox mLocalNotifyCheckbox;
	private CheckBox mThreadNotifyCheckbox;
	
	/**
	 * A single callback instance reused by every logout attempt; logout() gives it a new progress
	 * dialog before each request.
	 */
	private API.BaseAPICallback<APIResponse.PostUserLogoutResponse> mLogoutCallback = new API.BaseAPICallback<APIResponse.PostUserLogoutResponse>(
			getActivity()) {

		@Override
		public void onResponse(APIResponse.PostUserLogoutResponse response) {
			super.onResponse(response);

			// The callback hands UI work to runOnUIThread because the steps below touch views and
			// toasts.
			runOnUIThread(new Runnable() {

				@Override
				public void run() {
					// The SNS sign-out runs first and the local reset next, so that the redraw
					// reads the updated Config state.
					logoutSNSAction();
					Config.getInstance().resetUserInfo(getActivity());
					updateUserInfoView();
					Toast.makeText(getActivity(),
							getString(R.string.api_success), Toast.LENGTH_SHORT)
							.show();
				}
			});

		}

		// On failure the stored user info is left as it was, so the screen stays signed in and
		// only a toast is shown.
		@Override
		public void onError(int errorCode, String message) {
			super.onError(errorCode, message);
			runOnUIThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getActivity(),
							getString(R.string.api_error_response_fail),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	/**
	 * Each option row sends its clicks to this fragment's onClick, and the switch there picks the
	 * action by view id.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.enny_more_options_fragment,
				null);
		contentView.findViewById(R.id.share_bt).setOnClickListener(this);
		contentView.findViewById(R.id.review_bt).setOnClickListener(this);
		contentView.findViewById(R.id.feedback_bt).setOnClickListener(this);
		contentView.findViewById(R.id.privacy_bt).setOnClickListener(this);
		contentView.findViewById(R.id.term_bt).setOnClickListener(this);
		contentView.findViewById(R.id.tut_bt).setOnClickListener(this);
		contentView.findViewById(R.id.credit_bt).setOnClickListener(this);
		contentView.findViewById(R.id.enny_facebook_bt).setOnClickListener(this);
		contentView.findViewById(R.id.my_profile).setOnClickListener(this);
		mLogoutView = contentView.findViewById(R.id.logout_layout);
		mProfileView = contentView.findViewById(R.id.my_profile);

		mGuestView = (RelativeLayout) contentView
				.findViewById(R.id.my_profile_guest_view_container);
		Button loginButton = (Button) mGuestView
				.findViewById(R.id.my_profile_guest_login_button);

		mLogoutView.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		// init checkbox
		mLocalNotifyCheckbox = (CheckBox) contentView.findViewById(R.id.local_notify_checkbox);
		mThreadNotifyCheckbox = (CheckBox) contentView.findViewById(R.id.thread_notify_checkbox);
		// StorageManager, not the widget, decides the new state. Example: if the stored value is
		// true, or the key is missing and defaults to true, false is written, the tick is cleared
		// and updateUserInfo sends sched_notify false.
		mLocalNotifyCheckbox.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				boolean status = StorageManager.getBooleanValue(getActivity(), "LocalNotificationKey", true);
				StorageManager.setBooleanValue(view.getContext(), "LocalNotificationKey", !status);
				mLocalNotifyCheckbox.setChecked(!status);
				
				updateUserInfo();
			}
		});

		// This toggle works the same way for the discussion setting, which updateUserInfo sends as
		// thread_notify.
		mThreadNotifyCheckbox.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				boolean status = StorageManager.getBooleanValue(getActivity(), "DiscussNotificationKey", true);
				StorageManager.setBooleanValue(view.getContext(), "DiscussNotificationKey", !status);
				mThreadNotifyCheckbox.setChecked(!status);
				
				updateUserInfo();
			}
		});
		

		// The header bar is set up before the user info is loaded.
		initHeaderBarView();

		loadUserInfo();
		return contentView;
	}

	// init header bar
	private void initHeaderBarView() {
		// The cast requires the host to be MainEntranceActivity. Other fragments also use this
		// header bar, so hideAllButtons clears what they added before this screen sets its own
		// purchase button.
		HeaderBar headerBarView = ((MainEntranceActivity) getActivity()).getHeaderBar();
		if (headerBarView != null) {
			headerBarView.hideAllButtons();
			// Any positive stored CampaignTime selects the VIP purchase icon. A missing key
			// defaults to 0 and selects the regular icon, while both open PurchaseActivity.
			if (0 < StorageManager.getLongValue(getActivity(), "CampaignTime", 0L)){
				// show vip purchase
				headerBarView.setFirstButtonView(R.drawable.vip_purchase);
			} else {
				// show purchase
				headerBarView.setFirstButtonView(R.drawable.icon_purchase);
			}
			headerBarView.setFirstButtonOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(view.getContext(), PurchaseActivity.class);
					startActivity(intent);
					
				}
			});
			
			// hide paging indicator
			headerBarView.findViewById(R.id.header_bar_pager_indicator).setVisibility(View.GONE);
		}
	}
	
	// Update local notification and discuss notification option to server
	private void updateUserInfo(){
		// Guests send nothing. For others, every call sends both notification flags together with
		// the stored language and registration id, not only the setting that changed.
		if (!Config.getInstance().isGuest()) {
			JSONObject data = new JSONObject();
			JSONObject notification = new JSONObject();
			
			try {
				notification.put("sched_notify", StorageManager.getBooleanValue(getActivity(), "LocalNotificationKey", true));
				notification.put("thread_notify",StorageManager.getBooleanValue(getActivity(), "DiscussNotificationKey", true));
				data.put("notification_settings", notification);
				data.put("language_id",StorageManager.getStringValue(getActivity(), "DiscussLanguageKey"));
				data.put("android_registration_id", StorageManager.getStringValue(getActivity(), "RemoteNotificationId"));
				// The empty callback subclass only uses the base handling, bound to the
				// application context; a JSONException is printed and the update is dropped.
				API.PutUserUpdate(data,  new API.BaseAPICallback<APIResponse.PutUserUpdateResponse>(ApplicationController.getInstance()){});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Update UI checkbox value from data storage
	private void updateCheckboxes() {
		// Unset keys default to true, which matches the toggle handlers, so a first launch shows
		// both boxes ticked.
		mLocalNotifyCheckbox.setChecked(StorageManager.getBooleanValue(getActivity(), "LocalNotificationKey",true));
		mThreadNotifyCheckbox.setChecked(StorageManager.getBooleanValue(getActivity(), "DiscussNotificationKey",true));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.review_bt:
			writeReview();
			break;
		case R.id.share_bt:
			share();
			break;
		case R.id.feedback_bt:
			sendFeedback();
			break;
		case R.id.privacy_bt:
			openPrivacy();
			break;
		case R.id.term_bt:
			openTerm();
			break;
		case R.id.logout_layout:
			logout();
			break;
		case R.id.tut_bt:
			tutorial();
			break;
		case R.id.credit_bt:
			credit();
			break;
		case R.id.my_profile:
			startActivity(new Intent(getActivity(),
					MyProfileFragmentActivity.class));
			break;
		// The login result comes back through onActivityResult with REQUEST_CODE.
		case R.id.my_profile_guest_login_button:
			startActivityForResult(new Intent(getActivity(),
					LoginActivity.class), REQUEST_CODE);
			break;
		case R.id.enny_facebook_bt:
			facebook();
		default:
			break;
		}
	}

	private void facebook() {
		// This first tries a Facebook app page URI. If starting it throws any exception, the same
		// page is opened as a web URL instead.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("fb://page/1495096094097107")));
		} catch (Exception e) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/Enny-TOEIC-Club-1495096094097107")));
		}
	}

	private void share() {
		// The share is logged as an analytics action before the plain-text share sheet opens with
		// the landing page link as its text.
		ApplicationController.sendAction("share", null);
		String link = getString(R.string.landing_page_url);
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.share_text));
		sendIntent.putExtra(Intent.EXTRA_TEXT, link);
		startActivity(sendIntent);
	}

	private void writeReview() {
		String appPackageName = getActivity().getPackageName();
		// This tries the store app's market scheme first. If no activity handles it,
		// ActivityNotFoundException leads to the web store page for the same package.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ appPackageName)));
		}
	}

	private void sendFeedback() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		String[] sendTo = { getString(R.string.contact_mail) };
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, sendTo);
		// The subject ends with the stored user's id when a user is present, and otherwise ends
		// after "customer ".
		User user = Config.getInstance().getUserInfo(getActivity());
		if (user != null) {
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"[Feedback]Enny feedback from customer " + user.getId());
		}else{
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"[Feedback]Enny feedback from customer ");
		}
		// A chooser is used so the user picks the mail app.
		startActivity(Intent.createChooser(emailIntent, "Send feedback via"));
	}

	/**
	 * Here the title and URL extras go in through a Bundle, while openTerm and credit use putExtra
	 * directly with the same two keys.
	 */
	private void openPrivacy() {
		Intent intent = new Intent(getActivity(),
				GeneralWebViewActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putString(
				"EXTRAS_WEBVIEW_TITLE",
				getString(R.string.more_sub_lbl_privacy));
		bundle.putString("EXTRAS_WEBVIEW_URL",
				getString(R.string.privacy_page));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void openTerm() {
		Intent intent = new Intent(getActivity(),
				GeneralWebViewActivity.class);
		intent.putExtra("EXTRAS_WEBVIEW_TITLE",
				getString(R.string.more_sub_lbl_term));
		intent.putExtra("EXTRAS_WEBVIEW_URL",
				getString(R.string.term_page));
		startActivity(intent);
	}

	private void logout() {
		
		
		// Only the positive button starts the server logout, and cancel just closes the dialog.
		new AlertDialog.Builder(getActivity())
		.setMessage(
				R.string.dialog_message_logout_ask)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mLogoutCallback.setProgressDialog(DialogUtil
						.createProgressDialog(getActivity()));
				// The logout request is sent with an empty parameter map.
				API.PostUserLogout(new HashMap<String, String>(),
						mLogoutCallback);
			}
		})
		.setNegativeButton(R.string.cancel,
				null).create().show();
	}

	/**
	 * Which SNS is signed out depends on the stored login method; any other value signs out of
	 * nothing.
	 */
	private void logoutSNSAction() {
		String loginMethod = StorageManager.getStringValue(getActivity(),
				"LoginMethodKey");
		if (LoginActivity.LoginMethod.LOGIN_FACEBOOK_ACCOUNT.equals(loginMethod)) {
			Session session = Session.getActiveSession();
			// An open active session is closed and its token cleared. Otherwise a new session is
			// made active and cleared, so cached token data is removed either way.
			if (session != null && !session.isClosed()) {
				session.closeAndClearTokenInformation();
			} else {
				session = new Session(getActivity());
				Session.setActiveSession(session);
				session.closeAndClearTokenInformation();
			}
			// The active session is then set to null so no session stays registered after logout.
			Session.setActiveSession(null);
		} else if (LoginActivity.LoginMethod.LOGIN_TWITTER_ACCOUNT.equals(loginMethod)) {
			// The anonymous subclass only fills in the required callbacks with empty bodies so
			// that logout() can be called.
			Twitter4A twitter4a = new Twitter4A(getActivity(),
					getString(R.string.twitter_consumer_key),
					getString(R.string.twitter_consumer_secret)) {

				@Override
				public void cancelCallback() {

				}

				@Override
				protected void loginCallback() {

				}

				@Override
				protected void logoutCallback() {

				}
			};
			twitter4a.logout();
		}
	}

	private void tutorial() {
		startActivity(new Intent(getActivity(), TutorialActivity.class));
	}

	private void credit() {
		Intent intent = new Intent(getActivity(),
				GeneralWebViewActivity.class);
		intent.putExtra("EXTRAS_WEBVIEW_TITLE",
				getString(R.string.more_main_lbl_credit));
		intent.putExtra("EXTRAS_WEBVIEW_URL",
				getString(R.string.credit_page));
		startActivity(intent);
	}

	/**
	 * Guests get the login prompt at once with no request. Signed-in users offline see the cached
	 * profile right away, and the server request below is still sent.
	 */
	private void loadUserInfo() {
		if (Config.getInstance().isGuest()) {
			mProfileView.setVisibility(View.GONE);
			mGuestView.setVisibility(View.VISIBLE);
			return;
		} else {
			if (!AppUtil.isNetworkAvailable(getActivity())) {
				updateUserInfoView();
			}
		}
		// The view's context is captured so the callback can store or reset user info without
		// calling getActivity later.
		final Context context = mProfileView.getContext();
		API.BaseAPICallback<APIResponse.GetUserInfoResponse> callback = new API.BaseAPICallback<APIResponse.GetUserInfoResponse>(
				context) {

			@Override
			public void onResponse(final APIResponse.GetUserInfoResponse response) {
				super.onResponse(response);
				runOnUIThread(new Runnable() {

					@Override
					public void run() {
						// A response user without a token is treated as signed out, and local user
						// info is reset.
						if (!TextUtil.isEmpty(response.user.getToken())) {
							Config.getInstance().setUserInfo(context, response.user);
						} else {
							Config.getInstance().resetUserInfo(context);
						}
						updateUserInfoView();
					}

				});
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				// On error the screen is redrawn from whatever user info is already stored.
				super.onError(errorCode, errorMessage);
				runOnUIThread(new Runnable() {

					@Override
					public void run() {
						updateUserInfoView();
					}
				});
			};

		};

		Map<String, String> params = new HashMap<String, String>();
		// The request uses the id of the locally stored user.
		params.put("id", Config.getInstance().getUserInfo(getActivity()).getId());
		API.getUserInfo(params, callback);
	}

	/**
	 * This redraws from Config alone, first syncing the checkboxes, then showing either the guest
	 * prompt or the profile with avatar, name and premium line.
	 */
	private void updateUserInfoView() {
		updateCheckboxes();
		if (Config.getInstance().isGuest()) {
			mProfileView.setVisibility(View.GONE);
			mGuestView.setVisibility(View.VISIBLE);
			mLogoutView.setVisibility(View.GONE);
		} else {
			mProfileView.setVisibility(View.VISIBLE);
			mGuestView.setVisibility(View.GONE);
			mLogoutView.setVisibility(View.VISIBLE);

			User user = Config.getInstance().getUserInfo(
					mProfileView.getContext());
			CircleImageView avatarView = (CircleImageView) mProfileView
					.findViewById(R.id.my_profile_avatar_premium_mark);
			ImageLoader.getInstance().displayImage(user.getAvatarUrl(),
					avatarView);

			TextView nameView = (TextView) mProfileView
					.findViewById(R.id.my_profile_name_text_view);
			nameView.setText(user.getUsername());

			TextView premiumTextView = (TextView) mProfileView
					.findViewById(R.id.my_profile_premium_text);

			if (Config.getInstance().isPremium()) {
				mProfileView
						.findViewById(R.id.my_profile_avatar_premium_mark)
						.setVisibility(View.VISIBLE);
				premiumTextView.setVisibility(View.VISIBLE);
				// premiumUntil is in seconds, so it is scaled to milliseconds before formatting.
				// For example 1,500,000,000 becomes 1,500,000,000,000.
				String premiumText = "PREMIUM to "
						+ TimeUtil.formatDate(user.getPremiumUntil() * 1000L);

				Spannable strBuilder = new SpannableString(premiumText);
				ForegroundColorSpan fcs = new ForegroundColorSpan(
						Color.parseColor("#5ac1a7"));
				// Span 0 to 7 covers exactly the seven letters of "PREMIUM", which gets the accent
				// colour here and a larger size below.
				strBuilder.setSpan(fcs, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				RelativeSizeSpan rss = new RelativeSizeSpan(1.14f);
				strBuilder.setSpan(rss, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				premiumTextView.setText(strBuilder);
			} else {
				mProfileView
						.findViewById(R.id.my_profile_avatar_premium_mark)
						.setVisibility(View.VISIBLE);
				premiumTextView.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void onResume() {
		// The screen is redrawn on every resume so that changes made on other screens appear.
		ApplicationController.sendView("my_page");
		super.onResume();
		updateUserInfoView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The view refreshes only when the login screen returns RESULT_OK, so a cancelled login
		// leaves the guest view as it was.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			updateUserInfoView();
		}
	}

}
