/*
 * ArrayAdapter that builds both the field view and its drop-down rows through the superclass
 * getView, using the layout resource given to the constructor.
 */
package com.tellatec.WebexpensesUI3.vision;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.List;

/**
 * The superclass is given the objects, so its own item list holds the values.
 */
public class VisionSelectableBoxAdapter extends ArrayAdapter {

    private Context context;
    private List<Object> values;
    private VisionTagType visionTagType;

    public VisionSelectableBoxAdapter(Context context, int textViewResourceId,
                                      VisionTagType visionTagType, List<Object> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.values = objects;
        this.visionTagType = visionTagType;
    }

    @Override
    public TextView getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the layout of textViewResourceId to inflate an AutoCompleteTextView;
        // any other TextView throws ClassCastException here.
        return (AutoCompleteTextView) super.getView(position, convertView, parent);
    }

    @Override
    public TextView getDropDownView(int position, View convertView, ViewGroup parent) {
        // Rows come from the superclass getView, not getDropDownView, so they use the same layout
        // resource as the collapsed view rather than a separate drop-down resource.
        return (TextView) super.getView(position, convertView, parent);
    }

}
