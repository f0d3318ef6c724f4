/*
 * Checks the five-page tutorial by sending raw touch gestures to its image switcher and reading
 * the skip button's visibility, whether the screen is finishing, and the stored flag.
 */
package com.syrovel.enny.ui.activity.tutorial;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.storage.StorageManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TutorialActivityTest extends AppTestCase {

    private static void swipe(View view, float from, float to) {
        // Only a down and an up event are sent, 100 ms apart at height 100. Going from x 300 to
        // 100 moves forward a page; going from 100 to 300 moves back.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, 100, 0));
    }

    @Test
    public void fivePagesSwipeBothWaysAndTheLastPageCloses() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        View switcher = tutorial.findViewById(R.id.tutorial_images_switcher);
        View skip = tutorial.findViewById(R.id.tutorial_skip_page);
        // Forward to page 2 and back to page 1: the last page is then four pages on.
        swipe(switcher, 300, 100);
        swipe(switcher, 100, 300);
        // From page 1 these reach page 4 with skip still visible; the next forward swipe reaches
        // page 5 and hides it.
        for (int i = 0; i < 3; i++) {
            swipe(switcher, 300, 100);
        }
        assertEquals(View.VISIBLE, skip.getVisibility());
        swipe(switcher, 300, 100);
        assertEquals(View.INVISIBLE, skip.getVisibility());
        assertFalse(tutorial.isFinishing());

        // A backward swipe on the last page closes the tutorial and stores "1" under
        // ShowTutorialKey.
        swipe(switcher, 100, 300);
        assertTrue(tutorial.isFinishing());
        assertEquals("1", StorageManager.getStringValue(context(), "ShowTutorialKey"));
    }

    @Test
    public void skipClosesOnTheFirstPage() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // Skip works from page 1 without any swipe.
        tutorial.findViewById(R.id.tutorial_skip_page).performClick();
        assertTrue(tutorial.isFinishing());
    }
}
