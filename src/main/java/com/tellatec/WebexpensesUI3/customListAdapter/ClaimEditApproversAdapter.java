/*
 * Shows one spinner row for each approver slot of a claim, each offering the same list of
 * available users, and reads the chosen user ids back. The constructor builds three things: a map
 * from user id to index in the available users, a 1-based number for each slot, and the starting
 * approver id for each slot. getView creates or reuses a row and numbers its label when there are
 * several slots. The first time a slot's spinner is bound, getView also sets its adapter and
 * initial selection. The spinner for each slot is remembered in mapSpinners, which the query and
 * update methods read instead of the rows.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.User;
import com.tellatec.WebexpensesUI3.rewrite.models.UserApproverMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClaimEditApproversAdapter extends ArrayAdapter<UserApproverMap> {

    private List<User> availableApprovers;
    /**
     * Maps each slot to the spinner last bound for it. A slot has no entry until getView has shown
     * it.
     */
    private Map<UserApproverMap, FormListRowSpinner> mapSpinners = new HashMap<>();
    /**
     * 1-based slot numbers used in labels. With three slots, the second slot's label ends in " 2".
     */
    private Map<UserApproverMap, Integer> approverCountMap = new HashMap<>();
    private List<UserApproverMap> approvers;
    /**
     * Taken once in the constructor. Labels are numbered only when this is above 1.
     */
    private int approversSize;
    /**
     * Reassigned on every getView call, so it holds only the spinner of the row bound most
     * recently.
     */
    private FormListRowSpinner approverSpinner = null;
    private Long defaultId = null;
    /**
     * Maps a user id to its position in availableApprovers, turning an id into a spinner selection
     * index. updateAvailableApprovers rebuilds it.
     */
    private Map<Long, Integer> userIdIndexMap = new HashMap<>();
    /**
     * Starting approver id for each slot position. The constructor fills it, and setSelectionIds
     * replaces it wholesale.
     */
    private List<Long> approverIdList = new ArrayList<>();

    public ClaimEditApproversAdapter(Context context, int resource,
                                     List<User> availableApprovers, List<UserApproverMap> approvers) {
        // The superclass shows the caller's list, while this.approvers is a private copy used for
        // counting and lookups.
        super(context, resource, approvers);
        this.availableApprovers = availableApprovers;
        this.approvers = new ArrayList<>(approvers);

        if (availableApprovers != null) {
            for (int i = 0; i < availableApprovers.size(); i++) {
                // If two users share an id, the later index wins.
                userIdIndexMap.put(availableApprovers.get(i).getId(), i);
            }
        }

        this.approversSize = this.approvers.size();

        int i = 1;
        for (UserApproverMap approver : this.approvers) {
            this.approverCountMap.put(approver, i);
            this.approverIdList.add(approver.getApprover().getId());
            i++;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserApproverMap row = getItem(position);
        View view;
        boolean addIteratorToLabel = false;
        FormListRowSpinner previousSpinner = mapSpinners.get(row);

        // A view is reused only for the row its spinner belongs to.
        if (convertView == null || convertView.findViewById(R.id.multi_approver_spinner) != previousSpinner) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.approver_row, parent, false);
            // Only a freshly inflated row gets the number appended, because a reused view already
            // carries its numbered label. Appending again would give a label ending in " 2 2".
            addIteratorToLabel = true;
        } else {
            view = convertView;
        }

        approverSpinner = view.findViewById(R.id.multi_approver_spinner);

        // Rows missing from approverCountMap keep the plain label.
        if (addIteratorToLabel && this.approversSize > 1 && approverCountMap.containsKey(row)) {
            String label = approverSpinner.getLabelText() + " " + String.valueOf(approverCountMap.get(row));
            approverSpinner.setLabelText(label);
        }

        // A spinner gets its adapter and initial selection only the first time it is bound to its
        // row, so later rebinds keep the user's choice.
        if (row != null && (approverSpinner.getAdapter() == null || !mapSpinners.containsKey(row))) {
            approverSpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.list_item,
                availableApprovers));

            mapSpinners.put(row, approverSpinner);

            // A row that already had a spinner keeps its choice. Otherwise the initial selection
            // comes from approverIdList by row position. That is the constructor's approver ids
            // until setSelectionIds replaces them.
            if (previousSpinner != null && previousSpinner.getSelectedItemPosition() >= 0) {
                // In this branch previousSpinner belongs to a discarded view, so its selected
                // position is copied to the new spinner. Example: if slot 1 had index 4 selected,
                // its new spinner is set to 4.
                approverSpinner.setSelection(previousSpinner.getSelectedItemPosition());
            } else if (approverIdList.size() > position) {
                if (userIdIndexMap.containsKey(approverIdList.get(position))) {
                    Integer index = userIdIndexMap.get(approverIdList.get(position));
                    if (index != null) {
                        approverSpinner.setSelection(index);
                    }
                }
            }
        }

        // When the company setting returns true, the spinner is disabled and the user cannot
        // change the selection. Nothing here enables it again.
        if (MasterData.getCompany().getApproverAccountSelectionEnabled()) {
            approverSpinner.setEnabled(false);
        }

        return view;
    }

    public boolean isAllApproversSelected() {
        boolean allSelected = true;

        // Slots that getView has never shown count as unselected, so this returns false until
        // every row has been bound.
        for (UserApproverMap approver : approvers) {
            if (!mapSpinners.containsKey(approver) || mapSpinners.get(approver) == null
                || mapSpinners.get(approver).getSelectedItemPosition() < 0) {
                allSelected = false;
                break;
            }
        }

        return allSelected;
    }

    public List<Long> getSelectedApproverIds() {
        List<Long> selectedApproverIds = new ArrayList<>();

        // With a null available list the result is empty. Otherwise it has one entry per slot in
        // slot order, with null where nothing is chosen. Example: three slots with the middle one
        // unbound give [id, null, id].
        if (availableApprovers != null) {
            FormListRowSpinner row;

            for (UserApproverMap approver : approvers) {
                if (mapSpinners.containsKey(approver)) {
                    row = mapSpinners.get(approver);
                    if (row == null || row.getSelectedItemPosition() < 0) {
                        selectedApproverIds.add(null);
                    } else {
                        selectedApproverIds.add(((User) row.getSelectedItem()).getId());
                    }
                } else {
                    selectedApproverIds.add(null);
                }
            }
        }

        return selectedApproverIds;
    }

    public void setSelectionIds(List<Long> ids) {
        // A list longer than the slots is ignored entirely. A shorter one updates only the first
        // ids.size() slots, and in getView the later slots then get no initial selection.
        if (ids == null || this.approvers == null || this.approvers.size() < ids.size()) {
            return;
        }

        // Stored by reference so that rows bound later pick these ids up. Rows already bound are
        // set directly below.
        this.approverIdList = ids;

        for (int i = 0; i < ids.size(); i++) {
            FormListRowSpinner spinner = mapSpinners.get(approvers.get(i));
            Integer index = userIdIndexMap.get(ids.get(i));

            // Ids not among the available users, and slots not yet shown, are skipped.
            if (index != null && spinner != null) {
                spinner.setSelection(index);
            }
        }
    }

    public void updateAvailableApprovers(List<User> availableApprovers) {
        this.availableApprovers = availableApprovers;
        // A new map replaces the old one, so ids from the previous list cannot resolve to stale
        // indexes.
        this.userIdIndexMap = new HashMap<>();

        if (availableApprovers != null) {
            for (int i = 0; i < availableApprovers.size(); i++) {
                this.userIdIndexMap.put(availableApprovers.get(i).getId(), i);
            }
        }

        for (UserApproverMap approver : this.approvers) {
            if (!mapSpinners.containsKey(approver)) {
                continue;
            }

            FormListRowSpinner spinner = mapSpinners.get(approver);
            if (spinner != null) {
                // Only spinners already bound get the new list here. Rows bound later receive it
                // in getView from availableApprovers.
                spinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.list_item, this.availableApprovers));
            }
        }
    }

}
