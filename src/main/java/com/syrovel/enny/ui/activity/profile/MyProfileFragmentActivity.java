/*
 * Shows a signed-in user's profile screen with avatar, name, premium status, an estimated
 * TOEIC-style score split into listening and reading, a per-part table of correct answers, and a
 * radar chart of per-part accuracy. onResume calls refresh, which first renders from the cached
 * user held by Config and then starts two API requests whose callbacks re-render on the UI thread.
 * updateUserInfoView drives all rendering: it computes the scores, rebuilds the table, and only
 * then draws the chart, because the table step refills the mAchivements list that the chart reads.
 * For guests the member container is hidden and neither request is sent.
 */
package com.syrovel.enny.ui.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.common.Const;
import com.syrovel.enny.model.User;
import com.syrovel.enny.model.quiz.Achivement;
import com.syrovel.enny.model.structure.KeyValuePair;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.PurchaseActivity;
import com.syrovel.enny.ui.component.ChartMarkerView;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.util.TextUtil;
import com.syrovel.enny.util.TimeUtil;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The my profile activity where used to show user's info & stats
 */
public class MyProfileFragmentActivity extends FragmentActivity {

    /**
     * Request code checked in onActivityResult; a result carrying this code with RESULT_OK
     * re-renders the profile.
     */
    public static final int REQUEST_CODE = 2001;

    // TOEIC score weight for each practice type id; ids 1-4 count as listening, the rest as reading
    private static final Map<String, Integer> TOEICscoreChart = new HashMap<String, Integer>(){{
        // Weights sum to 500 for ids 1-4 (50 + 150 + 150 + 150) and 500 for ids 5-7 (200 + 60 +
        // 240), so fully correct records in every part reach 1000; setupEstimatedScore caps each
        // part at 495 and the overall at 990.
        put("1", 50);
        put("2", 150);
        put("3", 150);
        put("4", 150);
        put("5", 200);
        put("6", 60);
        put("7", 240);
    }};

    /**
     * Scroll view that holds every member-only widget; most view lookups go through it, and hiding
     * it is the whole guest handling.
     */
    private ScrollView mMemberViewContainer;
    private Button mUpgradeBt;

    private TextView mScoreListeningtv;
    private TextView mScoreReadingtv;
    private TextView analyseListeningtv;
    private TextView analyseReadingtv;

    // list used to show practice statistic
    private ArrayList<KeyValuePair<String, Float>> mAchivements;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.enny_my_profile_fragment);
        mMemberViewContainer = (ScrollView) findViewById(R.id.my_profile_member_view_container);
        mUpgradeBt = (Button) mMemberViewContainer.findViewById(R.id.my_profile_upgrade_bt);

        // Handle buy now button click
        mMemberViewContainer.findViewById(R.id.my_profile_upgrade_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PurchaseActivity.class);
                MyProfileFragmentActivity.this.startActivity(intent);
            }
        });

        mScoreListeningtv = (TextView) findViewById(R.id.my_profile_estimated_score_listening);
        mScoreReadingtv = (TextView) findViewById(R.id.my_profile_estimated_score_reading);
        analyseListeningtv = (TextView) findViewById(R.id.listening_skills);
        analyseReadingtv = (TextView) findViewById(R.id.reading_skills);

        // Seeded with seven placeholder entries so the chart has data before any user statistics
        // arrive; they stay only when the user has no achievements, and in that case
        // setupStatisticChart draws them because 2 is greater than zero.
        mAchivements = new ArrayList<>();
        //一旦全部点数2に
        mAchivements.add(new KeyValuePair<String, Float>(getPracticeNameAbbreviation(1), 2f));
        mAchivements.add(new KeyValuePair<String, Float>(getPracticeNameAbbreviation(2), 2f));
        mAchivements.add(new KeyValuePair<String, Float>(getPracticeNameAbbreviation(5), 2f));
        mAchivements.add(new KeyValuePair<String, Float>(getPracticeNameAbbreviation(7), 2f));
        mAchivements.add(new KeyValuePair<String, Float>(getPracticeNameAbbreviation(4), 2f));
        mAchivements.add(new KeyValuePair<String, Float>(getPracticeNameAbbreviation(3), 2f));
        mAchivements.add(new KeyValuePair<String, Float>(getPracticeNameAbbreviation(6), 2f));

        // The header bar is set up once per creation, not in refresh, so the purchase icon picked
        // from CampaignTime is not re-evaluated on resume.
        initHeaderBarView();
    }

    @Override
    public void onResume() {
        // The analytics screen name is sent on every resume, not once per creation.
        ApplicationController.sendView("my_page");
        super.onResume();

        // Runs on every resume, so the screen is re-rendered each time it comes back to the
        // foreground, for example after PurchaseActivity finishes.
        refresh();
    }

    /**
     * call to update UI with new user data.
     */
    private void refresh() {
        // update user info view
        updateUserInfoView();

        // load user info to get newest data
        loadUserInfo();

        // load user history to get newest data
        loadUserHistory();
    }


    /**
     * Init header bar view.
     */
    private void initHeaderBarView() {
        LinearLayout.LayoutParams headerTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        headerTitleParams.gravity = Gravity.CENTER;
        headerTitleParams.leftMargin = (int)getResources().getDimension(R.dimen.layout_margin_middle);

        // The null check lets a layout without the header bar load without crashing; every header
        // setup below is skipped in that case.
        final HeaderBar headerBar = (HeaderBar) findViewById(R.id.my_profile_header_bar);
        if (headerBar != null) {
            headerBar.hideAllButtons();
            // A stored CampaignTime of 0, which is also the default when the key is missing,
            // selects the normal purchase icon; any positive value selects the VIP icon.
            if (StorageManager.getLongValue(this, "CampaignTime", 0L) > 0) {
                headerBar.setFourthButtonView(R.drawable.vip_purchase);
            } else {
                headerBar.setFourthButtonView(R.drawable.icon_purchase);
            }
            headerBar.setFirstButtonView(R.drawable.icon_btn_back);
            headerBar.setTitleContent(getResources().getString(R.string.my_profile));

            headerBar.setFirstButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyProfileFragmentActivity.this.finish();
                }
            });

            headerBar.setFourthButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), PurchaseActivity.class);
                    MyProfileFragmentActivity.this.startActivity(intent);
                }
            });

            headerBar.findViewById(R.id.header_bar_pager_indicator).setVisibility(View.GONE);
        }
    }

    /**
     * Update user info view, including profile summary view and member only view.
     */
    private void updateUserInfoView() {
        // When the user is a guest, none of the score, table or chart setup runs, so those views
        // keep whatever they last showed.
        if (Config.getInstance().isGuest()) {
            // hide member view when not logged in
            mMemberViewContainer.setVisibility(View.GONE);
        } else {

            // show member view, and update info
            mMemberViewContainer.setVisibility(View.VISIBLE);

            // Reads the cached User from Config; its getters are called without a null check, so a
            // logged-in state is expected to come with stored user info.
            User userInfo = Config.getInstance().getUserInfo(mMemberViewContainer.getContext());

            // display avatar
            CircleImageView imageAvatar = (CircleImageView) mMemberViewContainer.findViewById(R.id.my_profile_avatar_image_view);
            ImageLoader.getInstance().displayImage(userInfo.getAvatarUrl(), imageAvatar);

            // display username
            ((TextView) mMemberViewContainer.findViewById(R.id.my_profile_name_text_view)).setText(userInfo.getUsername());

            //display premium mark
            TextView textPremium = (TextView) mMemberViewContainer.findViewById(R.id.my_profile_premium_text);

            // The premium branch toggles four views in opposite directions: for premium users the
            // upgrade button is hidden and the avatar mark, star and premium text are shown; for
            // others the reverse.
            if (Config.getInstance().isPremium()) {
                mUpgradeBt.setVisibility(View.GONE);
                mMemberViewContainer.findViewById(R.id.my_profile_avatar_premium_mark).setVisibility(View.VISIBLE);
                mMemberViewContainer.findViewById(R.id.my_profile_premium_star).setVisibility(View.VISIBLE);

                textPremium.setVisibility(View.VISIBLE);
                // display premium until day
                String premiumUntilDay = TimeUtil.formatDate(userInfo.getPremiumUntil() * 1000L);
                String premiumUntil = "PREMIUM to " + premiumUntilDay;
                SpannableString premiumUntilString = new SpannableString(premiumUntil);
                // Both spans cover indexes 0 to 7, exactly the seven characters of "PREMIUM", so
                // only that word gets the colour and the 1.14x size, e.g. in "PREMIUM to" followed
                // by the formatted date.
                premiumUntilString.setSpan(new ForegroundColorSpan(Color.parseColor("#5ac1a7")), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                premiumUntilString.setSpan(new RelativeSizeSpan(1.14f), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textPremium.setText(premiumUntilString);
            } else {
                mUpgradeBt.setVisibility(View.VISIBLE);
                mMemberViewContainer.findViewById(R.id.my_profile_avatar_premium_mark).setVisibility(View.GONE);
                mMemberViewContainer.findViewById(R.id.my_profile_premium_star).setVisibility(View.GONE);

                textPremium.setVisibility(View.GONE);
            }
            // Scores come from the same userInfo as the table and chart, but this step neither
            // reads nor writes mAchivements.
            setupEstimatedScore(userInfo);

            // setup practice statistic
            setupPracticeTestStatisticTableView(mMemberViewContainer.getContext(), userInfo);
            setupStatisticChart();
        }
    }

    // コンテンツ数、問題数、正解数が変わったら「推定スコア」も変わる
    private void setupEstimatedScore(final User userInfo) {
        // When userInfo has no achievements, the method sets no text at all, so earlier score and
        // analysis texts remain.
        TextView textEstimatedScore = (TextView) mMemberViewContainer.findViewById(R.id.my_profile_estimated_score);

        // get all achivement
        ArrayList<Achivement> achivements = userInfo.getAchivements();
        if (achivements != null && achivements.size() > 0) {
            int scoreListeningTotal = 0;
            int scoreReadingTotal = 0;
            int scoreTotal = 0;

            // sum the weighted score of each achivement
            for (int i = 0; i < achivements.size(); i++) {
                Achivement achivement = achivements.get(i);
                try {
                    // A practice type id that is not a key in TOEICscoreChart makes get return
                    // null; unboxing that into an int throws, and the empty catch below drops only
                    // that record.
                    int scoreValue = TOEICscoreChart.get(String.valueOf(achivement.getPracticeTypeId()));

                    // 部分毎
                    if (achivement.getTotalViewedQuestions() > 0) {
                        // Records with zero viewed questions are skipped, which avoids dividing by
                        // zero. Example: part 2 with 30 correct of 40 adds 150 * 0.75 = 112.5;
                        // because the cast wraps the running sum, a total of 50 becomes (int)
                        // 162.5 = 162, so each record's fraction is truncated as it is added.
                        scoreTotal = (int) (scoreTotal + scoreValue * ((float) achivement.getCorrectAnswersCount() / achivement.getTotalViewedQuestions()));

                        // parts 1-4 are listening, the rest reading
                        if (achivement.getPracticeTypeId() >=1 && achivement.getPracticeTypeId() <=4) {
                            // Each record's weighted value goes into scoreTotal and into exactly
                            // one sub-total; since each step adds to an integer and truncates, for
                            // non-negative counts scoreTotal equals listening plus reading before
                            // the caps below.
                            scoreListeningTotal = (int) (scoreListeningTotal + scoreValue * ((float) achivement.getCorrectAnswersCount() / achivement.getTotalViewedQuestions()));
                        }
                        else{
                            scoreReadingTotal = (int) (scoreReadingTotal + scoreValue * ((float) achivement.getCorrectAnswersCount() / achivement.getTotalViewedQuestions()));
                        }
                    }
                }
                catch(Exception ex)
                {

                }
            }
            // Each section's weights add up to 500, so a fully correct section reaches 500 and is
            // cut to 495. After capping the total can differ from the sum shown: listening 500 and
            // reading 100 display as 495 and 100 while the total stays 600.
            scoreListeningTotal = Math.min(scoreListeningTotal, 495);
            scoreReadingTotal = Math.min(scoreReadingTotal, 495);
            scoreTotal = Math.min(scoreTotal, 990);

            // リスニング
            if(scoreListeningTotal>=0 && scoreListeningTotal<=300){
                analyseListeningtv.setText(getString(R.string.LANA_Listening_200));
            }
            if(scoreListeningTotal>300 && scoreListeningTotal<=400){
                analyseListeningtv.setText(getString(R.string.LANA_Listening_300));
            }
            if(scoreListeningTotal>400 && scoreListeningTotal<=495){
                analyseListeningtv.setText(getString(R.string.LANA_Listening_400));
            }

            // リーディング
            if(scoreReadingTotal>=0 && scoreReadingTotal<=300){
                analyseReadingtv.setText(getString(R.string.LANA_Reading_200));
            }
            if(scoreReadingTotal>300 && scoreReadingTotal<=400){
                analyseReadingtv.setText(getString(R.string.LANA_Reading_300));
            }
            if(scoreReadingTotal>400 && scoreReadingTotal<=495){
                analyseReadingtv.setText(getString(R.string.LANA_Reading_400));
            }

            // Sub-scores are shown as "N/495", for example "330/495".
            mScoreListeningtv.setText(scoreListeningTotal +"/495");
            mScoreReadingtv.setText(scoreReadingTotal+"/495");

            // display estimated score (ex: 860/990)
            textEstimatedScore.setText(scoreTotal + "/990");
        }
    }

    /**
     * Set up practice statistic tableview, display summary about statistic.
     *
     * @param context  The context.
     * @param userInfo The user info.
     */
    private void setupPracticeTestStatisticTableView(Context context, User userInfo) {
        ArrayList<Achivement> achivements = userInfo.getAchivements();
        if (achivements != null && achivements.size() > 0) {
            // Clearing drops the seven placeholders, and the loop adds one entry per achievement
            // in the order userInfo returns them, so the chart's axis labels follow that order;
            // setupStatisticChart reads the first seven entries, so it relies on this list holding
            // at least seven.
            mAchivements.clear();
            TableLayout statisticTableView = (TableLayout) mMemberViewContainer.findViewById(R.id.my_profile_pratice_test_statistic);
            // Old rows are removed first because this method runs on every re-render (each resume
            // and each API callback), and rows would otherwise pile up.
            statisticTableView.removeAllViews();
            statisticTableView.setVisibility(View.VISIBLE);
            // add each achivement to view
            for (int i = 0; i < achivements.size(); i++) {
                Achivement achivement = achivements.get(i);

                // create new row.
                TableRow row = new TableRow(context);

                // create 1st cell - practice type name
                TextView mTypeTextView = new TextView(context);
                mTypeTextView.setGravity(Gravity.LEFT);
                TableRow.LayoutParams lp1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                lp1.setMargins(getResources().getDimensionPixelSize(R.dimen.layout_margin_extra_high), getResources().getDimensionPixelSize(R.dimen.layout_margin_high),
                        getResources().getDimensionPixelSize(R.dimen.layout_margin_high), getResources().getDimensionPixelSize(R.dimen.layout_margin_high));
                mTypeTextView.setLayoutParams(lp1);
                lp1.weight = 1.0f;

                //pratice type
                String typeName = getPracticeNameAbbreviation(achivement.getPracticeTypeId()) + getPracticeName(achivement.getPracticeTypeId());
                Spannable spantypeName = new SpannableString(typeName);
                spantypeName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg_cyan)), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTypeTextView.setText(spantypeName);


                // create 2nd cell - practice type score
                TextView mScoreTextView = new TextView(context);
                // Shows "correct / viewed", e.g. "12 / 20"; with zero viewed questions it shows
                // the unknown string instead of "0 / 0".
                String typeScore = achivement.getTotalViewedQuestions() > 0 ? (achivement.getCorrectAnswersCount() + " / " + achivement.getTotalViewedQuestions()) : getString(R.string.unknown);
                mScoreTextView.setText(typeScore);
                mScoreTextView.setGravity(Gravity.CENTER);
                TableRow.LayoutParams lp2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                lp2.setMargins(getResources().getDimensionPixelSize(R.dimen.layout_margin_low), getResources().getDimensionPixelSize(R.dimen.layout_margin_high),
                        getResources().getDimensionPixelSize(R.dimen.layout_margin_extra_high), getResources().getDimensionPixelSize(R.dimen.layout_margin_high));
                mScoreTextView.setLayoutParams(lp2);
                lp2.weight = 1.0f;

                // add views to row
                row.addView(mTypeTextView);
                row.addView(mScoreTextView);

                // add row to table view
                statisticTableView.addView(row);

                // add data to statistic chart array
                float percent = achivement.getTotalViewedQuestions() > 0 ? ((float) achivement.getCorrectAnswersCount() / achivement.getTotalViewedQuestions() * 100) : 0f;

                // The chart value is a percentage, e.g. 12 correct of 20 gives 60.0; zero viewed
                // gives 0f, which setupStatisticChart counts as no data.
                mAchivements.add(new KeyValuePair<String, Float>(getPracticeNameAbbreviation(achivement.getPracticeTypeId()), percent));
            }
        }
    }

    /**
     * Get practice type name by its id.
     *
     * @param practiceTypeId The practice type id.
     *
     * @return Practice type name.
     */
    private String getPracticeName(int practiceTypeId) {
        // Ids outside 1 to 7 return this empty string; the ids follow the same parts as
        // getPracticeNameAbbreviation.
        String practiceName = "";

        switch (practiceTypeId) {
            case 1: {
                practiceName = getString(R.string.practice_typical_photo);
                break;
            }
            case 2: {
                practiceName = getString(R.string.practice_typical_question_response);
                break;
            }
            case 3: {
                practiceName = getString(R.string.practice_typical_short_talk);
                break;
            }
            case 4: {
                practiceName = getString(R.string.practice_typical_short_conversation);
                break;
            }
            case 5: {
                practiceName = getString(R.string.practice_typical_incomplete_sentence);
                break;
            }
            case 6: {
                practiceName = getString(R.string.practice_typical_incomplete_text);
                break;
            }
            case 7: {
                practiceName = getString(R.string.practice_typical_reading_comprehension);
                break;
            }
        }

        return practiceName;
    }


    /**
     * Set up statistic chart with 7 achivements.
     */
    private void setupStatisticChart() {
        // The chart is shown only when at least one value is greater than zero; otherwise the
        // method returns early and the chart container keeps its previous visibility.
        if (mAchivements != null && mAchivements.size() > 0) {
            // check whether any achivement has a score
            boolean isExistData = false;

            for (int i = 0; i < mAchivements.size(); i++) {
                float score = mAchivements.get(i).getValue();
                if (score > 0) {
                    isExistData = true;
                    break;
                }
            }

            if (!isExistData) {
                // not display chart if exist no data
                return;
            } else {
                // find chart in view
                mMemberViewContainer.findViewById(R.id.my_profile_practice_statistic_chart).setVisibility(View.VISIBLE);

                RadarChart mChart = (RadarChart) mMemberViewContainer.findViewById(R.id.my_profile_practice_statistic_radar_chart);

                // The typeface is loaded from the assets on every render, and the same instance is
                // applied to values, labels and legend; createFromAsset throws if the file is
                // missing from the assets.
                Typeface tf = Typeface.createFromAsset(mMemberViewContainer.getContext().getAssets(), "OpenSans-Regular.ttf");
                mChart.setValueTypeface(tf);

                mChart.setDescription("");
                // The " %" unit matches the percentages stored by the table step.
                mChart.setUnit(" %");
                mChart.setDrawUnitsInChart(true);
                mChart.setWebLineWidth(1.5f);
                mChart.setWebLineWidthInner(0.75f);
                mChart.setWebAlpha(100);
                mChart.setDrawYValues(false);

                ChartMarkerView chartMarkerView = new ChartMarkerView(mMemberViewContainer.getContext(), R.layout.enny_chart_marker_view);
                // Offsets of minus half the width and minus the full height centre the marker
                // horizontally above the touched point; they use the marker view's measured size.
                chartMarkerView.setOffsets(-chartMarkerView.getMeasuredWidth() / 2, -chartMarkerView.getMeasuredHeight());
                mChart.setMarkerView(chartMarkerView);

                // create a dataset and give it a type
                ArrayList<String> xVals = new ArrayList<String>();
                ArrayList<Entry> yVals = new ArrayList<Entry>();

                // Entry x-index i pairs each label with its value at the same position; exactly
                // seven entries are read, indexes 0 to 6.
                for (int i = 0; i < 7; i++) {
                    xVals.add(mAchivements.get(i).getKey());
                    yVals.add(new Entry(mAchivements.get(i).getValue(), i));
                }

                RadarDataSet set1 = new RadarDataSet(yVals, getString(R.string.testing_question_type));
                set1.setColor(Const.CHART_COLOR_SET[0]);
                set1.setDrawFilled(true);
                set1.setLineWidth(3f);
                ArrayList<RadarDataSet> dataSets = new ArrayList<RadarDataSet>();
                dataSets.add(set1);

                // create a data object with the datasets
                RadarData data = new RadarData(xVals, dataSets);

                // set data
                mChart.setData(data);
                // Passing null clears any highlight left from a previous render.
                mChart.highlightValues(null);

                // update chart data
                mChart.invalidate();

                // customize labels and legend
                XLabels xLabels = mChart.getXLabels();
                // The labels and legend are styled after invalidate, which only schedules a
                // redraw, so these settings still apply when the chart next draws.
                xLabels.setTypeface(tf);
                xLabels.setTextSize(10f);

                xLabels.setTextColor(getResources().getColor(R.color.bg_cyan));

                YLabels yLabels = mChart.getYLabels();
                yLabels.setTypeface(tf);
                // Five labels are spread across the percentage axis.
                yLabels.setLabelCount(5);
                yLabels.setTextSize(9f);
                yLabels.setDrawUnitsInYLabel(true);

                Legend l = mChart.getLegend();
                l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
                l.setTypeface(tf);
                l.setXEntrySpace(7f);
                l.setYEntrySpace(5f);
            }
        }
    }

    /**
     * Call get user info to get newest user info.
     */
    private void loadUserInfo() {
        // Guests have no user id to send, so no request is made.
        if (Config.getInstance().isGuest()) {
            return;
        }

        // The same context builds the callback and is used to store or reset the user info in
        // Config.
        final Context context = mMemberViewContainer.getContext();

        // setup callback
        API.BaseAPICallback<APIResponse.GetUserInfoResponse> callback =
                new API.BaseAPICallback<APIResponse.GetUserInfoResponse>(context) {

                    @Override
                    public void onResponse(final APIResponse.GetUserInfoResponse response) {
                        super.onResponse(response);

                        // handle response
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // update user info
                                if (!TextUtil.isEmpty(response.user.getToken())) {
                                    Config.getInstance().setUserInfo(context, response.user);
                                } else {
                                    Config.getInstance().resetUserInfo(context);
                                }

                                // updateUserInfoView re-reads Config, so after resetUserInfo it
                                // renders whatever state Config then reports.
                                updateUserInfoView();
                            }
                        });
                    }

                    @Override
                    public void onError(int statusCode, String errorMessage) {
                        // On failure the screen is re-rendered from the already cached user, so it
                        // still reflects stored data.
                        super.onError(statusCode, errorMessage);

                        // handle error
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // just update user info
                                updateUserInfoView();
                            }
                        });
                    }
                };

        Map<String, String> param = new HashMap<>();
        // The request carries only the cached user's id.
        param.put("id", Config.getInstance().getUserInfo(MyProfileFragmentActivity.this).getId());

        API.getUserInfo(param, callback);
    }

    /**
     * Call post user history to get newest user info.
     */
    private void loadUserHistory() {
        // Like loadUserInfo, this is skipped for guests.
        if (Config.getInstance().isGuest()) {
            return;
        }

        // setup callback
        API.BaseAPICallback<APIResponse.PostUserHistoryResponse> callback =
                new API.BaseAPICallback<APIResponse.PostUserHistoryResponse>(MyProfileFragmentActivity.this) {

                    @Override
                    public void onResponse(APIResponse.PostUserHistoryResponse response) {
                        // The response body is not read here; the view is re-rendered from
                        // whatever Config holds at that point.
                        super.onResponse(response);

                        // handle response
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // just update user info
                                updateUserInfoView();
                            }
                        });
                    }

                    @Override
                    public void onError(int statusCode, String errorMessage) {
                        super.onError(statusCode, errorMessage);

                        // handle error
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // just update user info
                                updateUserInfoView();
                            }
                        });
                    }
                };

        // The history request is sent with an empty parameter map.
        HashMap<String, String> param = new HashMap<>();

        API.postUserHistory(param, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code are ignored.
        switch (requestCode) {
            case REQUEST_CODE: {
                if (resultCode == RESULT_OK) {
                    // update user info view
                    updateUserInfoView();
                }
                break;
            }
        }
    }

    /**
     * Get practice type name abbreviation by its id.
     *
     * @param practiceTypeId The practice type id.
     *
     * @return Practice type name abbreviation.
     */
    private String getPracticeNameAbbreviation(int practiceTypeId) {
        // Each id from 1 to 7 maps to its own part, 1 to (Part 1) through 7 to (Part 7); ids
        // outside 1-7 get an empty string.
        String typeName = "(Part 7)";
        // The initial "(Part 7)" never reaches the return, because every id hits one of the cases
        // or the default, which overwrite it.
        switch (practiceTypeId) {
            case 1: {
                typeName = "(Part 1)";
                break;
            }
            case 2: {
                typeName = "(Part 2)";
                break;
            }
            case 3: {
                typeName = "(Part 3)";
                break;
            }
            case 4: {
                typeName = "(Part 4)";
                break;
            }
            case 5: {
                typeName = "(Part 5)";
                break;
            }
            case 6: {
                typeName = "(Part 6)";
                break;
            }
            case 7: {
                typeName = "(Part 7)";
                break;
            }
            default: {
                typeName = "";
                break;
            }
        }

        return typeName;
    }

}
