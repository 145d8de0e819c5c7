package com.tellatec.WebexpensesUI3.customListAdapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per via stop of a journey. The row layout is a single TextView showing the stop; the
 * list given is the adapter's own, so clearing the adapter clears it too.
 */
public class ViaListAdapter extends ArrayAdapter<String> {

    public ViaListAdapter(Context context, int resource, List<String> vias) {
        super(context, resource, vias);
    }
}
