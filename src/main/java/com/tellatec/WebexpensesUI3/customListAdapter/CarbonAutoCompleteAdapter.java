/*
 * Supplies dropdown suggestions for an auto-complete field from a fixed list of
 * IAutoCompleteSource items. The adapter starts out showing a copy of the full list. Once at least
 * three characters are typed, its filter replaces the shown items with those whose toString
 * contains the typed text, ignoring case. Each row displays getSuggestionDisplayName and carries
 * its item as the view's tag.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IAutoCompleteSource;

import java.util.ArrayList;
import java.util.List;

public class CarbonAutoCompleteAdapter<T extends IAutoCompleteSource> extends ArrayAdapter<T> {

    /**
     * The unfiltered source list, kept apart from the shown items that clear and addAll replace on
     * each filter pass.
     */
    private final List<T> allValues;
    private final Object mLock = new Object();
    private CarbonAutoCompleteAdapter<T>.ArrayFilter mFilter;

    public CarbonAutoCompleteAdapter(Context context, int resource, List<T> allValues) {
        // The superclass gets its own copy, so clearing the shown items in publishResults never
        // empties allValues.
        super(context, resource, new ArrayList<T>(allValues));
        this.allValues = allValues;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        T valueDbm = this.getItem(position);
        if (convertView != null) {
            view = convertView;
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }

        // The item is stored on the row so a click handler can read it back from the view.
        view.setTag(valueDbm);
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setText(valueDbm == null ? "" : valueDbm.getSuggestionDisplayName());
        return view;
    }

    /**
     * One filter is created on first use and reused for every query.
     */
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new CarbonAutoCompleteAdapter.ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Under three characters, including null or empty input, the result is an empty list
            // and no suggestions show. Example: "lo" gives none, while "lon" matches both "London"
            // and "Barcelona", because contains matches anywhere in the text.
            if (prefix != null && prefix.length() >= 3) {
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<T> values;
                synchronized (mLock) {
                    // performFiltering runs on a worker thread, so the source list is copied under
                    // mLock before it is scanned.
                    values = new ArrayList<>(allValues);
                }

                final int count = values.size();
                final ArrayList<T> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final T value = values.get(i);
                    // Matching uses toString, not the display name shown in the row, so the two
                    // can differ.
                    final String valueText = value.toString().toLowerCase();

                    if (valueText.contains(prefixString)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            } else {
                ArrayList<T> emptyList;
                synchronized (mLock) {
                    emptyList = new ArrayList<>();
                }

                results.values = emptyList;
                results.count = emptyList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and replaces the shown items wholesale with the filter result.
            clear();
            addAll((List<T>) results.values);

            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                // With no matches, the adapter reports its data as invalidated rather than
                // changed.
                notifyDataSetInvalidated();
            }
        }
    }
}
