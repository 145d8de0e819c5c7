/*
 * Holds one onboarding page's image id and two texts, fixed at construction, and turns them into a
 * page fragment when asked.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import androidx.fragment.app.Fragment;

import com.tellatec.WebexpensesUI3.TutorialFragment;

/*
 * One onboarding page: its image and texts.
 */
public class Tutorial {
    private final int drawableId;
    private final String title;
    private final String content;

    public Tutorial(int drawableId, String title, String content) {
        this.drawableId = drawableId;
        this.title = title;
        this.content = content;
    }

    public int getDrawableId() {
        return drawableId;
    }

    /**
     * Builds a new fragment on each call, so each caller gets its own instance built from the same
     * three values.
     */
    public Fragment createFragment() {
        return new TutorialFragment(drawableId, title, content);
    }
}
