package com.tellatec.WebexpensesUI3.customListAdapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.models.ContactBadge;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredentialList;
import com.tellatec.WebexpensesUI3.util.StringUtil;

import java.util.Collections;
import java.util.Iterator;

/**
 * Adapter class to render a list of profiles
 **/
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ViewHolder> {

    private PairingCredentialList dataSet;

    private OnProfileListener onProfileListener;
    /**
     * -1 means no delete is pending. confirmDelete acts only on values >= 0.
     */
    private int pendingDeleteItemPosition = -1;

    private ViewHolder currentCredentialViewHolder;

    public ProfileAdapter(PairingCredentialList dataSet, OnProfileListener onProfile) {
        this.dataSet = dataSet;
        this.onProfileListener = onProfile;


        // Sorts the caller's list in place by the natural order of PairingCredential. Positions
        // given to listeners and to get() refer to this sorted order.
        if (this.dataSet != null) {
            //Sorts the pairing credentials
            Collections.sort(this.dataSet.getPairingCredentialList());
        }
    }

    /**
     * Overriding to provide each rows UI
     */
    @NonNull
    @Override
    public ProfileAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflate the custom layout
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_list_item, parent, false);

        // return a new holder instance
        return new ProfileAdapter.ViewHolder(view, onProfileListener);
    }

    /* Overriding to get data at some position and replace contents of the view */
    @Override
    public void onBindViewHolder(@NonNull ProfileAdapter.ViewHolder holder, int position) {
        boolean isCurrent;
        if (dataSet == null) {
            return;
        }

        PairingCredential pairingCredential = this.dataSet.getPairingCredentialList().get(position);

        // Sets the text in the textView of the profile
        holder.nameTextView.setText(pairingCredential.getName());
        holder.emailTextView.setText(pairingCredential.getEmail());

        ContactBadge contactBadge = pairingCredential.getContactBadge();
        // A badge image is shown only when both the badge and its image are non-null. Otherwise
        // the default avatar and the initials are shown.
        if (contactBadge != null && pairingCredential.getContactBadge().getImage() != null) {

            // The badge image arrives as Base64 text. BitmapFactory returns null when the bytes
            // cannot be decoded.
            byte[] imageBytes = Base64.decode(contactBadge.getImage(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            Drawable d = new BitmapDrawable(SubApp.getApp().getResources(), bitmap);
            holder.contactBadge.setImageDrawable(d);
            holder.contactBadge.setClipToOutline(true);

            // Defaults to 0 when no orientation is given, the same value the fallback branch sets.
            float rotation = 0;
            if (contactBadge.getOrientation() != null) rotation = contactBadge.getOrientation().floatValue();
            holder.contactBadge.setRotation(rotation);

            // Clears the initials because a recycled holder may still show those of another
            // profile.
            holder.contactInitials.setText("");
            holder.contactInitials.setVisibility(View.GONE);

        } else {
            holder.contactBadge.setImageDrawable(ContextCompat.getDrawable(SubApp.getApp(), R.drawable.icon_avatar));
            // Resets the rotation left over from a badge previously bound to this holder.
            holder.contactBadge.setRotation(0);

            String initials = StringUtil.getInitials(pairingCredential.getName());
            holder.contactInitials.setText(initials);
            holder.contactInitials.setVisibility(View.VISIBLE);
        }

        // Checks if the profile is the current login profile
        isCurrent = this.dataSet != null && pairingCredential.getId().equalsIgnoreCase(this.dataSet.getCurrentCredentialId());

        // Sets the visibility of the currentPairingIndicator
        holder.currentPairingIndicator.setVisibility(isCurrent ? View.VISIBLE : View.GONE);

        // This reference is cleared when the holder is later bound to a non-current row.
        if (isCurrent) {
            currentCredentialViewHolder = holder;
        } else if (currentCredentialViewHolder == holder) {
            currentCredentialViewHolder = null;
        }
    }

    /* Getter to get the size of the list profiles */
    @Override
    public int getItemCount() {

        if (this.dataSet != null) {
            return this.dataSet.getPairingCredentialList().size();
        } else {
            return 0;
        }

    }

    /* getter to get a PairingCredential object in a particular row position */
    public PairingCredential get(int position) {

        // Returns null only when there is no data set. An out-of-range position still throws from
        // the list.
        if (this.dataSet != null) {
            return this.dataSet.getPairingCredentialList().get(position);
        } else {
            return null;
        }
    }

    /**
     * Null until the current profile's row has been bound at least once.
     */
    public ViewHolder getCurrentCredentialViewHolder() {
        return currentCredentialViewHolder;
    }

    /**
     * Prepare list to delete Item from position
     **/
    public void prepareDelete(int position) {
        pendingDeleteItemPosition = position;
    }

    /**
     * Confirm delete
     */
    public void confirmDelete() {
        // Uses the position recorded by prepareDelete as is. The position is reset to -1 after
        // removal, so a second confirm does nothing.
        if (pendingDeleteItemPosition >= 0) {
            this.dataSet.getPairingCredentialList().remove(pendingDeleteItemPosition);
            notifyItemRemoved(pendingDeleteItemPosition);
            pendingDeleteItemPosition = -1;
        }
    }

    /**
     * cancel pending delete
     */
    public void cancelDelete() {
        // Drops the pending position without touching the list.
        pendingDeleteItemPosition = -1;
    }


    /* View Holder to maintain the reference to the UI components in every row of the list */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameTextView;

        private TextView emailTextView;

        private ImageView currentPairingIndicator;

        private OnProfileListener onProfileListener;

        private ImageView contactBadge;

        private TextView contactInitials;

        ViewHolder(View itemView, OnProfileListener onProfileListener) {
            super(itemView);

            // Defining the views
            contactBadge = itemView.findViewById(R.id.profile_contact_badge);
            contactInitials = itemView.findViewById(R.id.profile_initials);
            nameTextView = itemView.findViewById(R.id.profile_name);
            emailTextView = itemView.findViewById(R.id.profile_emailId);
            currentPairingIndicator = itemView.findViewById(R.id.profile_current);

            this.onProfileListener = onProfileListener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while layout is pending. The
            // listener receives it unchanged.
            onProfileListener.onProfileClick(getAdapterPosition());
        }
    }

    public void deleteForCredential(PairingCredential pairingCredential) {
        if (this.dataSet == null) {
            return;
        }

        boolean isRemoved = false;
        // i is the index of the element last returned by next(), so after the break it is the
        // removed item's position for notifyItemRemoved.
        int i = -1;
        Iterator<PairingCredential> iterator = this.dataSet.getPairingCredentialList().iterator();
        while (iterator.hasNext()) {
            i++;

            // Ids are compared ignoring case, as in the current-profile check. Only the first
            // match is removed.
            if (!iterator.next().getId().equalsIgnoreCase(pairingCredential.getId())) continue;

            iterator.remove();
            isRemoved = true;
            break;
        }

        if (isRemoved) notifyItemRemoved(i);
    }

    public interface OnProfileListener {
        void onProfileClick(int position);
    }

}
