/*
 * Runs two app launches in one test. The first launch shows a three-page guide, and a tap on its
 * last page starts MainActivity. The second launch finishes its entry activity at once and
 * forwards straight to MainActivity.
 */
package com.dalnelor.maingame;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dalnelor.maingame.activity.GuiDeActivity;
import com.dalnelor.maingame.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideTest extends AppTest {

    @Test
    public void firstRunShowsTheGuideThenLaterRunsGoStraightToTheMainScreen() throws Exception {
        Activity first = AppHarness.launch();
        assertTrue(first instanceof GuiDeActivity);
        assertFalse(first.isFinishing());
        ViewPager pager = (ViewPager) first.findViewById(R.id.viewpage);
        assertEquals(3, pager.getAdapter().getCount());
        // Moves to the last of the three pages (index 2) before tapping, because that page is the
        // one expected to start MainActivity.
        pager.setCurrentItem(2);
        pager.getChildAt(2).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // This launch follows the first one in the same test, so whatever the first run stored
        // makes it skip the guide.
        Activity second = AppHarness.launch();
        assertTrue(second.isFinishing());
        next = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
