package com.syrovel.enny.ui.activity.main;

import android.support.v4.app.FragmentTabHost;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.ui.activity.main.fragment.LessonMainFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainEntranceActivityTest extends AppTestCase {

    @Test
    public void startsWithFiveTabsLessonFirstAndShowsServerNews() {
        MainEntranceActivity activity = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(R.id.tabhost);

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("2") instanceof LessonMainFragmentActivity);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            tabHost.setCurrentTab(i);
            order.append(tabHost.getCurrentTabTag());
        }
        assertEquals("20134", order.toString());

        waitFor(() -> shownTexts().contains("New this month"));
    }
}
