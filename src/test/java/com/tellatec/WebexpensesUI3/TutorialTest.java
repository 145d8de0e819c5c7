/*
 * Robolectric test that pairing Alice opens a five-page tutorial whose button reads "Skip" and, on
 * the last page, "Done". It checks that rotation keeps the page, tab and text, and that a press
 * leads to HomeActivity, which stays in front.
 */
package com.tellatec.WebexpensesUI3;

import android.widget.Button;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;

import static com.tellatec.WebexpensesUI3.HomeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class TutorialTest {

    @Test
    public void theFirstStartShowsTheTutorialPagedAndSkipGoesHome() {
        AppHost host = pairAlice();
        TutorialBaseActivity tutorial = (TutorialBaseActivity) host.front();
        ViewPager2 pager = tutorial.findViewById(R.id.pager);
        Button skip = tutorial.findViewById(R.id.tutorial_skip_button);
        assertEquals(5, pager.getAdapter().getItemCount());
        assertTrue(AppHost.visibleTexts(tutorial).contains("Your dashboard"));
        assertEquals("Skip", skip.getText().toString());

        // Jumps straight to the last page (index 4 of 5) without animation, and run(500) lets the
        // page settle before its text is read.
        pager.setCurrentItem(4, false);
        host.run(500);
        assertTrue(AppHost.visibleTexts(tutorial).contains("Stay up to date"));

        // Turned, the tutorial comes back on the same page with its text.
        tutorial = host.rotate(tutorial);
        host.run(500);
        pager = tutorial.findViewById(R.id.pager);
        skip = tutorial.findViewById(R.id.tutorial_skip_button);
        assertEquals(4, pager.getCurrentItem());
        assertTrue(AppHost.visibleTexts(tutorial).contains("Stay up to date"));
        assertEquals(4, ((TabLayout) tutorial.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals("Done", skip.getText().toString());

        skip.performClick();
        HomeActivity home = runUntil(host, HomeActivity.class);
        // Two more seconds of running check that nothing replaces home in front afterwards.
        host.run(2000);
        assertEquals(home, host.front());
    }
}
