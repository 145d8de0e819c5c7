/*
 * Runs a two-page pairing wizard in a ViewPager2, with a welcome page followed by a scan page, and
 * an indicator image that follows the selected page. onCreate may show a no-internet or
 * account-locked alert, depending on intent extras. It also records in a static flag whether the
 * launch came from the camera shortcut, so that value lives beyond this instance. Back moves to
 * the previous page and leaves the activity only from the first page.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.tellatec.WebexpensesUI3.util.UiUtil;

/**
 * Root activity to pairing wizard
 */
public class PairingWizardActivity extends FragmentActivity {

    /**
     * The flag is static, so it keeps its value across instances. It is rewritten only when
     * onCreate sees a non-null intent, and it becomes false when the extra is absent.
     */
    public static boolean isCameraShortcutFlow = false;
    /**
     * This must match the positions handled in createFragment; any position above 1 throws there.
     */
    private static final int PAGE_COUNT = 2;

    private ViewPager2 viewPager;
    private ImageView pageIndicator;

    private class WizardPagerAdapter extends FragmentStateAdapter {
        WizardPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) return new PairingWizardWelcomeFragment();
            else if (position == 1) return new PairingWizardScanFragment();
            else throw new IllegalArgumentException("Page not found");
        }

        @Override
        public int getItemCount() {
            return PAGE_COUNT;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtil.adjustMaxFontScale(getResources().getConfiguration(), PairingWizardActivity.this);
        setContentView(R.layout.activity_pairing_wizard);
        pageIndicator = findViewById(R.id.pageIndicator);
        viewPager = findViewById(R.id.pager);
        WizardPagerAdapter wizardPagerAdapter = new WizardPagerAdapter(this);
        viewPager.setAdapter(wizardPagerAdapter);
        // The callback keeps the indicator image in step with swipes and with the Back-driven page
        // changes.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updatePageIndicator(position);
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // Only one alert is shown: no-internet takes priority over account-locked when both
            // extras are true.
            if (intent.getBooleanExtra("showNoInternet", false)) {
                BaseActivity.displayAlertForAbsenceOfInternetConnection();
            } else if (intent.getBooleanExtra("showAccountLocked", false)) {
                BaseActivity.displayAlertForUserAccountLocked();
            }
            isCameraShortcutFlow = intent.getBooleanExtra("isCameraShortcut", false);
        }
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous page.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    private void updatePageIndicator(int position) {
        // Any position other than 0 or 1 leaves the current indicator image as it is.
        switch(position){
            case 0:
                pageIndicator.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.pairing_wizard_left_indicator_vector));
                break;
            case 1:
                pageIndicator.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.pairing_wizard_right_indicator_vector));
                break;
        }

    }

}
