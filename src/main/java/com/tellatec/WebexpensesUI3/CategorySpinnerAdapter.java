/*
 * Shows category choices in a spinner and lets the user narrow them by name. Each value is a
 * numeric string. At draw time it is parsed as an index into MasterDataSecondaryCache, which
 * supplies the name and id. The boolCategoryFilterStatus flag picks between the cache's filtered
 * and plain lookups, and the filter uses the same lookups. ItemFilter replaces filteredValues, and
 * getCount, getItem and getView all read from that list. The selected Category is stored by the
 * caller through setSelectedItem and is marked in each row whose cache id matches it.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.customListAdapter.IAdapterItemValueGettable;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

import java.util.ArrayList;
import java.util.Arrays;

public class CategorySpinnerAdapter extends ArrayAdapter<String> implements SpinnerAdapter, Filterable, IAdapterItemValueGettable<Category>{

	
	private final Context context;
	private final String[] values;
	private ArrayList<String> filteredValues;
	/**
	 * Chooses, for every cache lookup here, between the filtered-name methods (true) and the
	 * plain-name methods (false).
	 */
	boolean boolCategoryFilterStatus;
	boolean useAllCategories;
	/**
	 * Index parsed from the row being drawn. If parsing fails, it keeps the value from the
	 * previous row.
	 */
	int pos;
	/**
	 * Compared by id against each drawn row to decide whether the selection marker is shown.
	 */
	private Category selectedCategory = null;
	ItemFilter filter;
	public CategorySpinnerAdapter(Context context,int resource, String[] values, boolean boolCategoryFilterStatus, boolean useAllCategories) {
		super(context, resource, values);
		this.context = context;
		this.values = values;
        // A separate copy, so the filter can replace the visible list while values stays the full
        // set.
        filteredValues = new ArrayList<>(Arrays.asList(values));
        this.boolCategoryFilterStatus = boolCategoryFilterStatus;
        this.useAllCategories = useAllCategories;
        filter = new ItemFilter();
	}

	@Override
	public int getCount() {
        // filteredValues is null only if a filter result carries no list. That case reports an
        // empty spinner instead of throwing.
        if(filteredValues != null)
		{
			return filteredValues.size();
		}
		else
		{
			return 0;		
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public String getItem(int position) {
		// Positions refer to the current filtered list, not to values.
		return filteredValues.get(position);
	}
			
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The closed spinner uses the same row layout and lookups as getCustomView.
		return getCustomView(position, convertView, parent);
	}
	
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		
		View v = null;
		if(inflater != null)
		{
			v = inflater.inflate(R.layout.category_spinner_list, parent, false);
		}
		
		TextView tv = null;
		if(v != null)
		{
			tv  = (TextView) v.findViewById(R.id.item);
		}
		if(tv != null)
		{
		    tv.setWidth(parent.getWidth());
		}
		
		ImageView imgSelection = null;
		if(v != null)
		{
			imgSelection = (ImageView) v.findViewById(R.id.logo);
		}
		String catIdInDb = null;
		try
		{
			// A value that is not a number is logged and leaves pos unchanged, so the lookups
			// below use the last good index.
			pos = Integer.parseInt(filteredValues.get(position));
		}
		catch(NumberFormatException ex)
		{
			ErrorLogger.log(ex, "Category spinner adapter number format error");
		}
		try
		{
			// If tv is null, setText throws here. The catch below logs it and the row is returned
			// without text.
			if(!boolCategoryFilterStatus)
			{
				tv.setText(MasterDataSecondaryCache.getCategoryName(pos, useAllCategories));
				catIdInDb = MasterDataSecondaryCache.getCategoryNameId(pos, useAllCategories); 
			}
			else
			{
				tv.setText(MasterDataSecondaryCache.getCategoryFilteredName(pos, useAllCategories));
				catIdInDb = MasterDataSecondaryCache.getCategoryFilteredNameId(pos, useAllCategories);
			}
		}
		catch(Exception ex)
		{
			ErrorLogger.log(ex, "Category spinner adapter get category details error");
		}
		// Both sides are compared as strings. For example, a Category id of 42 matches a cache id
		// of "42".
		if(catIdInDb != null && selectedCategory != null && selectedCategory.getId().toString().equals(catIdInDb))
		{
			imgSelection.setImageResource(R.drawable.spinner_is_selected_circle);	
		}
		return v;
	}
	@Override
	public Filter getFilter() {
		return filter;
	}

	/**
	 * Reads the unfiltered values array, so the position is into the full set, not the filtered
	 * list. A non-numeric entry makes Integer.parseInt throw to the caller.
	 */
	private String getCategoryIdForPosition(int position)
	{
		String id = values[position];
		if(id == null)
		{
			return null;
		}
		if(!boolCategoryFilterStatus)
		{
			return MasterDataSecondaryCache.getCategoryNameId(Integer.parseInt(id), useAllCategories);
		}
		else
		{
			return MasterDataSecondaryCache.getCategoryFilteredNameId(Integer.parseInt(id), useAllCategories);
		}
	}

	@Override
	public Category getItemValue(int position) {
		// A negative position, such as -1 for no selection, yields null without touching the
		// array.
		if(position < 0)
		{
			return null;
		}
		String catNameId = getCategoryIdForPosition(position);
		// Returns null when the cache gives no id or the id is not a key in MasterData's category
		// map.
		if(catNameId != null && MasterData.getAllCategoryIdMAp().containsKey(catNameId)) {
			return MasterData.getAllCategoryIdMAp().get(catNameId);
		}
		else {
			return null;
		}
	}


	@Override
	public Category getSelectedItemValue() {
		return selectedCategory;
	}

	@Override
	public void setSelectedItem(Object item) {
		selectedCategory  = (Category) item;
	} 
	/**
	 * Android runs performFiltering on a worker thread and publishResults on the UI thread. Only
	 * publishResults changes adapter state.
	 */
	private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
        	
            FilterResults results = new FilterResults();

            // An empty constraint restores every value in its original order.
            if(constraint == null || TextUtils.isEmpty(constraint))
            {
                results.values = new ArrayList<>(Arrays.asList(values));
                results.count = values.length;
            }
            else
            {
                // Matching is a case-insensitive substring test on the name shown, taken from the
                // list that boolCategoryFilterStatus chooses. For example, "tra" matches "Travel"
                // and "Train fares".
                String filterSequence = constraint.toString().toLowerCase();
                ArrayList<String> newValues = new ArrayList<>();
                String categoryName;
                // An entry whose lookup fails is logged and left out of the result; the loop
                // continues.
                for(String category : values){
                	try
                	{
	                    categoryName = boolCategoryFilterStatus
	                            ? MasterDataSecondaryCache.getCategoryFilteredName(Integer.parseInt(category), useAllCategories)
	                            : MasterDataSecondaryCache.getCategoryName(Integer.parseInt(category), useAllCategories);
	                    if(categoryName != null && !TextUtils.isEmpty(categoryName) &&
								categoryName.toLowerCase().contains(filterSequence)){
	                        newValues.add(category);
	                    }
                	}
                	catch(NumberFormatException ex)
                	{
                		ErrorLogger.log(ex, "Category spinner adapter number format error");
                	}
                	catch(Exception ex)
                	{
                		ErrorLogger.log(ex,"Category spinner adapter get category details error");
				}
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
			filteredValues = (ArrayList<String>) results.values;
            notifyDataSetChanged();
        }
    }
}
