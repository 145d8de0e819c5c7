/*
 * Fragment that only inflates the activity_receipt_fragment1 layout and adds no behaviour or data
 * of its own.
 */
package com.tellatec.WebexpensesUI3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class ReceiptEmptyFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Setting the content view from the layout file
		View rootView = inflater.inflate(R.layout.activity_receipt_fragment1,
				container, false);

		return rootView;
	}

}
