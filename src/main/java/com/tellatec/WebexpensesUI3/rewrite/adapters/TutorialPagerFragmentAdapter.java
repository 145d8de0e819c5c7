/*
 * Serves a fixed, caller-built list of fragments to a ViewPager2, one page per entry, through a
 * read-only view. createFragment returns the stored instance for a position, not a new one.
 */
package com.tellatec.WebexpensesUI3.rewrite.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.Collections;
import java.util.List;

public class TutorialPagerFragmentAdapter extends FragmentStateAdapter {

    private final List<Fragment> listFragment;

    public TutorialPagerFragmentAdapter(FragmentActivity fa, List<Fragment> _listFragment) {
        super(fa);
        this.listFragment = Collections.unmodifiableList(_listFragment);
    }

    @Override
    public int getItemCount() {
        return listFragment.size();
    }

    @Override
    public Fragment createFragment(int position) {
        return listFragment.get(position);
    }
}
