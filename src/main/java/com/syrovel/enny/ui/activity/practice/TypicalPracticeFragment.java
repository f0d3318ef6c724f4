/*
 * Shows the list of typical-practice categories, drawing first on JSON cached under "PracticeType"
 * and then replacing it with a fresh copy from the API. Tapping a category records its type and
 * opens a dialog of its question sets. A set row either starts TestingActivity or is stopped by a
 * premium or share prompt. A set's download button fetches the questions, stores them encoded and
 * then fetches their photos and audio through Downloader. The practice level stored under
 * "PracticeLevel" feeds every one of these paths; it is picked in a level dialog opened from the
 * header bar, or opened automatically when no level is stored.
 */
package com.syrovel.enny.ui.activity.practice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Cipher;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.model.quiz.Practice;
import com.syrovel.enny.model.quiz.Question;
import com.syrovel.enny.model.structure.KeyValuePair;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.ResourceManager;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.PurchaseActivity;
import com.syrovel.enny.ui.activity.testing.TestingActivity;
import com.syrovel.enny.ui.adapter.SelectLevelAdapter;
import com.syrovel.enny.ui.adapter.TypicalPracticeListAdapter;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.ui.dialog.CustomDialog;
import com.syrovel.enny.util.AppUtil;
import com.syrovel.enny.util.DialogUtil;
import com.syrovel.enny.util.Downloader;
import com.syrovel.enny.util.TextUtil;
import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TypicalPracticeFragment extends PracticeFragment {
	private ListView mListView;
	private TextView mEmptyListView;
	private ProgressBar mLoadingBar;

	/**
	 * The set list dialog is built anew on every category tap, while the level dialog is kept and
	 * reused until its close button clears this field.
	 */
	private CustomDialog mQuestionSetListDialog;
	private CustomDialog mQuestionLevelListDialog;

	/**
	 * Type of the last tapped category; it stays UNKNOWN until a row is tapped and is read by both
	 * set dialog listeners and by the download path.
	 */
	private int mCurrentSelectedPracticeType = Practice.PracticeTypicalType.UNKNOWN;

	/**
	 * Download state: the progress dialog, the url-to-local-path pairs handed to Downloader, and a
	 * flag that is true from the start of a Downloader run until its onFinish.
	 */
	private ProgressDialog mDownloadingProgressDialog;
	private ArrayList<KeyValuePair<String, String>> mDownloadingResources = new ArrayList<>();
	private boolean mDownloading = false;
	/**
	 * Created here with the stored level (default 1) and reused by every later level dialog, so
	 * the dialog keeps one adapter instance.
	 */
	private SelectLevelAdapter levelAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.enny_practice_typical_fragment, null);

		// The level tooltip is shown once; the "TTlevel" flag is set straight after, and also when
		// the header level button is pressed.
		if (!StorageManager.getBooleanValue(getActivity(), "TTlevel", false)) {
			int[] location = new int[2];
			DisplayMetrics dm = new DisplayMetrics();
			// Fill in dm metrics
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The anchor is 80 pixels in from the right edge and 70dp down, so a 1080-pixel-wide
			// screen gives x = 1000.
			location[0] = dm.widthPixels - 80;
			location[1] = (int) AppUtil.dipToPixels(getActivity(), 70.0F);
			DialogUtil.showTooltip(getActivity(), getResources().getString(R.string.tool_tip_level), location);
			StorageManager.setBooleanValue(getActivity(), "TTlevel", true);
		}

		mLoadingBar = (ProgressBar) view.findViewById(R.id.practice_typical_list_loading_bar);
		mListView = (ListView) view.findViewById(R.id.toeic_tutor_practice_main_listview);
		levelAdapter = new SelectLevelAdapter(getActivity().getApplicationContext(),
				StorageManager.getIntValue(getActivity(), "PracticeLevel", 1));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes mData directly, which matches the rows because the adapter is
				// built from the same list in updateListView.
				Practice.PracticeTypical practiceTypical = mData.get(position);

				mCurrentSelectedPracticeType = practiceTypical.getType();

				// The dialog gets the category's sets per level, its type and questions per set,
				// plus the row listener and the download listener defined below.
				mQuestionSetListDialog = CustomDialog.createQuestionSetListCustomDialog(getActivity(),
						practiceTypical.getSetsPerLevel(), mCurrentSelectedPracticeType,
						practiceTypical.getQuestionsPerSet(), mOnQuestionSetItemClickListener,
						mOnQuestionSetDownloadClickListener);
				HeaderBar headerBar = mQuestionSetListDialog.getHeaderBar();
				headerBar.setTitleContent(getString(R.string.practice_typical_question_set_list));
				headerBar.setFirstButtonView(R.drawable.icon_btn_close);
				headerBar.setFirstButtonOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mQuestionSetListDialog.dismiss();
					}
				});

				android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
				lp.copyFrom(mQuestionSetListDialog.getWindow().getAttributes());
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) view.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
				// The dialog is stretched to 90% of the screen width, for example 972 pixels on a
				// 1080-pixel display, before it is shown.
				lp.width = dm.widthPixels * 90 / 100;
				mQuestionSetListDialog.getWindow().setAttributes(lp);
				mQuestionSetListDialog.show();

				// Reports a screen view for analytics; a type not listed here sends nothing.
				switch (practiceTypical.getType()) {
					case Practice.PracticeTypicalType.PHOTO:
						ApplicationController.sendView("practice_photo");
						break;
					case Practice.PracticeTypicalType.QUESTION_ANSWER:
						ApplicationController.sendView("practice_question_response");
						break;
					case Practice.PracticeTypicalType.SHORT_TALK:
						ApplicationController.sendView("practice_short_talk");
						break;
					case Practice.PracticeTypicalType.SHORT_CONVERSATION:
						ApplicationController.sendView("practice_short_conversation");
						break;
					case Practice.PracticeTypicalType.INCOMPLETE_SENTENCE:
						ApplicationController.sendView("practice_incomplete_sentence");
						break;
					case Practice.PracticeTypicalType.INCOMPLETE_TEXT:
						ApplicationController.sendView("practice_incomplete_text");
						break;
					case Practice.PracticeTypicalType.READING_COMPREHENSION:
						ApplicationController.sendView("practice_reading");
						break;
				}
			}
		});
		mEmptyListView = (TextView) view.findViewById(R.id.toeic_tutor_practice_list_empty);

		// Runs after the list, empty view and loading bar are found, because loadData and
		// updateListView use all three.
		loadData();
		return view;
	}
	//end oncreate

	@Override
	public void onResume() {
		super.onResume();
	}

	private void loadData() {
		// Cached JSON lets the list appear at once; when nothing is cached mData stays null and
		// only the loading bar shows.
		mData = Practice.PracticeTypical.parseArray(StorageManager.getStringValue(getActivity(), "PracticeType"));
		if (mData != null) {
			mLoadingBar.setVisibility(View.GONE);
			updateListView(getActivity());
		} else {
			mLoadingBar.setVisibility(View.VISIBLE);
		}
		// The API is called whether or not the cache was used, so cached data is always followed
		// by a refresh.
		API.getPracticeTypicalList(null, new API.BaseAPICallback<APIResponse.GetPracticeTypicalListResponse>(
				getActivity()) {
			@Override
			public void onResponse(APIResponse.GetPracticeTypicalListResponse response) {
				// The raw response JSON is stored so the next call to loadData can parse it
				// without waiting for the network.
				StorageManager.setValue(getCurrentContext(), "PracticeType", response.responseJson);
				mLoadingBar.setVisibility(View.GONE);
				mData = response.list;
				updateListView(getCurrentContext());
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				mLoadingBar.setVisibility(View.GONE);
				mEmptyListView.setVisibility(View.VISIBLE);
				// A ListView shows its empty view only while its adapter has no rows, so a list
				// already filled from the cache stays visible after a failed refresh.
				mListView.setEmptyView(mEmptyListView);
				Toast.makeText(getCurrentContext(), getString(R.string.api_error_response_fail), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Null until loadData fills it from the cache or the API response.
	 */
	private ArrayList<Practice.PracticeTypical> mData;
	private TypicalPracticeListAdapter mAdapter;

	/**
	 * Builds a new adapter on every call instead of updating the old one; the method is
	 * synchronized on the fragment, which both loadData and the API callback call through.
	 */
	private synchronized void updateListView(Context context) {
		mAdapter = new TypicalPracticeListAdapter(context, mData);
		mListView.setAdapter(mAdapter);
		mEmptyListView.setVisibility(View.GONE);
		// set up level
		if (StorageManager.getIntValue(getActivity(), "PracticeLevel", -1) == -1) {
			showQuestionLevelSelectionDialog(context);
		}
	}

	// region - HeaderBar
	public void setHeaderBarView(HeaderBar headerBar) {
		// The purchase button shows the VIP icon while a positive "CampaignTime" is stored, and
		// the plain icon otherwise; both open PurchaseActivity.
		headerBar.hideAllButtons();
		if (StorageManager.getLongValue(getActivity(), "CampaignTime", 0) > 0) {
			headerBar.setFirstButtonView(R.drawable.vip_purchase);
		}
		else
		{
			headerBar.setFirstButtonView(R.drawable.icon_purchase);
		}

		headerBar.setFirstButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApplicationController.getInstance(), PurchaseActivity.class);
				v.getContext().startActivity(intent);
			}
		});
		headerBar.setTitleContent(R.string.my_desk_title_standard_practice);
		headerBar.setFourthButtonView(R.drawable.level);
		headerBar.setFourthButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the level dialog by hand counts as having seen the tooltip, so it is not
				// shown later.
				StorageManager.setBooleanValue(v.getContext(), "TTlevel", true);
				showQuestionLevelSelectionDialog(v.getContext());
			}
		});
	}

	// endregion

	// region - Callback listeners

	private void showQuestionLevelSelectionDialog(Context context) {
		// Syncs the shared adapter to the stored level before showing it; the null branch covers a
		// call made before onCreateView has created the adapter.
		int currentSelectedLevel = StorageManager.getIntValue(context, "PracticeLevel", 1);
		if (null == levelAdapter) {
			levelAdapter = new SelectLevelAdapter(context, StorageManager.getIntValue(context, "PracticeLevel", 1));
			levelAdapter.setCurrentSelectedLevel(currentSelectedLevel);
			levelAdapter.notifyDataSetChanged();
		} else {
			levelAdapter.setCurrentSelectedLevel(currentSelectedLevel);
			levelAdapter.notifyDataSetChanged();
		}
		// A dialog left open or dismissed by a row tap is reused; only the close button clears the
		// field, so the next call builds a new one.
		if (null == mQuestionLevelListDialog) {
			mQuestionLevelListDialog = CustomDialog.createQuestionLevelListDialog(levelAdapter, context,
					mOnQuestionLevelItemClickListener);
		}
		// Setup HeaderBar of dialog
		HeaderBar headerBar = mQuestionLevelListDialog.getHeaderBar();
		headerBar.setTitleContent(context.getString(R.string.practice_typical_question_level_selection));
		headerBar.setFirstButtonView(R.drawable.icon_btn_close);
		headerBar.setFirstButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mQuestionLevelListDialog.dismiss();
				mQuestionLevelListDialog = null;
			}
		});

		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
		lp.copyFrom(mQuestionLevelListDialog.getWindow().getAttributes());
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width is 80% of the screen, such as 864 pixels on a 1080-pixel display; here the
		// attributes are applied after show.
		lp.width = dm.widthPixels * 80 / 100;
		mQuestionLevelListDialog.show();
		mQuestionLevelListDialog.getWindow().setAttributes(lp);
	}

	private AdapterView.OnItemClickListener mOnQuestionSetItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			// Closes the set list first, so whichever prompt or activity follows appears alone.
			mQuestionSetListDialog.dismiss();
			// The row id is the one-based set number, so set is the next set: id 1 gives 2, and the
			// last row (id equal to the row count) gives -1.
			int set = id < parent.getCount() ? (int) id + 1 : -1;
			// start Testing Activity
			int level = StorageManager.getIntValue(getActivity(), "PracticeLevel", 1);
			// Any level other than 1 needs premium, so free users get the premium dialog at level
			// 2 and above.
			if (level != 1 && !Config.getInstance().isPremium()) {
				android.app.Dialog dialog = CustomDialog.DialogPremium(getActivity());
				dialog.show();
			} else {
				// Sets from the second row on (id 2 and above) stay locked until the user has
				// agreed to share the app once.
				if (id >= 2 && !StorageManager.getBooleanValue(getActivity(), "userShareApp", false)) {
					showShareRequestDialog();
				} else {
					// Passes the row id, stored level, selected category type and the derived next
					// set number.
					TestingActivity.startTestingActivity(getActivity(), (int) id, level, mCurrentSelectedPracticeType,
							set);
				}

			}
		}
	};
	private AdapterView.OnItemClickListener mOnQuestionLevelItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows map to levels one-based: position 0 stores level 1, position 2 stores level 3.
			StorageManager.setIntValue(view.getContext(), "PracticeLevel", position + 1);
			mQuestionLevelListDialog.dismiss();
		}
	};

	// endregion

	private OnQuestionSetItemClickListener mOnQuestionSetDownloadClickListener = new OnQuestionSetItemClickListener() {
		@Override
		public void onClick(final int id) {
			mQuestionSetListDialog.dismiss();
			final int practiceLevel = StorageManager.getIntValue(getActivity(), "PracticeLevel", 1);
			// Downloads are gated the same way as opening a set: above level 1 requires premium.
			if (practiceLevel != 1 && !Config.getInstance().isPremium()) {
				android.app.Dialog dialog = CustomDialog.DialogPremium(getActivity());
				dialog.show();
			} else {
				downloadQuestionData(id, practiceLevel, mCurrentSelectedPracticeType);
			}
		}
	};

	private void downloadQuestionData(final int id, final int level, final int practiceType) {
		// The file name comes from the stored level, the current category and the set id;
		// callPracticeQuestionAPI rebuilds the same name from its parameters when it writes the
		// file.
		final int practiceLevel = StorageManager.getIntValue(getActivity(), "PracticeLevel", 1);
		String fileName = TextUtil.buildFileName(mCurrentSelectedPracticeType, practiceLevel, id);

		// An existing file or a running Downloader each end with a notice; only otherwise is
		// confirmation asked, and only confirming calls the API.
		if (ResourceManager.resourceExist(getActivity(), fileName)) {
			Toast.makeText(getActivity(), getResources().getString(R.string.offline_test_resource_downloaded),
					Toast.LENGTH_SHORT).show();
		} else if (mDownloading) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.offline_test_resource_another_downloading), Toast.LENGTH_SHORT)
					.show();
		} else {
			DialogUtil.createAlertDialog(getActivity(),
					getResources().getString(R.string.dialog_title_confirmation),
					getResources().getString(R.string.offline_test_resource_download_confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							callPracticeQuestionAPI(id, level, practiceType);
						}
					}, null);
		}
	}

	private void callPracticeQuestionAPI(final int id, final int level, final int practiceType) {
		Map<String, String> params = new HashMap<String, String>();
		// The request names the set, the practice type and the level as string values.
		params.put("set_id", String.valueOf(id));
		params.put("practice_type", String.valueOf(practiceType));
		params.put("level", String.valueOf(level));
		API.BaseAPICallback<APIResponse.GetPracticeTypicalQuestionSetResponse> callback = new API.BaseAPICallback<APIResponse.GetPracticeTypicalQuestionSetResponse>(
				getActivity()) {
			@Override
			public void onResponse(final APIResponse.GetPracticeTypicalQuestionSetResponse response) {
				super.onResponse(response);
				runOnUIThread(new Runnable() {
					@Override
					public void run() {
						final ArrayList<Question> resultSet = response.list;
						// Saving goes ahead only with at least one question and non-empty raw
						// JSON; any other result is reported as a load failure.
						if (null != resultSet && resultSet.size() > 0 && !TextUtil.isEmpty(response.jsonString)) {
							String fileName = TextUtil.buildFileName(practiceType, level, id);
							// The JSON is passed through Cipher.encode before being written, so
							// the file holds the encoded text, not the raw response.
							String jsonString = Cipher.encode(response.jsonString);

							ResourceManager.writeTextFile(getCurrentContext(), fileName, fileName, jsonString);

							// The list is a shared field, so it is cleared before being refilled
							// for this set.
							mDownloadingResources.clear();
							for (Question question : resultSet) {
								// Photo
								if (!TextUtil.isEmpty(question.getPhotoId())
										&& !TextUtil.isEmpty(question.getPhotoUrl())) {
									// Each question with both a photo id and url adds a pair of
									// remote url and local path under this set's file name, ending
									// in .jpg; audio works the same way with .mp3.
									String filePath = ResourceManager.buildFilePath(getActivity(), fileName,
											question.getPhotoId(), ".jpg");
									KeyValuePair<String, String> resource = new KeyValuePair<String, String>(
											question.getPhotoUrl(), filePath);
									mDownloadingResources.add(resource);
								}

								// Audio
								if (!TextUtil.isEmpty(question.getAudioId())
										&& !TextUtil.isEmpty(question.getAudioUrl())) {
									String filePath = ResourceManager.buildFilePath(getActivity(), fileName,
											question.getAudioId(), ".mp3");
									KeyValuePair<String, String> resource = new KeyValuePair<String, String>(
											question.getAudioUrl(), filePath);
									mDownloadingResources.add(resource);
								}
							}

							// The progress dialog cannot be cancelled by back or outside touch, so
							// it stays until onFinish dismisses it; progress runs from 0 to 100.
							mDownloadingProgressDialog = new ProgressDialog(getActivity());
							mDownloadingProgressDialog.setCancelable(false);
							mDownloadingProgressDialog.setCanceledOnTouchOutside(false);
							mDownloadingProgressDialog.setMessage("Downloading ... " + 0 + "%");
							mDownloadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							mDownloadingProgressDialog.setProgress(0);
							mDownloadingProgressDialog.setMax(100);
							mDownloadingProgressDialog.show();

							// Set just before the Downloader starts and cleared in onFinish, so
							// download requests made between these points get the "another
							// downloading" notice.
							mDownloading = true;
							new Downloader(getActivity(), mDownloadingResources, new Downloader.OnDownloadTaskListener() {
								@Override
								public void onFinish() {
									// Each Downloader callback is posted through runOnUIThread
									// before it touches the dialog or the flag.
									runOnUIThread(new Runnable() {
										@Override
										public void run() {
											mDownloading = false;
											mDownloadingProgressDialog.dismiss();
											Toast.makeText(
													getActivity(),
													getResources().getString(
															R.string.offline_test_resource_succeeded),
													Toast.LENGTH_SHORT).show();
										}
									});
								};

								@Override
								public void onProgress(final int progress) {
									runOnUIThread(new Runnable() {
										@Override
										public void run() {
											mDownloadingProgressDialog.setMessage("Downloading ... " + progress + "%");
											mDownloadingProgressDialog.setProgress(progress);
										}
									});
								}
							}).execute();
						} else {
							Toast.makeText(getCurrentContext(),
									getResources().getString(R.string.api_error_load_data_fail), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				super.onError(errorCode, errorMessage);
				runOnUIThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getCurrentContext(),
								getResources().getString(R.string.api_error_load_data_fail), Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
		};
		// A progress dialog is attached to the callback to show while the question set request is
		// running.
		callback.setProgressDialog(DialogUtil.createProgressDialog(getActivity()));
		API.getPracticeTypicalQuestionSet(params, callback);

	}

	private void showShareRequestDialog() {
		DialogUtil.createAlertDialog(getActivity(), getResources().getString(R.string.dialog_title_confirmation),
				getResources().getString(R.string.please_share), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The share flag is stored as soon as the user agrees, before and whether
						// or not the share itself completes; declining only dismisses.
						StorageManager.setBooleanValue(getActivity(), "userShareApp", true);
						showShareDialog();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	private void showShareDialog() {
		// Uses the Facebook share dialog with the landing page link when it can be shown;
		// otherwise falls back to the text intent.
		if (FacebookDialog.canPresentShareDialog(getActivity(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
					.setLink(getString(R.string.landing_page_url)).build();
			shareDialog.present();
		} else {
			// Fallback: share the link through a plain text intent
			ApplicationController.sendAction("share", null);
			String shareLink = getString(R.string.landing_page_url);
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
			startActivity(sharingIntent);
		}
	}

	/**
	 * Called by the question set dialog's download control with the id of the chosen set.
	 */
	public interface OnQuestionSetItemClickListener {
		void onClick(int id);
	}
}
