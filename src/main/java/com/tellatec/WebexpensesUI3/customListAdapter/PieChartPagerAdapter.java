/*
 * Pages through pie chart data sets, one PieChartFragment per entry in the list. Each fragment
 * receives its data set, the device size, its own page index and the total page count.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.tellatec.WebexpensesUI3.PieChartFragment;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextActivityProvider;
import com.tellatec.WebexpensesUI3.rewrite.enums.DeviceScreenHeightEnum;
import com.tellatec.WebexpensesUI3.rewrite.models.PieDataSetModel;

import java.util.List;

public class PieChartPagerAdapter extends FragmentStateAdapter
{
	/**
	 * Kept as given, not copied, so the page count follows the caller's list.
	 */
	private final List<PieDataSetModel> pieDataSets;
	private final DeviceScreenHeightEnum deviceSize;
	private final IAsyncContextActivityProvider context;

	public PieChartPagerAdapter(FragmentActivity fragmentActivity, final List<PieDataSetModel> pieDataSets,
			final DeviceScreenHeightEnum deviceSize, final IAsyncContextActivityProvider context) {
		super(fragmentActivity);
		this.pieDataSets = pieDataSets;
		this.deviceSize = deviceSize;
		this.context = context;
	}

	@NonNull
	@Override
	public Fragment createFragment(int position)
	{
		// The fragment adapter calls this when a page needs a fragment, so pieDataSets must hold
		// an entry at every position below getItemCount.
		return new PieChartFragment(pieDataSets.get(position), deviceSize, position, getItemCount(), context);
	}

    @Override
	public int getItemCount()
	{
		return pieDataSets.size();
	}
}
