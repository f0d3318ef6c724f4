package com.syrovel.enny.ui.activity.main;

import android.app.Dialog;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.ui.activity.main.fragment.LessonMainFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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

    /** The texts of every dialog showing now. */
    public static String shownTexts() {
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append(texts(dialog.getWindow().getDecorView()));
            }
        }
        return out.toString();
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return out.toString();
    }
}
