/*
 * Builds the app's dialogs. Most factories wrap one content view, often a ListView backed by an
 * inline BaseAdapter, in a CustomDialog. Its constructors inflate a shared frame with a header bar
 * and a content container, put the caller's view into that container, and then size the window.
 * Rows and tabs stay tied to values kept through StorageManager under keys such as
 * "PracticeLevel", "ItemSettingTimesInDay" and "flashCardTimer", and the card dialogs copy their
 * input fields into storage on every keystroke. A few factories build a plain Dialog or
 * AlertDialog instead, and many cast the given Context to Activity, so they throw
 * ClassCastException for any other kind of Context.
 */
package com.syrovel.enny.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.model.quiz.QuestionResult;
import com.syrovel.enny.model.structure.KeyValuePair;
import com.syrovel.enny.storage.ResourceManager;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.PurchaseActivity;
import com.syrovel.enny.ui.activity.practice.TypicalPracticeFragment;
import com.syrovel.enny.ui.adapter.SelectChapterAdapter;
import com.syrovel.enny.ui.adapter.SelectLevelAdapter;
import com.syrovel.enny.ui.adapter.SettingAlarmAdapter;
import com.syrovel.enny.ui.adapter.SettingAlarmDayInWeekAdapter;
import com.syrovel.enny.ui.adapter.TimerSettingAdapter;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.ui.component.TabButtonView;
import com.syrovel.enny.util.AppUtil;
import com.syrovel.enny.util.TextUtil;

import java.util.ArrayList;

public class CustomDialog extends Dialog {
    /**
     * Header bar found in the shared frame. It stays null for instances built by the constructors
     * that inflate no frame, so getHeaderBar and the factories that set a title depend on a
     * view-taking constructor.
     */
    private HeaderBar mHeaderBarView;
    /**
     * Container that holds the caller's content view. Every constructor that takes a view, and
     * setDialogContentView, clear it before adding, so it holds at most one child added by this
     * class.
     */
    private ViewGroup mainView;
    /**
     * Inflated frame passed to setContentView. Both the header bar and the content container are
     * looked up inside it.
     */
    private ViewGroup rootView;
    /**
     * Tab strip. It is assigned only by the constructor that takes a label list, so getTabHost
     * returns null for dialogs built any other way.
     */
    private TabButtonView tabHost;

    /**
     * Inflates no frame, so the header bar and content container stay null and
     * setDialogContentView would throw on them. Only the constructors that take a view produce a
     * usable frame.
     */
    protected CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CustomDialog(Context context) {
        // Theme 0 makes Dialog resolve the context's default dialog theme, not the CustomDialog
        // style that the view-taking constructors pass.
        this(context, 0);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Builds the standard frame around the given view and makes the window wrap its content. It
     * needs an Activity only for the inflater lookup, and the Context variant below does the same
     * work.
     */
    public CustomDialog(Activity activity, View view) {
        this(activity, R.style.CustomDialog);
        // FEATURE_NO_TITLE must be requested before setContentView, or the window throws because
        // content has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams;
        // Inflating with a null parent means layout_* attributes on the frame's root element are
        // not applied, so the window size is set by hand below.
        rootView = (ViewGroup) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.enny_custom_dialog_layout, null, false);
        this.mHeaderBarView = (HeaderBar) this.rootView.findViewById(R.id.custom_dialog_header_bar_view);
        this.mainView = (LinearLayout) this.rootView.findViewById(R.id.custom_dialog_main_view);
        // Clears whatever children the layout declares in the container, so the caller's view ends
        // up as its only child.
        this.mainView.removeAllViews();
        // A null view leaves the container empty. The rating and card factories use this and fill
        // it later through setDialogContentView.
        if (view != null) {
            this.mainView.addView(view, 0);
        }
        setContentView(this.rootView);
        // setAttributes is what pushes the changed size to the window.
        layoutParams = getWindow().getAttributes();
        // Without WRAP_CONTENT the window would keep the theme's width and height instead of
        // fitting the content.
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Same frame as the other constructors, plus a tab strip with one button per label in arr. The
     * stored practice level decides which tab starts selected.
     */
    public CustomDialog(Activity ac, View v, ArrayList<String> arr) {
        this(ac, R.style.CustomDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inf = (LayoutInflater) ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = (ViewGroup) inf.inflate(R.layout.enny_custom_dialog_layout, null, false);
        this.mHeaderBarView = (HeaderBar) rootView.findViewById(R.id.custom_dialog_header_bar_view);
        this.mainView = (LinearLayout) rootView.findViewById(R.id.custom_dialog_main_view);
        this.tabHost = (TabButtonView) rootView.findViewById(R.id.tabhost);
        // The stored level is 1-based and defaults to 1. The loop marks label i when i equals
        // current - 1, so a stored 2 selects the second label. A stored value outside
        // 1..arr.size() selects no tab.
        int current = StorageManager.getIntValue(ac, "PracticeLevel", 1);
        for (int i = 0; i < arr.size(); i++) {
            // Each label is passed twice, and the click listener later gets the label text back,
            // which createQuestionSetListCustomDialog compares against the same list.
            this.tabHost.addChildButton(arr.get(i), arr.get(i), i == current - 1);
        }
        // Only this constructor makes the strip visible. The others leave it as the layout
        // declares it.
        tabHost.setVisibility(View.VISIBLE);
        this.mainView.removeAllViews();
        if (v != null) {
            this.mainView.addView(v, 0);
        }
        setContentView(this.rootView);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Same as the wrap-content constructor, but with a caller-chosen window size. The card and
     * bank factories pass 600 by 800, and WindowManager treats these as pixels unless they are the
     * MATCH_PARENT or WRAP_CONTENT constants.
     */
    public CustomDialog(Activity activity, View view, int width, int height) {
        this(activity, R.style.CustomDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams;
        rootView = (ViewGroup) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.enny_custom_dialog_layout, null, false);
        this.mHeaderBarView = (HeaderBar) this.rootView.findViewById(R.id.custom_dialog_header_bar_view);
        this.mainView = (LinearLayout) this.rootView.findViewById(R.id.custom_dialog_main_view);
        this.mainView.removeAllViews();
        if (view != null) {
            this.mainView.addView(view, 0);
        }
        setContentView(this.rootView);
        layoutParams = getWindow().getAttributes();
        layoutParams.width = width;
        layoutParams.height = height;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Context version of the Activity constructor. The factories that don't cast use it, so they
     * also work when given a Context that is not an Activity.
     */
    public CustomDialog(Context context, View view) {
        this(context, R.style.CustomDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams;
        rootView = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.enny_custom_dialog_layout, null, false);
        this.mHeaderBarView = (HeaderBar) this.rootView.findViewById(R.id.custom_dialog_header_bar_view);
        this.mainView = (LinearLayout) this.rootView.findViewById(R.id.custom_dialog_main_view);
        this.mainView.removeAllViews();
        if (view != null) {
            this.mainView.addView(view, 0);
        }
        setContentView(this.rootView);
        layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * dataList pairs a practice level with its number of question sets. The list shows one row per
     * set for the stored level. A tab click stores the new level and rebuilds the rows. Example:
     * with pairs (1,10), (2,6), (3,4) and stored level 2 the list shows 6 rows, and tapping the
     * third tab stores 3 and shows 4.
     */
    public static CustomDialog createQuestionSetListCustomDialog(final Context context, final ArrayList<KeyValuePair<Integer, Integer>> dataList, final int practiceType, final int maxCount, AdapterView.OnItemClickListener onItemClickListener, TypicalPracticeFragment.OnQuestionSetItemClickListener onQuestionSetItemClickListener) {
        int count = getNumSetWithLevels(dataList, context);
        BaseAdapter adt = createAdapterWithTabs(context, count, practiceType, maxCount, onQuestionSetItemClickListener);
        ListView listView = new ListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(adt);
        listView.setOnItemClickListener(onItemClickListener);
        ArrayList<String> arrList = new ArrayList<>();
        arrList.add("Easy");
        arrList.add("Intermediate");
        arrList.add("Advance");
        // The label list goes to the tab constructor, which selects the tab matching the stored
        // level, so the tabs and the first row count agree.
        CustomDialog cD = new CustomDialog((Activity) context, listView, arrList);
        cD.getTabHost().setOnTabButtonClickListener(new TabButtonView.OnTabButtonClickListener() {
            public void onClick(String label) {
                // Tab order maps to practice levels 1..3
                int level = 1;
                // The label is compared with the same list that built the tabs, so renaming a
                // label changes both at once. Any label that matches neither entry falls back to
                // level 1.
                if (label.equals(arrList.get(1))) {
                    level = 2;
                } else if (label.equals(arrList.get(2))) {
                    level = 3;
                }
                // The level must be stored before the recount because getNumSetWithLevels and
                // every row's getView read the level from storage, not from this local.
                StorageManager.setIntValue(context, "PracticeLevel", level);
                int count = CustomDialog.getNumSetWithLevels(dataList, context);
                // A new adapter is set instead of calling notifyDataSetChanged because the row
                // count is captured as a final value inside each adapter.
                listView.setAdapter(CustomDialog.createAdapterWithTabs(context, count, practiceType, maxCount, onQuestionSetItemClickListener));
            }
        });
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    // Number of question sets for the currently stored practice level, 0 if none
    private static int getNumSetWithLevels(ArrayList<KeyValuePair<Integer, Integer>> dataList, Context context) {
        // Reads the same "PracticeLevel" key, with default 1, that the tab listener and the tab
        // constructor use.
        int level = StorageManager.getIntValue(context, "PracticeLevel", 1);
        int count = 0;
        int i = 0;
        // Linear scan where the first pair with a matching key wins, so any later duplicate for
        // the same level is ignored. equals compares the Integer key against the boxed int level.
        while (i < dataList.size()) {
            if (dataList.get(i).getKey().equals(level)) {
                count = dataList.get(i).getValue().intValue();
                break;
            }
            i++;
        }
        return count;
    }

    /**
     * Rows are 1-based question-set numbers within the stored level. Each row's download icon
     * shows whether that set's file already exists, and a tap reports the set number to the
     * listener.
     */
    private static BaseAdapter createAdapterWithTabs(final Context context, final int numButton, final int practiceType, final int maxCount, final TypicalPracticeFragment.OnQuestionSetItemClickListener onQuestionSetDownloadListener) {
        return new BaseAdapter() {
            public Object getItem(int position) {
                // The item and its id are the 1-based set number, so position 0 yields 1.
                return position + 1;
            }

            public long getItemId(int position) {
                return position + 1;
            }

            public int getCount() {
                return numButton;
            }

            public View getView(final int position, View convertView, ViewGroup parent) {
                int newIndex = position + 1;
                // Each call inflates a fresh row and ignores any recycled convertView.
                convertView = LayoutInflater.from(context).inflate(R.layout.enny_practice_typical_question_set_list_item, null);
                ((TextView) convertView.findViewById(R.id.question_set_item_title)).setText(String.format(context.getResources().getString(R.string.practice_typical_question_set_title), newIndex));
                ((TextView) convertView.findViewById(R.id.question_set_item_max_count)).setText(String.format(context.getResources().getString(R.string.practice_typical_question_set_max_count), maxCount));
                final ImageView btnDownload = (ImageView) convertView.findViewById(R.id.question_set_download_button);
                // Read at bind time, so rows always match the level most recently saved by the tab
                // listener.
                int level = StorageManager.getIntValue(context, "PracticeLevel", 1);
                // The file name comes from the practice type, the level and the 1-based set
                // number. When that resource already exists, the row shows the unavailable icon.
                String param = TextUtil.buildFileName(practiceType, level, newIndex);
                if (ResourceManager.resourceExist(context, param)) {
                    btnDownload.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_download_unavailable));
                } else {
                    btnDownload.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_download_available));
                }
                // The tag holds the 0-based position, while the listener below receives the
                // 1-based set number.
                btnDownload.setTag(position);
                btnDownload.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // With a null listener a tap does nothing and the icon stays as it is.
                        if (onQuestionSetDownloadListener != null) {
                            onQuestionSetDownloadListener.onClick(position + 1);
                            // The icon switches to unavailable as soon as the listener returns,
                            // whatever happens to the download afterwards.
                            btnDownload.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_download_unavailable));
                        }
                    }
                });
                return convertView;
            }
        };
    }

    /**
     * Wraps the caller's level adapter and item listener. It uses the Context constructor, so no
     * Activity cast is needed.
     */
    public static CustomDialog createQuestionLevelListDialog(SelectLevelAdapter adt, Context context, AdapterView.OnItemClickListener onItemClickListener) {
        ListView listView = new ListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(adt);
        listView.setOnItemClickListener(onItemClickListener);
        CustomDialog cD = new CustomDialog(context, listView);
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    /**
     * Two purchase options: row 1 shows dollarPrice with a dollar sign and row 2 shows prepaidPrice
     * followed by VNĐ. context must be an Activity.
     */
    public static CustomDialog createQuestionWayPurchaseDialog(final Context context, AdapterView.OnItemClickListener onItemClickListener, final String prepaidPrice, final String dollarPrice) {
        BaseAdapter adt = new BaseAdapter() {
            public Object getItem(int position) {
                return position + 1;
            }

            public long getItemId(int position) {
                return position + 1;
            }

            public int getCount() {
                // Two rows, so the switch below only reaches index 1 (dollar price) and index 2
                // (prepaid price).
                return 2;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                int newIndex = position + 1;
                convertView = LayoutInflater.from(context).inflate(R.layout.enny_way_to_buy, null);
                ImageView icon = (ImageView) convertView.findViewById(R.id.practice_typical_question_level_icon);
                TextView title = (TextView) convertView.findViewById(R.id.practice_typical_question_level_name);
                TextView description = (TextView) convertView.findViewById(R.id.practice_typical_question_level_description);
                TextView cost = (TextView) convertView.findViewById(R.id.offcost);
                // Switches on the 1-based row number, so row 0 of the list is case 1.
                switch (newIndex) {
                    case 1:
                        icon.setImageResource(R.drawable.icon_level_advance);
                        title.setText(context.getString(R.string.purchase_way_ch));
                        title.setTextColor(Color.GREEN);
                        description.setTextColor(Color.BLACK);
                        description.setText(context.getString(R.string.purchase_way_ch_dis));
                        // Example: with dollarPrice "4.99" the row reads the sale label, then " $
                        // ", then 4.99.
                        cost.setText(context.getString(R.string.purchase_way_sale) + " $ " + dollarPrice);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.icon_level_beginner);
                        title.setTextColor(Color.GREEN);
                        description.setTextColor(Color.BLACK);
                        title.setText(context.getString(R.string.purchase_way_ngan));
                        description.setText(context.getString(R.string.purchase_way_ngan_dis));
                        // No space goes before the currency suffix: a prepaidPrice of "99000"
                        // shows the sale-off label, a space, then 99000VNĐ.
                        cost.setText(context.getString(R.string.purchase_way_sale_off) + " " + prepaidPrice + "VNĐ");
                        break;
                    case 3:
                        icon.setImageResource(R.drawable.icon_level_intermediate);
                        title.setTextColor(Color.GREEN);
                        description.setTextColor(Color.BLACK);
                        title.setText(context.getString(R.string.purchase_way_enny_toeic));
                        description.setText(context.getString(R.string.purchase_way_en_dis));
                        cost.setText(context.getString(R.string.purchase_way_sale_off) + " " + prepaidPrice + "VNĐ");
                        break;
                }
                return convertView;
            }
        };
        ListView listView = new ListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(adt);
        listView.setOnItemClickListener(onItemClickListener);
        CustomDialog cD = new CustomDialog((Activity) context, listView);
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    /**
     * The name and info fields are read only when send is pressed. The button and progress bar are
     * passed along so the listener can change them while sending, and onEupSendListener must be
     * non-null or a tap throws.
     */
    public static CustomDialog createEUPPurchaseDialog(Context context, PurchaseActivity.OnEupSendListener onEupSendListener) {
        LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inf.inflate(R.layout.eup_purchase_item, null);
        final EditText name = (EditText) mView.findViewById(R.id.edit_text_name);
        final EditText infor = (EditText) mView.findViewById(R.id.edit_text_infor);
        final Button send = (Button) mView.findViewById(R.id.btn_send);
        final ProgressBar pbSending = (ProgressBar) mView.findViewById(R.id.progressBar);
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onEupSendListener.send(name.getText().toString(), infor.getText().toString(), send, pbSending);
            }
        });
        CustomDialog cD = new CustomDialog((Activity) context, mView);
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    /**
     * Six fixed rows, each showing one string resource for the times-per-day setting. The row
     * whose 1-based number equals the stored value is drawn green and the rest gray.
     */
    public static CustomDialog createSettingAlarmTimesInDay(final Context context, AdapterView.OnItemClickListener onItemClickListener) {
        BaseAdapter adt = new BaseAdapter() {
            public Object getItem(int position) {
                return position + 1;
            }

            public long getItemId(int position) {
                return position + 1;
            }

            // The count must match the cases in the switch below. Any extra row would show the
            // layout's default text.
            public int getCount() {
                return 6;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                int num = position + 1;
                convertView = LayoutInflater.from(context).inflate(R.layout.enney_vocabulary_times_dialog_item, null);
                TextView itemSettingTimesInDay = (TextView) convertView.findViewById(R.id.alarm_setting_times_item);
                // Row 1 maps to the "times_5" resource and each later row to the next resource, up
                // to row 6 and "times_30".
                switch (num) {
                    case 1:
                        itemSettingTimesInDay.setText(context.getString(R.string.alarm_setting_times_5));
                        break;
                    case 2:
                        itemSettingTimesInDay.setText(context.getString(R.string.alarm_setting_times_10));
                        break;
                    case 3:
                        itemSettingTimesInDay.setText(context.getString(R.string.alarm_setting_times_15));
                        break;
                    case 4:
                        itemSettingTimesInDay.setText(context.getString(R.string.alarm_setting_times_20));
                        break;
                    case 5:
                        itemSettingTimesInDay.setText(context.getString(R.string.alarm_setting_times_25));
                        break;
                    case 6:
                        itemSettingTimesInDay.setText(context.getString(R.string.alarm_setting_times_30));
                        break;
                }
                // Read on every bind, so whenever rows are redrawn the highlight follows the value
                // the caller's item listener has stored.
                int selectedTimesInDay = StorageManager.getIntValue(context, "ItemSettingTimesInDay", 1);
                if (selectedTimesInDay == num) {
                    // The stored value is the 1-based row number, default 1, so the first row is
                    // highlighted when nothing has been saved.
                    itemSettingTimesInDay.setTextColor(Color.GREEN);
                } else {
                    itemSettingTimesInDay.setTextColor(Color.GRAY);
                }
                return convertView;
            }
        };
        ListView listView = new ListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(adt);
        listView.setOnItemClickListener(onItemClickListener);
        CustomDialog cD = new CustomDialog(context, listView);
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    /**
     * Seven rows for the flash-card timer, where rows 1 to 6 map to the resources "timer_times_2"
     * to "timer_times_7" and row 7 to the unlimited resource. It works like
     * createSettingAlarmTimesInDay but reads the "flashCardTimer" key.
     */
    public static CustomDialog createFlashCardTimer(final Context context, int position, AdapterView.OnItemClickListener onItemClickListener) {
        BaseAdapter adt = new BaseAdapter() {
            public Object getItem(int position) {
                return position + 1;
            }

            public long getItemId(int position) {
                return position + 1;
            }

            public int getCount() {
                return 7;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                int num = position + 1;
                convertView = LayoutInflater.from(context).inflate(R.layout.enney_vocabulary_times_dialog_item, null);
                TextView itemFlashCardTimer = (TextView) convertView.findViewById(R.id.alarm_setting_times_item);
                switch (num) {
                    case 1:
                        itemFlashCardTimer.setText(context.getString(R.string.timer_times_2));
                        break;
                    case 2:
                        itemFlashCardTimer.setText(context.getString(R.string.timer_times_3));
                        break;
                    case 3:
                        itemFlashCardTimer.setText(context.getString(R.string.timer_times_4));
                        break;
                    case 4:
                        itemFlashCardTimer.setText(context.getString(R.string.timer_times_5));
                        break;
                    case 5:
                        itemFlashCardTimer.setText(context.getString(R.string.timer_times_6));
                        break;
                    case 6:
                        itemFlashCardTimer.setText(context.getString(R.string.timer_times_7));
                        break;
                    case 7:
                        itemFlashCardTimer.setText(context.getString(R.string.timer_times_inlimited));
                        break;
                }
                // 1-based row number with default 1, so the first row is green when nothing has
                // been stored.
                int flashCardTimer = StorageManager.getIntValue(context, "flashCardTimer", 1);
                if (flashCardTimer == num) {
                    itemFlashCardTimer.setTextColor(Color.GREEN);
                } else {
                    itemFlashCardTimer.setTextColor(Color.GRAY);
                }
                return convertView;
            }
        };
        adt.notifyDataSetChanged();
        ListView listView = new ListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(adt);
        listView.setOnItemClickListener(onItemClickListener);
        CustomDialog cD = new CustomDialog(context, listView);
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    /**
     * Wraps the caller's TimerSettingAdapter. Row contents and highlighting come entirely from
     * that adapter.
     */
    public static CustomDialog createFlashCardTimerSetting(TimerSettingAdapter adt, Context context, int position, AdapterView.OnItemClickListener onItemClickListener) {
        adt.notifyDataSetChanged();
        ListView listView = new ListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(adt);
        listView.setOnItemClickListener(onItemClickListener);
        CustomDialog cD = new CustomDialog(context, listView);
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    /**
     * Same wrapper pattern for the day-of-week adapter, using the Context constructor.
     */
    public static CustomDialog createSettingDayInWeek(SettingAlarmDayInWeekAdapter adt, Context context, int position, AdapterView.OnItemClickListener onItemClickListener) {
        ListView listView = new ListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(adt);
        listView.setOnItemClickListener(onItemClickListener);
        CustomDialog cD = new CustomDialog(context, listView);
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    /**
     * Same wrapper pattern as createSettingDayInWeek, but this one casts context to Activity.
     */
    public static CustomDialog createSettingAlarm(SettingAlarmAdapter adt, Context context, int position, AdapterView.OnItemClickListener onItemClickListener) {
        ListView listView = new ListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(adt);
        listView.setOnItemClickListener(onItemClickListener);
        CustomDialog cD = new CustomDialog((Activity) context, listView);
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    public static CustomDialog createTestingResultDetailListDialog(final Context context, final ArrayList<QuestionResult> questionResults, AdapterView.OnItemClickListener onItemClickListener) {
        // Returns null for a null context or an empty or null result list, so callers must check
        // before calling show.
        if (context == null || questionResults == null || questionResults.size() == 0) {
            return null;
        }
        BaseAdapter adt = new BaseAdapter() {
            // One row per result, numbered from 1 in the label.
            public int getCount() {
                return questionResults.size();
            }

            public QuestionResult getItem(int position) {
                // The bounds check makes a position past the end return null instead of throwing
                // IndexOutOfBoundsException.
                if (questionResults.size() > position) {
                    return questionResults.get(position);
                }
                return null;
            }

            public long getItemId(int position) {
                // The id is the 0-based position, unlike the 1-based ids of the other inline
                // adapters in this class.
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                QuestionResult rs = getItem(position);
                TextView textView = (TextView) convertView;
                // A recycled TextView keeps the padding and text size it got when it was first
                // built. Each bind only replaces the text and the result icon.
                if (textView == null) {
                    textView = new TextView(context);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    // 30dp turned into pixels. Example: at density 2.0, padding becomes 60,
                    // horizontal padding becomes 40 (60 / 1.5) and vertical padding becomes 30 (60
                    // / 2).
                    int padding = (int) AppUtil.dipToPixels(context, 30.0f);
                    textView.setCompoundDrawablePadding(padding);
                    // Computed before padding is halved, so horizontal padding is two-thirds of
                    // the full value, not of the halved one.
                    int horPadding = (int) (padding / 1.5d);
                    padding /= 2;
                    textView.setPadding(horPadding, padding, horPadding, padding);
                    // In sp, so 18 scales with the user's font size setting.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                }
                Drawable d;
                // Picks the correct or wrong icon for each row. It assumes getItem returned a
                // result, which holds for every position below getCount.
                if (rs.isCorrect()) {
                    d = context.getResources().getDrawable(R.drawable.icon_result_correct);
                } else {
                    d = context.getResources().getDrawable(R.drawable.icon_result_wrong);
                }
                // setCompoundDrawables draws the drawable using its own bounds, so without this
                // call the icon would have zero size and not appear.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                textView.setText(context.getString(R.string.testing_question) + " " + (position + 1));
                // The icon goes on the right, after the label.
                textView.setCompoundDrawables(null, null, d, null);
                return textView;
            }
        };
        ListView listView = new ListView(context);
        listView.setAdapter(adt);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setOnItemClickListener(onItemClickListener);
        CustomDialog cD = new CustomDialog((Activity) context, listView);
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    public static CustomDialog createRatingDialog(final Context context) {
        if (context == null) {
            return null;
        }
        // Built with no content view first. The rating layout goes in below through
        // setDialogContentView, and the header title is set after that.
        final CustomDialog cD = new CustomDialog((Activity) context, null);
        View v = LayoutInflater.from(context).inflate(R.layout.enny_application_rating_dialog, null);
        v.findViewById(R.id.rate_later_bt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // "Later" only resets StartupCount to 0 and leaves DidRateApplication unset. The
                // rate and never-rate buttons both set it to true.
                StorageManager.setIntValue(context, "StartupCount", 0);
                cD.dismiss();
            }
        });
        v.findViewById(R.id.rate_now_bt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tries the store app's market URI first. If no activity handles it, the catch
                // opens the same details page over HTTP.
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent rating = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(rating);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
                // Set once a store activity has been started, before the dialog closes.
                StorageManager.setBooleanValue(context, "DidRateApplication", true);
                cD.dismiss();
            }
        });
        v.findViewById(R.id.no_rate_bt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StorageManager.setBooleanValue(context, "DidRateApplication", true);
                cD.dismiss();
            }
        });
        cD.setDialogContentView(v);
        // The header bar comes from the frame built by the constructor, so this call needs the
        // view-taking constructor used above.
        cD.mHeaderBarView.setTitleContent(R.string.more_main_lbl_feedback);
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    /**
     * Card payment form. The three carrier images act as a single choice stored under "TypeCard",
     * and the PIN, serial and phone fields are copied into storage on every edit, so
     * buyCardOnClickListener can read all of them from StorageManager.
     */
    public static CustomDialog createCardDialog(final Context context, final View.OnClickListener buyCardOnClickListener) {
        if (context == null) {
            return null;
        }
        final CustomDialog cD = new CustomDialog((Activity) context, null, 600, 800);
        final View root = LayoutInflater.from(context).inflate(R.layout.enny_choose_serial_card_diaog, null);
        final ImageView vina = (ImageView) root.findViewById(R.id.imageVina);
        final ImageView mobile = (ImageView) root.findViewById(R.id.imageMobile);
        final ImageView viettel = (ImageView) root.findViewById(R.id.imageViettel);
        final EditText pin = (EditText) root.findViewById(R.id.seri_edittext);
        final EditText seri = (EditText) root.findViewById(R.id.seri_edittext_number);
        final EditText tel = (EditText) root.findViewById(R.id.tel_edittext);
        final ImageView buttonBuy = (ImageView) root.findViewById(R.id.done);
        // Each image listener stores its own card type, then shows itself checked and the other
        // two unchecked, so exactly one image looks selected after any tap.
        vina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StorageManager.setStringValue(v.getContext(), "TypeCard", "vinaphone");
                vina.setImageResource(R.drawable.vinaphone);
                mobile.setImageResource(R.drawable.uncheck_mobile);
                viettel.setImageResource(R.drawable.uncheck_viettel);
            }
        });
        mobile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StorageManager.setStringValue(v.getContext(), "TypeCard", "mobiphone");
                vina.setImageResource(R.drawable.uncheck_vinaphone);
                mobile.setImageResource(R.drawable.mobile);
                viettel.setImageResource(R.drawable.uncheck_viettel);
            }
        });
        viettel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StorageManager.setStringValue(v.getContext(), "TypeCard", "viettel");
                vina.setImageResource(R.drawable.uncheck_vinaphone);
                mobile.setImageResource(R.drawable.uncheck_mobile);
                viettel.setImageResource(R.drawable.viettel);
            }
        });
        // Each of the three watchers writes all three fields, so the stored PIN, serial and phone
        // always form the same snapshot no matter which field changed.
        pin.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Values are trimmed, so leading or trailing spaces never reach storage.
                StorageManager.setStringValue(root.getContext(), "PinCard", pin.getText().toString().trim());
                StorageManager.setStringValue(root.getContext(), "CardSerial", seri.getText().toString().trim());
                StorageManager.setStringValue(root.getContext(), "Tel", tel.getText().toString().trim());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        seri.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                StorageManager.setStringValue(root.getContext(), "PinCard", pin.getText().toString().trim());
                StorageManager.setStringValue(root.getContext(), "CardSerial", seri.getText().toString().trim());
                StorageManager.setStringValue(root.getContext(), "Tel", tel.getText().toString().trim());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        tel.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                StorageManager.setStringValue(root.getContext(), "PinCard", pin.getText().toString().trim());
                StorageManager.setStringValue(root.getContext(), "CardSerial", seri.getText().toString().trim());
                StorageManager.setStringValue(root.getContext(), "Tel", tel.getText().toString().trim());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // The buy button gets the caller's listener directly. Nothing in this method closes the
        // dialog on a purchase.
        buttonBuy.setOnClickListener(buyCardOnClickListener);
        // Seeds the stored PIN and serial with the fields' starting text and sets the default card
        // type, so a purchase made without touching anything reads the current values. The phone
        // key is not written here and keeps its earlier value until some field changes.
        StorageManager.setStringValue(root.getContext(), "PinCard", pin.getText().toString().trim());
        StorageManager.setStringValue(root.getContext(), "CardSerial", seri.getText().toString().trim());
        StorageManager.setStringValue(root.getContext(), "TypeCard", "viettel");
        cD.setDialogContentView(root);
        cD.mHeaderBarView.setTitleContent("Thanh toán qua thẻ cào");
        // The fourth header button becomes a close button, wired just below to dismiss the dialog.
        cD.mHeaderBarView.setFourthButtonView(R.drawable.icon_btn_close);
        cD.mHeaderBarView.setFourthButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cD.dismiss();
            }
        });
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    /**
     * Same form and storage copying as createCardDialog, but with no carrier choice and no initial
     * write, so the PIN, serial and phone keys keep their earlier stored values until the user
     * edits a field.
     */
    public static CustomDialog createEnnyCardDialog(Context context, View.OnClickListener buyCardOnClickListener) {
        if (context == null) {
            return null;
        }
        final CustomDialog cD = new CustomDialog((Activity) context, null, 600, 800);
        final View root = LayoutInflater.from(context).inflate(R.layout.enny_card_dialog, null);
        final EditText pin = (EditText) root.findViewById(R.id.seri_edittext);
        final EditText seri = (EditText) root.findViewById(R.id.seri_edittext_number);
        final EditText tel = (EditText) root.findViewById(R.id.tel_edittext);
        final ImageView buttonBuy = (ImageView) root.findViewById(R.id.done);
        pin.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                StorageManager.setStringValue(root.getContext(), "PinCard", pin.getText().toString().trim());
                StorageManager.setStringValue(root.getContext(), "CardSerial", seri.getText().toString().trim());
                StorageManager.setStringValue(root.getContext(), "Tel", tel.getText().toString().trim());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        seri.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                StorageManager.setStringValue(root.getContext(), "PinCard", pin.getText().toString().trim());
                StorageManager.setStringValue(root.getContext(), "CardSerial", seri.getText().toString().trim());
                StorageManager.setStringValue(root.getContext(), "Tel", tel.getText().toString().trim());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        tel.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                StorageManager.setStringValue(root.getContext(), "PinCard", pin.getText().toString().trim());
                StorageManager.setStringValue(root.getContext(), "CardSerial", seri.getText().toString().trim());
                StorageManager.setStringValue(root.getContext(), "Tel", tel.getText().toString().trim());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // As in createCardDialog, the caller's listener reads the stored fields when the buy
        // button is tapped.
        buttonBuy.setOnClickListener(buyCardOnClickListener);
        cD.setDialogContentView(root);
        cD.mHeaderBarView.setTitleContent("Thanh toán qua thẻ Enny");
        cD.mHeaderBarView.setFourthButtonView(R.drawable.icon_btn_close);
        cD.mHeaderBarView.setFourthButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cD.dismiss();
            }
        });
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    /**
     * Shows fixed bank-transfer instructions in a fixed-size frame, with a close button in the
     * header.
     */
    public static CustomDialog createBankDialog(Context context) {
        if (context == null) {
            return null;
        }
        final CustomDialog cD = new CustomDialog((Activity) context, null, 600, 800);
        // The layout's text view is filled with markup below, which Html.fromHtml turns into
        // styled text for the bold runs and line breaks.
        View root = LayoutInflater.from(context).inflate(R.layout.enny_bank_dialog, null);
        ((TextView) root.findViewById(R.id.textView)).setText(Html.fromHtml("<b>Bước 1</b>: Gửi tiền đến tài khoản ngân hàng<br>+ Tên tài khoản: TRAN THI MAI<br>+ Số tài khoản: <b>12345678901234</b><br>+ Ngân hàng: BIDV<br>+ Chi nhánh: TU SON, BAC NINH<br>Hoặc qua tài khoản:<br>+ Tên tài khoản: TRAN THI MAI<br>+ Số tài khoản: <b>123456789</b><br>+ Ngân hàng: ACB<br>+ Chi nhánh: PGD Trần Đại Nghĩa<br>+ Bạn nhớ gửi kèm tin nhắn khi chuyển khoản: <b>Tên thẻ học</b> và <b>số điện thoại</b> hoặc <b>email</b> của bạn. Để chúng tôi tiện kiểm tra xác nhận.<br>Bước 2: Mời bạn gọi điện đến số <b>0900000000</b> hoặc nhắn tin qua facebook của Enny dưới đây để Enny kích hoạt tài khoản cho bạn. Bạn nhớ cung cấp số điện thoại hoặc email để tiện chúng tôi kiểm tra xác nhận. Bạn sẽ được kích hoạt tài khoản ngay sau khi xác nhận."));
        // Content is set after construction because the dialog was created with a null view.
        cD.setDialogContentView(root);
        cD.mHeaderBarView.setTitleContent("Mua thẻ qua chuyển khoản");
        cD.mHeaderBarView.setFourthButtonView(R.drawable.icon_btn_close);
        cD.mHeaderBarView.setFourthButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cD.dismiss();
            }
        });
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    /**
     * A plain Dialog with the FullHeightDialog style rather than a CustomDialog, so there is no
     * header frame. Returns null for a null context.
     */
    public static Dialog createCampaignDialog(Context context) {
        if (context == null) {
            return null;
        }
        final Dialog cD = new Dialog((Activity) context, R.style.FullHeightDialog);
        View root = LayoutInflater.from(context).inflate(R.layout.enny_compaign, null);
        // The close image consumes its own clicks, so tapping it only dismisses. Taps that reach
        // the root open the purchase screen.
        root.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cD.dismiss();
            }
        });
        root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The intent is built with the application context but started from the view's
                // context, which here is the Activity, so no new-task flag is needed.
                Intent intent = new Intent(ApplicationController.getInstance(), PurchaseActivity.class);
                v.getContext().startActivity(intent);
                cD.dismiss();
                // The analytics event is sent after the dialog is dismissed and the purchase
                // screen is started.
                ApplicationController.sendAction("campaign_click", "9-2015");
            }
        });
        cD.setContentView(root);
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    /**
     * newsLink is used both as the analytics label and as the URI to open.
     */
    public static Dialog createNewsDialog(Context context, String message, final String newsLink) {
        if (context == null) {
            return null;
        }
        // Same plain full-height style as the campaign dialog, with the caller's message placed in
        // the news text view.
        final Dialog cD = new Dialog((Activity) context, R.style.FullHeightDialog);
        View root = LayoutInflater.from(context).inflate(R.layout.enny_news, null);
        ((TextView) root.findViewById(R.id.news)).setText(message);
        // The close image only dismisses. Taps that reach the root try to open the news link.
        root.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cD.dismiss();
            }
        });
        root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The analytics call is inside the try, so a failure there also skips opening
                    // the link and shows a toast.
                    ApplicationController.sendAction("news_click", newsLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newsLink));
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                    // Concatenation turns a null exception message into the text "null" instead of
                    // passing null. Any failure, whether while parsing newsLink or because no app
                    // opens it, is reported here and the dialog still closes.
                    Toast.makeText(v.getContext(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                // Runs on success or failure, so the dialog always closes after a tap on the root.
                cD.dismiss();
            }
        });
        cD.setContentView(root);
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    /**
     * Returns null for a null context. Otherwise each string in languages is placed in the item
     * layout's text view by the standard ArrayAdapter, in array order.
     */
    public static CustomDialog createFlashCardSupportLanguagesDialog(Context context, String[] languages, AdapterView.OnItemClickListener onItemClickListener) {
        if (context == null) {
            return null;
        }
        ArrayAdapter<String> adt = new ArrayAdapter<>(context, R.layout.enny_flash_card_support_languages_item_layout, R.id.flash_card_support_languages_item_text_view, languages);
        ListView listView = new ListView(context);
        listView.setAdapter(adt);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setOnItemClickListener(onItemClickListener);
        CustomDialog cD = new CustomDialog((Activity) context, listView);
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    /**
     * Unlike the other factories, this one shows the dialog before returning it, so callers must
     * not call show again. Accept opens the purchase screen and closes the dialog, and the close
     * image only dismisses.
     */
    public static Dialog DialogPremium(Context context) {
        Dialog dialog = new Dialog(context);
        // Requested before setContentView, as the window requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_premium);
        Button btnAccept = (Button) dialog.findViewById(R.id.btn_accept);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.btn_close);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the captured parameter as the intent's package context and starts the
                // activity from the button's own context.
                Intent intent = new Intent(context, PurchaseActivity.class);
                v.getContext().startActivity(intent);
                dialog.dismiss();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    public HeaderBar getHeaderBar() {
        // Null when the instance was built by one of the constructors that inflate no frame.
        return this.mHeaderBarView;
    }

    public TabButtonView getTabHost() {
        // Null unless the label-list constructor built this instance.
        return this.tabHost;
    }

    /**
     * Replaces the container's content with the given view. Passing null clears it.
     */
    public void setDialogContentView(View view) {
        this.mainView.removeAllViews();
        if (view != null) {
            this.mainView.addView(view, 0);
        }
    }

    /**
     * Wraps the caller's chapter adapter and item listener in a CustomDialog built through the
     * Context constructor.
     */
    public static CustomDialog createChapterListDialog(SelectChapterAdapter adt, Context context, AdapterView.OnItemClickListener onItemClickListener) {
        ListView listView = new ListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(adt);
        listView.setOnItemClickListener(onItemClickListener);
        CustomDialog cD = new CustomDialog(context, listView);
        cD.setCanceledOnTouchOutside(true);
        return cD;
    }

    /**
     * builder.show() creates and shows the dialog right away, and the builder itself is returned.
     * Calling show on it again would open a second dialog.
     */
    public static AlertDialog.Builder createAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener onClickPositiveButton, DialogInterface.OnClickListener onClickNegativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // The positive button is always added, even with a null listener. AlertDialog buttons
        // dismiss the dialog on their own, so it still closes.
        builder.setPositiveButton(context.getResources().getString(R.string.agree), onClickPositiveButton);
        // The negative button appears only when a listener is given, so a null listener gives a
        // one-button dialog.
        if (onClickNegativeButton != null) {
            builder.setNegativeButton(context.getResources().getString(R.string.disagree), onClickNegativeButton);
        }
        // Not cancelable, so back and outside taps do nothing and only a button closes it.
        builder.setCancelable(false);
        builder.show();
        return builder;
    }
}
