/*
 * Binds a list of attendee records to RecyclerView rows and passes row taps back by position.
 * onCreateViewHolder inflates a row and gives it the listener from the constructor.
 * onBindViewHolder fills in the name, job title and notes, and hides the chevron in read-only
 * mode. setDataSet swaps the list and delete shortens it, and each then redraws every row. The
 * list passed in is held by reference, not copied.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;

import java.util.List;

/**
 * Custom adapter for row showing the individual attendee
 */
public class AttendeeListAdapter extends RecyclerView.Adapter<AttendeeListAdapter.ViewHolder> {
    /**
     * Held by reference, so getDataSet and delete work on the caller's own list. It may be null,
     * which getItemCount treats as empty.
     */
    private List<AttendeeDbm> dataSet;
    private OnAttendeeListener onAttendeeListener;
    /**
     * Set only in the constructor, so every row of one adapter is bound the same way.
     */
    private boolean isReadonly;

    public AttendeeListAdapter(List<AttendeeDbm> dataSet, boolean isReadonly,
                            OnAttendeeListener onAttendeeListener) {
        this.dataSet = dataSet;
        this.isReadonly = isReadonly;
        this.onAttendeeListener = onAttendeeListener;
    }

    @Override
    public AttendeeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.attendee_row, parent, false);

        // The holder, not the adapter, handles the click, so the listener has to be passed down to
        // it here.
        return new AttendeeListAdapter.ViewHolder(v, onAttendeeListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AttendeeDbm currentItem = dataSet.get(position);

        holder.name.setText(currentItem.getName());
        holder.jobTitle.setText(currentItem.getJobTitle());
        holder.notes.setText(currentItem.getNotes());

        // No branch shows the chevron again. A recycled view never needs one, because isReadonly
        // cannot change after construction.
        if (isReadonly) {
            holder.chevron.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return dataSet != null ? dataSet.size() : 0;
    }

    public List<AttendeeDbm> getDataSet() {
        return dataSet;
    }

    public void setDataSet(List<AttendeeDbm> dataSet) {
        this.dataSet = dataSet;
        notifyDataSetChanged();
    }

    /**
     * Removes the data at the chosen position from the dataset.
     * @param position The data at this position in the dataset will be removed and the
     *                 adapter will be notified.
     * */
    public void delete(int position) {
        if (dataSet == null) {
            return;
        }

        // List.remove throws IndexOutOfBoundsException for a position outside 0 to size-1.
        // notifyDataSetChanged then rebinds every row instead of animating one removal.
        dataSet.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Callback interface for when an attendee is clicked on.
     * */
    public interface OnAttendeeListener {
        void onAttendeeClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name;
        private TextView jobTitle;
        private TextView notes;
        private ImageView chevron;

        private OnAttendeeListener onAttendeeListener;

        ViewHolder(View itemView, OnAttendeeListener onAttendeeListener) {
            super(itemView);

            this.name = itemView.findViewById(R.id.attendee_name);
            this.jobTitle = itemView.findViewById(R.id.attendee_job_title);
            this.notes = itemView.findViewById(R.id.attendee_notes);
            this.chevron = itemView.findViewById(R.id.attendee_chevron);

            this.onAttendeeListener = onAttendeeListener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being
            // removed or the data reset, and that value reaches the listener unchanged.
            onAttendeeListener.onAttendeeClick(getAdapterPosition());
        }
    }
}
