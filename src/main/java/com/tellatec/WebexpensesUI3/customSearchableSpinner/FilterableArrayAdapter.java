/*
 * Shows a fixed source list through a filtered view of it. getCount, getItem and getCustomView all
 * read filteredValues, which starts as the same list as values and is swapped whenever ItemFilter
 * publishes results. ItemFilter keeps items whose toString contains the query, ignoring case, and
 * an empty or null query restores the full source list. Callers mark the current choice through
 * setSelectedValue and setSelectedValueIndex, and each row matching that choice gets a trailing
 * selection drawable.
 */
package com.tellatec.WebexpensesUI3.customSearchableSpinner;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

public class FilterableArrayAdapter extends ArrayAdapter<Object> implements Filterable {

    private final Context context;
    /**
     * Source list that filtering always starts from, so narrowing the query twice never filters an
     * already filtered list.
     */
    private final List<Object> values;
    /**
     * List the adapter shows; it is either the same object as values or a new list built by the
     * filter.
     */
    private List<Object> filteredValues;
    private int textResourseId;
    private ItemFilter filter;
    private Object selectedValue;
    /**
     * A value of -1 marks every row equal to selectedValue; any other value marks only that
     * position in the filtered list. It defaults to 0 until set.
     */
    private int selectedValueIndex;

    public FilterableArrayAdapter(Context context, int textViewResourceId, List<Object> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.textResourseId = textViewResourceId;
        this.values = values
                ;
        this.filteredValues = values;

        filter = new ItemFilter();
        this.textResourseId = textViewResourceId;
    }

    @Override
    public int getCount() {
        if (filteredValues != null)
            return filteredValues.size();

        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same item gets a different id after filtering moves it.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return filteredValues.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored; the layout's root must
        // be a TextView because of the cast.
        TextView text = (TextView) inflater.inflate(textResourseId, parent, false );

        // An out-of-range position or a null item yields a blank row instead of an exception.
        if (filteredValues == null || position < 0 || position >= filteredValues.size())
            return text;

        Object selectable = filteredValues.get(position);
        if (selectable == null)
            return text;

        text.setText(selectable.toString());
        text.setWidth(parent.getWidth());

        // Example: selectedValue "Taxi" with index -1 marks every "Taxi" row; with index 2 only
        // row 2 is marked, and only if it equals "Taxi".
        if (selectedValue != null && selectedValue.equals(selectable) && (selectedValueIndex == -1 || position == selectedValueIndex)) {
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.spinner_is_selected_circle, 0);
        }

        return text;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setSelectedValue(Object selectedValue) {
        this.selectedValue = selectedValue;
    }

    public void setSelectedValueIndex(int selectedValueIndex) {
        this.selectedValueIndex = selectedValueIndex;
    }

    private class ItemFilter extends Filter {

        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            if (constraint == null || TextUtils.isEmpty(constraint)) {
                results.values = values;
                results.count = values.size();
                return results;
            }

            // Both sides are lowercased, so the query "TAX" matches "Taxi".
            constraint = constraint.toString().toLowerCase();

            List<Object> nValues = new ArrayList<>();

            for (Object value : values) {
                try {
                    // A null item throws here, and the catch logs it and skips the item.
                    String text = (!TextUtils.isEmpty(value.toString()) ? value.toString() : "").toLowerCase();
                    if (text.contains(constraint)) {
                        nValues.add(value);
                    }
                }
                catch (NumberFormatException e) {
                    ErrorLogger.log(e);
                }
                catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }

            results.values = nValues;
            results.count = nValues.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The whole list is swapped, then listeners are told so the list view redraws with the
            // new count.
            filteredValues = (List<Object>) results.values;
            notifyDataSetChanged();
        }
    }
}
