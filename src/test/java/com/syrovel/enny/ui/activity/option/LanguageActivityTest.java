/*
 * Checks the discussion language picker end to end. A member creates one thread through the API,
 * opens the discussion tab of the main screen, starts the language screen from the header and
 * picks a language. The pick must be stored locally and close the screen. It must also empty the
 * shared discussion thread list held by ApplicationController and reach the server copy of the
 * user.
 */
package com.syrovel.enny.ui.activity.option;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.ui.adapter.ThreadListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LanguageActivityTest extends AppTestCase {

    @Test
    public void memberPicksALanguageFromTheDiscussionHeaderAndTheListIsReset() throws Exception {
        loginMember("language-member");
        Map<String, String> thread = new HashMap<>();
        thread.put("content", "Which tense fits here?");
        // A one-element array lets the anonymous callback set a flag that the lambda polled by
        // waitFor can read.
        final boolean[] created = new boolean[1];
        API.postThreadCreateNew(thread, new API.BaseAPICallback<APIResponse.PostThreadCreateNewResponse>(context()) {
            @Override
            public void onResponse(APIResponse.PostThreadCreateNewResponse response) {
                created[0] = true;
            }
        });
        waitFor(() -> created[0]);

        MainEntranceActivity main = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        // Waiting for exactly one thread shows the list loaded the thread created above, so the
        // later count of 0 proves a reset rather than an empty load.
        waitFor(() -> {
            ThreadListAdapter list = ApplicationController.getInstance().getAllDiscussionThreadListAdapter();
            return list != null && list.getCount() == 1;
        });
        main.getHeaderBar().findViewById(R.id.header_bar_button_3).performClick();
        // The header button only records the start; the language screen is then built from that
        // Intent by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();

        ListView listView = (ListView) language.findViewById(R.id.listView1);
        shadowOf(getMainLooper()).idle();
        assertEquals("English\nJapanese\nVietnamese\n", texts(listView));
        // Index 2 of getCompoundDrawables is the right-hand drawable; it marks the row of the
        // current language, here English, and not the others.
        assertNotNull(((TextView) listView.getChildAt(0)).getCompoundDrawables()[2]);
        assertNull(((TextView) listView.getChildAt(1)).getCompoundDrawables()[2]);

        shadowOf(listView).performItemClick(1);
        // Clicking position 1, Japanese, stores "2", one more than the position.
        assertEquals("2", StorageManager.getStringValue(context(), "DiscussLanguageKey"));
        assertTrue(language.isFinishing());
        assertEquals(0, ApplicationController.getInstance().getAllDiscussionThreadListAdapter().getCount());
        waitFor(() -> fetchUser().getLanguageOption() == 2);
    }
}
