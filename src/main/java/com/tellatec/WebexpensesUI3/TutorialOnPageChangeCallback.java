/*
 * Keeps the tutorial controls in step with ViewPager2 page changes. It selects the matching tab
 * and styles the skip button: secondary colour with skip text, or primary colour with done text on
 * the last page. It then restarts the selected page's GIF. It relies on fragmentList and
 * tutorialList sharing indices.
 */
package com.tellatec.WebexpensesUI3;

import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.tellatec.WebexpensesUI3.rewrite.models.Tutorial;

import java.util.List;
import java.util.Objects;

final class TutorialOnPageChangeCallback extends ViewPager2.OnPageChangeCallback {

    private final TutorialBaseActivity tutorialBaseActivity;
    private final TabLayout tabLayout;
    private final List<Fragment> fragmentList;
    private final List<Tutorial> tutorialList;

    TutorialOnPageChangeCallback(
            TutorialBaseActivity tutorialBaseActivity,
            TabLayout tabLayout,
            List<Fragment> fragmentList,
            List<Tutorial> tutorialList
    ) {
        this.tutorialBaseActivity = tutorialBaseActivity;
        this.tabLayout = tabLayout;
        // Both lists must be non-null, since every page change indexes them by position.
        this.fragmentList = Objects.requireNonNull(fragmentList);
        this.tutorialList = Objects.requireNonNull(tutorialList);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        this.tabLayout.selectTab(this.tabLayout.getTabAt(position));

        // Reset to the secondary colour on every change, so leaving the last page restores the
        // normal look.
        this.tutorialBaseActivity.getSkipButton().setTextColor(
                ContextCompat.getColor(this.tutorialBaseActivity.getApplicationContext(), R.color.secondary)
        );

        int stringResource;
        // With five fragments, only position 4 counts as the last page.
        if (position == this.fragmentList.size() - 1) {
            stringResource = R.string.skip_button_done;
            this.tutorialBaseActivity.getSkipButton().setTextColor(
                    ContextCompat.getColor(this.tutorialBaseActivity.getApplicationContext(), R.color.primary)
            );
        } else {
            stringResource = R.string.skip_button_skip;
        }

        this.tutorialBaseActivity.getSkipButton().setText(stringResource);

        Fragment fragment = this.fragmentList.get(position);
        View fragmentView = fragment.getView();

        // A page whose view has not been created yet has nothing to restart; its own onResume
        // loads the image later.
        if (fragmentView == null) {
            return;
        }

        ImageView imageView = (ImageView) fragmentView.findViewById(R.id.tutorial_image);
        // The drawable comes from tutorialList at the same position as the fragment.
        int drawableId = this.tutorialList.get(position).getDrawableId();
        imageView.setImageResource(drawableId);

        ((TutorialBaseActivity) Objects.requireNonNull(fragment.getActivity())).clearImageView(imageView);
        ((TutorialBaseActivity) Objects.requireNonNull(fragment.getActivity())).loadImage(imageView, drawableId);
    }
}
