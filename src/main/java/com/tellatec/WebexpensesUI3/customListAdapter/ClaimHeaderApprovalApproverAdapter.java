/*
 * Shows each approver name of a claim header as a read-only row. Every row holds a disabled
 * spinner whose only entry is that name, selected and drawn on a fixed light background. A new
 * single-item adapter is set on each bind, so a recycled row always shows the name for its current
 * position.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;

import java.util.ArrayList;
import java.util.List;

public class ClaimHeaderApprovalApproverAdapter extends ArrayAdapter<String> {

    private CustomLabelService labelService = new CustomLabelService();

    int count = 0;

    public ClaimHeaderApprovalApproverAdapter(Context context, int resource,
                                              List<String> approvers) {
        super(context, resource, approvers);
        // Records the list size once at construction. It is not updated if items are added or
        // removed later.
        count = approvers.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        String approverStr = this.getItem(position);

        if (convertView != null) {
            view = convertView;
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.approver_row, parent, false);
        }

        FormListRowSpinner approverSpinner = view.findViewById(R.id.multi_approver_spinner);
        List<String> _approverStrList = new ArrayList<>();

        _approverStrList.add(approverStr);

        approverSpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.list_item,
            _approverStrList));
        approverSpinner.setSelection(0);
        // Disabling keeps the row display-only, since the spinner offers just one choice.
        approverSpinner.setEnabled(false);
        approverSpinner.setBackgroundColor(Color.parseColor("#ebfdff"));

        return view;
    }

}
