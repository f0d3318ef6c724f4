/*
 * Checks the profile screen a member reaches from the More tab. It covers estimated scores,
 * per-part statistics and the radar chart built from posted test results, the premium mark versus
 * the upgrade button, and that every user lookup made on the way carries the member's id.
 * openProfile builds the main screen, opens tab 4, taps the profile row and builds
 * MyProfileFragmentActivity from the Intent that tap started. The paying server is started once
 * for the class, and the static achievement history is cleared before every test.
 */
package com.syrovel.enny.ui.activity.profile;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.github.mikephil.charting.charts.RadarChart;
import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.model.User;
import com.syrovel.enny.model.structure.UserHistory;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyProfileFragmentActivityTest extends AppTestCase {

    @BeforeClass
    public static void payingServer() throws Exception {
        startPayingServer();
    }

    @Before
    public void noHistory() {
        // UserHistory.achivements is static, so entries left by an earlier test in the same run
        // would otherwise show in this one's profile.
        UserHistory.achivements.clear();
    }

    /** Opens the profile from the More tab, as the user does. */
    private static MyProfileFragmentActivity openProfile() {
        MainEntranceActivity main = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(4);
        shadowOf(getMainLooper()).idle();
        // Idling first lets the More fragment attach, so its view and profile row exist when
        // looked up.
        main.getSupportFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.my_profile).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MyProfileFragmentActivity.class, intent).setup().get();
    }

    private static String text(MyProfileFragmentActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void showsScoresStatisticsAndChartFromTheResultsPosted() throws Exception {
        loginMember("profile-results");
        // Type 1 gets one right and one wrong answer and type 5 one right answer, so the table
        // should show "1 / 2" and "1 / 1".
        JSONArray results = new JSONArray()
                .put(new JSONObject().put("practice_type_id", "1").put("question_id", "11").put("result", true))
                .put(new JSONObject().put("practice_type_id", "1").put("question_id", "12").put("result", false))
                .put(new JSONObject().put("practice_type_id", "5").put("question_id", "51").put("result", true));
        final boolean[] posted = new boolean[1];
        // The result list is sent wrapped under a result key.
        API.postTestResultUpdate(new JSONObject().put("result", results), new API.BaseAPICallback<APIResponse.PostTestResultUpdateResponse>(context()) {
            @Override
            public void onResponse(APIResponse.PostTestResultUpdateResponse response) {
                posted[0] = true;
            }
        });
        // Waiting for the response makes sure the results are stored before the profile asks for
        // them.
        waitFor(() -> posted[0]);

        MyProfileFragmentActivity profile = openProfile();
        // The total is listening plus reading: 25 + 200 gives 225, each part out of 495 and the
        // total out of 990.
        waitFor(() -> text(profile, R.id.my_profile_estimated_score).equals("225/990"));
        assertEquals("25/495", text(profile, R.id.my_profile_estimated_score_listening));
        assertEquals("200/495", text(profile, R.id.my_profile_estimated_score_reading));
        assertTrue(text(profile, R.id.my_profile_name_text_view).startsWith("facebook user"));
        String table = texts(profile.findViewById(R.id.my_profile_pratice_test_statistic));
        assertTrue(table, table.contains("1 / 2") && table.contains("1 / 1"));
        RadarChart chart = (RadarChart) profile.findViewById(R.id.my_profile_practice_statistic_radar_chart);
        // Seven x values, one per practice type, matching the seven parts checked in
        // eachPracticeTypeShowsItsOwnPart.
        assertEquals(7, chart.getData().getXVals().size());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.my_profile_upgrade_bt).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.my_profile_premium_star).getVisibility());
    }

    @Test
    public void premiumMemberSeesTheMarkInsteadOfTheUpgradeButton() throws Exception {
        loginMember("profile-premium");
        buyPremium();
        MyProfileFragmentActivity profile = openProfile();
        waitFor(() -> profile.findViewById(R.id.my_profile_upgrade_bt).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.my_profile_premium_star).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.my_profile_avatar_premium_mark).getVisibility());
        assertTrue(text(profile, R.id.my_profile_premium_text).startsWith("PREMIUM to "));
    }

    @Test
    public void moreTabAndProfileAskForTheMemberById() throws Exception {
        User member = loginMember("profile-id");
        List<String> urls = new ArrayList<>();
        // Records only GET requests queued to a URL whose path ends in /user, with or without a
        // query.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getMethod() == Request.Method.GET
                    && request.getUrl().matches(".*/user(\\?.*)?")) {
                urls.add(request.getUrl());
            }
        };
        ApplicationController.getInstance().getRequestQueue().addRequestEventListener(listener);
        try {
            openProfile();
        } finally {
            // Removing the listener in finally stops it recording requests after this test, even
            // if openProfile throws.
            ApplicationController.getInstance().getRequestQueue().removeRequestEventListener(listener);
        }
        // Exactly three user lookups are expected while the main screen, More tab and profile
        // open, and each must name the member by id.
        assertEquals(3, urls.size());
        for (String url : urls) {
            assertTrue(url, url.endsWith("/user?id=" + member.getId()));
        }
    }

    @Test
    public void eachPracticeTypeShowsItsOwnPart() throws Exception {
        loginMember("profile-parts");
        String table = texts(openProfile().findViewById(R.id.my_profile_pratice_test_statistic));
        for (int part = 1; part <= 7; part++) {
            // Even with no results posted, each of the seven parts gets its labelled row.
            assertTrue(table, table.contains("(Part " + part + ")"));
        }
    }
}
