/*
 * Fills a ListView row for each draft-versus-target field conflict, showing the field name beside
 * the draft and target values. For the "Expense Date" field, both values are parsed with the
 * company date pattern and rewritten as day, short month name and four-digit year before display.
 * All other fields are shown as stored.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.models.DraftClaimItemConflict;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DraftConflictListAdapter extends ArrayAdapter<DraftClaimItemConflict> {
    private final Context context;
    private final List<DraftClaimItemConflict> conflictList;

    public DraftConflictListAdapter(Context context, List<DraftClaimItemConflict> conflictList) {
        super(context, 0, conflictList);
        this.context = context;
        this.conflictList = conflictList;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is, and a new one is inflated only when none is supplied.
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.draft_conflict_row, parent, false);
        }

        DraftClaimItemConflict conflict = conflictList.get(position);

        // Convert dates to desired format
        SimpleDateFormat inputFormat = new SimpleDateFormat(MasterData.getCompany().getDatePattern());
        // A new formatter pair is built on every call, the input one from the company's current
        // date pattern.
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");

        if (conflict.getFieldName().equals("Expense Date")) {
            try {
                Date date = inputFormat.parse(conflict.getDraftValue());
                // The formatted strings are written back onto the conflict object, so the list
                // item itself changes. If parsing fails, the stack trace is printed and any value
                // not yet converted keeps its old text.
                conflict.setDraftValue(outputFormat.format(date));
                date = inputFormat.parse(conflict.getTargetValue());
                conflict.setTargetValue(outputFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Set data to views
        TextView fieldName = view.findViewById(R.id.fieldName);
        // Views are looked up on every call because this adapter keeps no view holder.
        TextView draftValue = view.findViewById(R.id.draftValue);
        TextView targetValue = view.findViewById(R.id.targetValue);

        fieldName.setText(conflict.getFieldName());
        draftValue.setText(conflict.getDraftValue());
        targetValue.setText(conflict.getTargetValue());

        return view;
    }
}
