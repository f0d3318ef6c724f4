/*
 * Main screen activity that hosts a bottom tab bar of fragment screens under a shared header bar
 * and runs a chain of startup checks. onCreate forwards a notification thread id to the discussion
 * detail screen, builds the tabs, warns when offline, fetches app information and refreshes the
 * stored user. It then registers for remote notifications, sets up the FCM channel and topic, and
 * may show a promotional dialog. StorageManager keys such as StartupCount, NewsUpdateTime,
 * CampaignCheckTime and LastUpdateNotificationVersion remember what was already shown, so each
 * server-driven dialog appears once per new server value.
 */
package com.syrovel.enny.ui.activity.main;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.common.Const;
import com.syrovel.enny.model.User;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.discussion.DiscussionDetailFragmentActivity;
import com.syrovel.enny.ui.activity.main.fragment.DiscussionBoxFragmentActivity;
import com.syrovel.enny.ui.activity.main.fragment.LessonMainFragmentActivity;
import com.syrovel.enny.ui.activity.main.fragment.MoreOptionsFragmentActivity;
import com.syrovel.enny.ui.activity.main.fragment.MyDeskFragmentActivity;
import com.syrovel.enny.ui.activity.main.fragment.VocabularyMainFragmentActivity;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.ui.dialog.CustomDialog;
import com.syrovel.enny.ui.dialog.EupDialog;
import com.syrovel.enny.util.AppUtil;
import com.syrovel.enny.util.DialogUtil;
import com.syrovel.enny.util.TextUtil;
import com.syrovel.enny.util.notification.LocalNotification;
import com.syrovel.enny.util.notification.RemoteNotification;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainEntranceActivity extends FragmentActivity {
  /**
   * Intent extra key; a non-empty value on launch makes onCreate open
   * DiscussionDetailFragmentActivity for that thread on top of this screen.
   */
  public static final String EXTRAS_NOTIFICATION_THREAD_ID = "EXTRAS_NOTIFICATION_THREAD_ID";

  private FragmentTabHost mTabHost;
  private HeaderBar mHeaderBar;

  /**
   * Set by initView, so it is null until onCreate has run.
   */
  public HeaderBar getHeaderBar() {
    return mHeaderBar;
  }

  @Override
  public void onResume() {
    super.onResume();
    // A stored id of 0 or below means no local notification is pending, so nothing is cancelled.
    int lastLocalNotificationId = StorageManager.getIntValue(MainEntranceActivity.this, "LastLocalNotificationId", 0);
    if (lastLocalNotificationId > 0) {
      LocalNotification.discardScheduledNotification(MainEntranceActivity.this, lastLocalNotificationId);
    }
    LocalNotification.clearAllReceivedNotifications(MainEntranceActivity.this);
    // Until DidRateApplication is true, StartupCount rises by one on every resume. The dialog
    // appears only when the stored count reads exactly 15, which is the 16th resume (resumes 1 to
    // 16 read 0 to 15), and never again after that.
    if (!StorageManager.getBooleanValue(this, "DidRateApplication", false)) {
      int startupUpdateCount = StorageManager.getIntValue(this, "StartupCount", 0);

      if (startupUpdateCount == 15) {
        CustomDialog.createRatingDialog(this).show();
      }

      startupUpdateCount += 1;
      StorageManager.setIntValue(this, "StartupCount", startupUpdateCount);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.enny_main_entrance);

    if (getIntent() != null && getIntent().getExtras() != null) {
      String threadId = getIntent().getExtras().getString(EXTRAS_NOTIFICATION_THREAD_ID);
      if (!TextUtil.isEmpty(threadId)) {
        Intent intent = new Intent(this, DiscussionDetailFragmentActivity.class);
        intent.putExtra("EXTRAS_THREAD_ID", threadId);
        // Request code 0; onActivityResult only calls super, so this screen does nothing with the
        // result.
        startActivityForResult(intent, 0);
      }
    }
    // Must run before loadSystemInfo, because checkCampaign writes to mHeaderBar when the response
    // arrives.
    initView();
    // The offline notice only dismisses itself; startup continues and the server request below is
    // still sent.
    if (!AppUtil.isNetworkAvailable(getApplicationContext())) {
      DialogUtil.createAlertDialog(MainEntranceActivity.this, getString(R.string.dialog_title_notice),
          getString(R.string.dialog_message_network_not_available), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          }, null);
    }
    loadSystemInfo();
    updateUserInfo();

    if (AppUtil.isNetworkAvailable(getApplicationContext())) {
      registerRemoteNotification();
    }

    initFCM();
    createEnnyEupDialog();
  }

  private void loadSystemInfo() {
    API.getAppInformation(new HashMap<String, String>(), new API.BaseAPICallback<APIResponse.GetAppInformationResponse>(MainEntranceActivity.this) {
      @Override
      public void onResponse(final APIResponse.GetAppInformationResponse response) {
        // The checks show dialogs and change the header, so they go through runOnUIThread. An
        // unsuccessful response skips all three.
        runOnUIThread(new Runnable() {
          @Override
          public void run() {
            if (!response.success) {
              return;
            }
            checkVersion(response);
            checkCampaign(response);
            checkNews(response);
          }
        });
      }
    });
  }

  private void checkNews(APIResponse.GetAppInformationResponse response) {
    // Stored 0 and server 500 shows the dialog and stores 500; a later response still carrying 500
    // is skipped. An empty newsValue never shows a dialog and leaves the stored time unchanged.
    long currentDate = StorageManager.getLongValue(MainEntranceActivity.this, "NewsUpdateTime", 0L);

    if (response.newsUpdate != currentDate && !TextUtil.isEmpty(response.newsValue)) {
      StorageManager.setLongValue(this, "NewsUpdateTime", response.newsUpdate);
      CustomDialog.createNewsDialog(this, response.newsValue, response.newLinkToNews).show();
    }
  }

  private void checkCampaign(APIResponse.GetAppInformationResponse response) {
    long updateServerTime = response.campaignUpdate;
    long currentTime = StorageManager.getLongValue(MainEntranceActivity.this, "CampaignCheckTime", 0L);
    // CampaignTime is overwritten with every response, so the header icon below always follows the
    // latest server value: positive gives vip_purchase, while zero or negative gives
    // icon_purchase.
    StorageManager.setLongValue(this, "CampaignTime", updateServerTime);
    // A zero server value never opens the dialog. Otherwise the dialog appears once per new value,
    // recorded in CampaignCheckTime.
    if (updateServerTime != 0 && currentTime != updateServerTime) {
      StorageManager.setLongValue(this, "CampaignCheckTime", updateServerTime);
      CustomDialog.createCampaignDialog(this).show();
    }
    if (StorageManager.getLongValue(this, "CampaignTime", 0L) > 0) {
      mHeaderBar.setFirstButtonView(R.drawable.vip_purchase);
    } else {
      mHeaderBar.setFirstButtonView(R.drawable.icon_purchase);
    }
  }

  private void checkVersion(APIResponse.GetAppInformationResponse response) {
    int versionCode = 1;
    try {
      versionCode = ApplicationController.getInstance().getPackageManager().getPackageInfo(ApplicationController.getInstance().getPackageName(), 0).versionCode;
    } catch (Exception e) {
      e.printStackTrace();
      // If the installed version can't be read, no update prompt is shown.
      return;
    }

    int newVersion = 1;
    int lastNotifiedVersion = 1;

    // If androidVersion doesn't parse, both values stay 1 and the equality test below returns
    // early.
    try {
      newVersion = Integer.parseInt(response.androidVersion);
      lastNotifiedVersion = StorageManager.getIntValue(ApplicationController.getInstance(), "LastUpdateNotificationVersion", 1);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Installed 20, server "22", last notified 21: the prompt shows and 22 is stored. On the next
    // launch 22 equals 22, so it is skipped. Because the version is stored before the dialog
    // opens, declining also prevents a repeat for that version.
    if (newVersion == lastNotifiedVersion || newVersion <= versionCode) {
      return;
    }

    StorageManager.setIntValue(ApplicationController.getInstance(), "LastUpdateNotificationVersion", newVersion);
    DialogUtil.createAlertDialog(MainEntranceActivity.this, getString(R.string.dialog_title_notice),
        getString(R.string.dialog_message_version_update_required), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Accepting opens the update page in a browser and closes this screen.
            final Uri url = Uri.parse(ApplicationController.getInstance().getString(R.string.update_page));
            final Intent launchBrowser = new Intent(Intent.ACTION_VIEW, url);
            startActivity(launchBrowser);
            finish();
          }
        }, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        });
  }

  private void initView() {
    mHeaderBar = (HeaderBar) findViewById(R.id.toeic_tutor_main_entrance_header_bar);

    mTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
    mTabHost.setup(this, getSupportFragmentManager(), R.id.toeic_tutor_main_entrance_container);

    final String[] tabItemTitles = getResources().getStringArray(R.array.main_menu_list_item_titles);
    TypedArray tabItemIcons = getResources().obtainTypedArray(R.array.main_menu_list_item_icons);

    List<TabHost.TabSpec> tabs = new ArrayList<>();
    // Each tab is tagged with its title index as a string ("0", "1", ...). The icon array is read
    // at the same index, so it needs at least as many entries as the titles.
    for (int i = 0; i < tabItemTitles.length; i++) {
      tabs.add(buildTabItem(mTabHost.newTabSpec(String.valueOf(i)), getResources().getDrawable(tabItemIcons.getResourceId(i, -1))));
    }
    tabItemIcons.recycle();

    // Tabs are added in the order of the Const indices, and the tag on each spec maps back to its
    // title in onTabChanged. Only these five specs are attached, whatever the length of the title
    // array.
    mTabHost.addTab(tabs.get(Const.MAIN_MENU_VIDEO_INDEX), LessonMainFragmentActivity.class, null);
    mTabHost.addTab(tabs.get(Const.MAIN_MENU_LIST_MY_DESK_INDEX), MyDeskFragmentActivity.class, null);
    mTabHost.addTab(tabs.get(Const.MAIN_MENU_LIST_VOCABULARY_INDEX), VocabularyMainFragmentActivity.class, null);
    mTabHost.addTab(tabs.get(Const.MAIN_MENU_LIST_DISCUSSION_BOX_INDEX), DiscussionBoxFragmentActivity.class, null);
    mTabHost.addTab(tabs.get(Const.MAIN_MENU_LIST_MORE_OPTIONS_INDEX), MoreOptionsFragmentActivity.class, null);

    mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
      @Override
      public void onTabChanged(String tabId) {
        // Converts the tag back to the title index set in the loop above.
        int index = Integer.valueOf(tabId);
        mHeaderBar.setTitleContent(tabItemTitles[index]);
      }
    });

    // The listener was registered after addTab had already selected the first tab, so the title
    // for the starting tab is set directly.
    mTabHost.setCurrentTab(0);
    mHeaderBar.setTitleContent(tabItemTitles[Const.MAIN_MENU_VIDEO_INDEX]);
  }

  private TabHost.TabSpec buildTabItem(TabHost.TabSpec tabSpec, Drawable icon) {
    // The indicator shows only the icon; the tab's title appears in the header bar instead.
    View indicatorView = LayoutInflater.from(MainEntranceActivity.this).inflate(R.layout.enny_bottom_bar_layout, null);

    ImageView img = (ImageView) indicatorView.findViewById(R.id.bottom_bar_icon);
    img.setImageDrawable(icon);

    tabSpec.setIndicator(indicatorView);
    return tabSpec;
  }

  private void updateUserInfo() {
    User userInfo = Config.getInstance().getUserInfo(MainEntranceActivity.this);
    // With a stored user, its language option becomes DiscussLanguageKey and a fresh profile is
    // requested. A non-empty token replaces the stored user and records the login time in
    // milliseconds; an empty token clears the stored user.
    if (userInfo != null) {
      StorageManager.setValue(this, "DiscussLanguageKey", String.valueOf(userInfo.getLanguageOption()));
      Map<String, String> params = new HashMap<>();
      params.put("id", userInfo.getId());
      API.getUserInfo(params, new API.BaseAPICallback<APIResponse.GetUserInfoResponse>(MainEntranceActivity.this) {
        @Override
        public void onResponse(APIResponse.GetUserInfoResponse response) {
          if (!TextUtil.isEmpty(response.user.getToken())) {
            Config.getInstance().setUserInfo(MainEntranceActivity.this.getApplicationContext(), response.user);
            Config.getInstance().setLastLoginSession(MainEntranceActivity.this.getApplicationContext(), String.valueOf(new Date().getTime()));
          } else {
            Config.getInstance().resetUserInfo(MainEntranceActivity.this);
          }
        }
      });
    } else {
      // Without a user, the initial language code is written only if no discussion language was
      // saved before.
      if (TextUtils.isEmpty(StorageManager.getStringValue(this, "DiscussLanguageKey"))) {
        StorageManager.setValue(this, "DiscussLanguageKey", getResources().getString(R.string.init_language_code));
      }
    }
    // Runs on every creation, so FlashCardLanguage is reset to the initial language code each
    // time.
    StorageManager.setValue(this, "FlashCardLanguage", getResources().getString(R.string.init_language_code));
  }

  private void registerRemoteNotification() {
    try {
      // Any exception only shows the play_services_error toast; startup is not stopped.
      RemoteNotification.register(MainEntranceActivity.this);
    } catch (Exception e) {
      Toast.makeText(MainEntranceActivity.this, getString(R.string.play_services_error), Toast.LENGTH_LONG).show();
      e.printStackTrace();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

  }

  @Override
  public void onBackPressed() {
    // Closes the activity directly rather than going through the default back handling.
    finish();
  }

  private void initFCM() {
    // Set up notification channel for Android O
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = getString(R.string.default_notification_channel_id);
      String channelName = getString(R.string.default_notification_channel_name);

      NotificationManager notificationManager = getSystemService(NotificationManager.class);
      if (notificationManager != null) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
      }
    }

    try {
      User userInfo = Config.getInstance().getUserInfo(MainEntranceActivity.this);
      // Without a stored user, or with an empty id, no topic subscription is made. The topic name
      // is the user id itself.
      if (userInfo == null) {
        return;
      }

      String userId = userInfo.getId();

      if (userId != null && !userId.isEmpty()) {
        FirebaseMessaging.getInstance().subscribeToTopic(userId);
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }

  private void createEnnyEupDialog() {
    // Shown only when the config flag is set and the user isn't premium.
    if (Config.getInstance().isShowDialogEup399(this) && !Config.getInstance().isPremium()) {
      final EupDialog eupDialog = new EupDialog(this);
      WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
      layoutParams.copyFrom(eupDialog.getWindow().getAttributes());
      DisplayMetrics displayMetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      // The window is square at 90% of the screen width; for example, a 1080 px wide screen gives
      // 972 × 972. The attributes are applied after show().
      layoutParams.width = displayMetrics.widthPixels * 90 / 100;
      layoutParams.height = layoutParams.width;
      eupDialog.show();
      eupDialog.getWindow().setAttributes(layoutParams);
    }
  }
}
