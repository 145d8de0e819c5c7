/*
 * Shows a grid of receipts, each with a thumbnail or an upload spinner, a date, a description, a
 * claim label, a payment method and status icons, plus a selection checkbox. The checkbox states
 * live in the activity's modelsCheckBoxStatus list, which is indexed by row position and must stay
 * the same size as receiptList. The constructor, setReceiptList and delete each rebuild or shrink
 * that list alongside the receipts. Each checkbox change writes into that list and then asks the
 * activity to recompute its import, action and select-all controls.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.Model;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.ReceiptsActivity1;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceiptListAdapter extends RecyclerView.Adapter<ReceiptListAdapter.ViewHolder> {

    /**
     * Row data. The constructor reads its size straight away, so a null list is only tolerated
     * later, through setReceiptList.
     */
    private List<Receipt> receiptList;
    /**
     * Owns the shared checkbox status list and supplies the claim lookups, the payment method
     * service and the button state callbacks used during binding.
     */
    private final ReceiptsActivity1 activity;
    private final OnReceiptListener onReceiptListener;
    /**
     * Compared by identity in delete. When the deleted row holds this receipt, the selection is
     * cleared and the import button is disabled.
     */
    private Receipt selectedReceipt;

    public ReceiptListAdapter(List<Receipt> receiptList, ReceiptsActivity1 activity, OnReceiptListener receiptListener) {

        this.onReceiptListener = receiptListener;
        this.receiptList = receiptList;
        this.activity = activity;
        this.selectedReceipt = null;

        // Builds one fresh, unselected Model per receipt, so position i in the receipt list always
        // maps to status entry i.
        int currentPage = receiptList.size();
        activity.modelsCheckBoxStatus = new ArrayList<>();
        for (int i = 0; i < currentPage; i++) {
            Model m = new Model();
            activity.modelsCheckBoxStatus.add(m);
        }
    }

    @NonNull
    @Override
    public ReceiptListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflate the custom layout
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gridview_receipts_adapter, parent, false);

        return new ReceiptListAdapter.ViewHolder(view, onReceiptListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ReceiptListAdapter.ViewHolder viewHolder, int i) {
        Receipt receipt = this.receiptList.get(i);
        // Runs before the thumbnail request further down, so a recycled receipt can start loading
        // again.
        receipt.setThumbCanceled(false);

        ReceiptDbm receiptDbm = null;

        if (receipt != null) {
            receiptDbm = receipt.getReceiptDbm();
        }

        viewHolder.checkBox.setVisibility(View.VISIBLE);
        // The tag holds this row's position so the check listener can read it when clicked, rather
        // than capturing the index.
        viewHolder.checkBox.setTag(i);
        // Detach the listener of the recycled row before restoring the checked state
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // The old listener must be detached first. Otherwise setChecked on a recycled row would
        // fire the listener of the row it last showed and overwrite that row's Model.
        viewHolder.checkBox.setChecked(activity.modelsCheckBoxStatus.get(i).isSelected());

        // Set "Uploading ..." partial UI
        if (receiptDbm.getGuid() == null) {
            // Set "Uploading ..."
            viewHolder.receiptBackground.setVisibility(View.GONE);
            viewHolder.photo.setVisibility(View.GONE);
            viewHolder.uploading.setVisibility(View.VISIBLE);
        } else {

            viewHolder.receiptBackground.setVisibility(View.VISIBLE);
            viewHolder.photo.setVisibility(View.VISIBLE);
            viewHolder.uploading.setVisibility(View.GONE);
        }

        // Get date taken
        long receiptDateTakenMillSec = 0;
        try {
            // The date is stored as a millisecond string. If it fails to parse, it stays 0 and the
            // row shows the epoch date in the device time zone.
            receiptDateTakenMillSec = Long.parseLong(receiptDbm.getReceiptDateTaken());
        } catch (NumberFormatException ne) {
            ErrorLogger.log(ne, "Receipts adapter get view number format error");
        } catch (IllegalArgumentException ie) {
            ErrorLogger.log(ie, "Receipts adapter get view argument error");
        }

        // Set default UI
        Drawable d = viewHolder.photo.getDrawable();
        if (d != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
            if (bitmapDrawable.getBitmap() != null) {
                if (bitmapDrawable.getBitmap().isRecycled()) {
                    bitmapDrawable.getBitmap().recycle();
                }
            }
        }

        // Load the thumbnail and show it once it is available
        viewHolder.receipt = receipt.getThumbnail(activity, (bmp) -> {
            Drawable draw = new BitmapDrawable(activity.getResources(), bmp);

            viewHolder.photo.setImageDrawable(draw);
        });

        viewHolder.photo.setScaleType(ImageUtil.getScaleType());

        viewHolder.image.setVisibility(View.GONE);

        // Date
        final Date date = new Date(receiptDateTakenMillSec);

        // date pattern
        String datePattern = MasterData.getCompany().getDatePattern().toLowerCase();

        if (datePattern.startsWith("dd")) {
            datePattern = "dd.MM.yy";
        } else {
            datePattern = "MM.dd.yy";
        }

        // Formats with the device's default locale and time zone.
        SimpleDateFormat sdf2 = new SimpleDateFormat(datePattern);
        String dateString = sdf2.format(date);

        if (dateString != null) {
            viewHolder.tvCategory.setText(dateString);
            viewHolder.tvCategory.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvCategory.setVisibility(View.GONE);
        }

        // receipt description
        String receiptDescription = receiptDbm.getReceiptDescription();

        // A blank or whitespace-only description falls back to the receipt name.
        if (receiptDescription == null || receiptDescription.trim().length() == 0) {
            receiptDescription = receiptDbm.getReceiptName();
        }

        // text
        viewHolder.tvReceiptDescription.setText(receiptDescription);

        //claim id
        if (receiptDbm.getClaimPk() != null && receiptDbm.getClaimPk().trim().length() > 0) {
            ClaimDbm claimDbmdetails = activity.getClaimDetails(receiptDbm.getClaimPk());
            if (claimDbmdetails != null && claimDbmdetails.getName() != null) {
                viewHolder.textView1.setText(claimDbmdetails.getName());
                viewHolder.textView1.setVisibility(View.VISIBLE);
            } else {
                viewHolder.textView1.setVisibility(View.GONE);
            }
            viewHolder.claimidTextView.setVisibility(View.GONE);
        } else if (receiptDbm.getClaimItemPk() != null && receiptDbm.getClaimItemPk().trim().length() > 0) {
            ClaimItemDbm claimItemDbm = activity.getClaimItemDetails(receiptDbm.getClaimItemPk());
            if (claimItemDbm != null) {
                if (claimItemDbm.getClaimPk() != null) {
                    viewHolder.textView1.setText(claimItemDbm.getClaimPk());
                    viewHolder.textView1.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.textView1.setVisibility(View.GONE);
                }
                if (claimItemDbm.getCategoryId() != null) {
                    viewHolder.claimidTextView.setText(claimItemDbm.getCategoryId());
                    viewHolder.claimidTextView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.claimidTextView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.textView1.setVisibility(View.GONE);
                viewHolder.claimidTextView.setVisibility(View.GONE);
            }

        } else {
            viewHolder.textView1.setVisibility(View.GONE);
            viewHolder.claimidTextView.setVisibility(View.GONE);
        }
        //claim id end

        //payment method
        if (receiptDbm.getPaymentMethod() != null && !receiptDbm.getPaymentMethod().isEmpty()) {
            viewHolder.paymentMethodTextView.setText(activity.receiptMetaDataService.convertStringToPaymentMethod(receiptDbm.getPaymentMethod())
                    .getDescription());
            viewHolder.paymentMethodTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.paymentMethodTextView.setVisibility(View.GONE);
        }
        //payment method end

        // Draft
        if (receiptDbm.isDraft() != null && receiptDbm.isDraft()) {
            viewHolder.draft.setVisibility(View.VISIBLE);

            if (receiptDbm.getSyncError() != null && receiptDbm.getSyncError() >= 1) {
                viewHolder.failedUpload.setVisibility(View.VISIBLE);
            } else {
                viewHolder.failedUpload.setVisibility(View.GONE);
            }
        } else {
            viewHolder.draft.setVisibility(View.GONE);
            viewHolder.failedUpload.setVisibility(View.GONE);
        }
        // Draft end

        //sip icon
        if (receiptDbm.getHasSIPInformation() != null && receiptDbm.getHasSIPInformation()) {
            viewHolder.sipInfoAvailable.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sipInfoAvailable.setVisibility(View.GONE);
        }

        ReceiptDbm finalReceiptDbm = receiptDbm;
        // Attached after the checked state is restored, so only user taps reach it. It records the
        // selection and the receipt path on the Model at the tagged position. It then recomputes
        // the import button from all receipts and statuses, the action button only when opened
        // from an expense, and the select-all box.
        viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int getPosition = (Integer) buttonView.getTag();  // Get the current position of the item in the list
            Model m = activity.modelsCheckBoxStatus.get(getPosition);
            m.setSelected(buttonView.isChecked());
            if (finalReceiptDbm != null && finalReceiptDbm.getReceiptPath() != null) {
                m.setPosition(finalReceiptDbm.getReceiptPath());
            }

            activity.handleImportButtonEnabledState(ReceiptsActivity1.blockImportButtonForCCSource(activity.receiptList, activity.modelsCheckBoxStatus));
            if (activity.isFromExpense) {
                activity.enableActionButton(activity.modelsCheckBoxStatus);
            }
            activity.updateSelectAllCheckBox(activity.modelsCheckBoxStatus);
        });
    }

    @Override
    public int getItemCount() {
        if (this.receiptList != null) {
            return receiptList.size();
        } else {
            return 0;
        }
    }

    /**
     * Delete current receipt in the data set
     *
     * @param selectedPosition Position of the receipt
     */
    public void delete(int selectedPosition) {

        if (this.receiptList == null) {
            return;
        }

        // Clearing the selection here keeps the import button from staying enabled for a receipt
        // that is gone.
        if (selectedReceipt != null && selectedPosition == getSelectedReceiptPosition(selectedReceipt)) {
            selectedReceipt = null;
            //Disable action button
            activity.handleImportButtonEnabledState(false);
        }

        // The receipt and its status entry are removed at the same index to keep the two lists
        // aligned. The status removal is skipped if that list is already shorter.
        this.receiptList.remove(selectedPosition);
        if (selectedPosition < activity.modelsCheckBoxStatus.size()) {
            activity.modelsCheckBoxStatus.remove(selectedPosition);
        }
        // A full refresh rebinds every row, so each checkbox tag is rewritten with its new
        // position after the shift.
        this.notifyDataSetChanged();
    }

    public interface OnReceiptListener {
        void onReceiptClick(int position);
    }

    /**
     * Matches by reference, not equals, and returns -1 when the receipt is not in the list.
     */
    public int getSelectedReceiptPosition(Receipt selectedReceipt) {
        int i = 0;
        for (Receipt receipt : receiptList) {
            if (receipt == selectedReceipt) return i;
            i++;
        }

        return -1;
    }

    /**
     * Caches the row views so binding skips repeated lookups. image is hidden on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView photo;
        RelativeLayout receiptBackground;
        TextView tvReceiptDescription;
        TextView tvCategory;
        TextView textView1;
        TextView claimidTextView;
        TextView paymentMethodTextView;
        ImageView image;
        ProgressBar uploading;
        CheckBox checkBox;
        ImageView draft;
        ImageView failedUpload;
        ImageView sipInfoAvailable;


        Receipt receipt;

        OnReceiptListener onReceiptListener;

        public ViewHolder(View view, OnReceiptListener onReceiptListener) {
            super(view);
            this.checkBox = view.findViewById(R.id.receipt_checkbox);
            this.photo = view.findViewById(R.id.grid_image);
            this.receiptBackground = view.findViewById(R.id.layout_image_row_receipt_background);
            this.uploading = view.findViewById(R.id.grid_image_uploading);
            this.textView1 = view.findViewById(R.id.grid_label);
            this.claimidTextView = view.findViewById(R.id.grid_claimid);
            this.paymentMethodTextView = view.findViewById(R.id.grid_payment_method);
            this.tvCategory = view.findViewById(R.id.category);
            this.tvReceiptDescription = view.findViewById(R.id.grid_receiptdescription);
            this.image = view.findViewById(R.id.fragment_button);
            this.draft = view.findViewById(R.id.grid_draft_icon);
            this.failedUpload = view.findViewById(R.id.grid_failed_upload);
            this.sipInfoAvailable = view.findViewById(R.id.sipInformationAvailable);
            this.onReceiptListener = onReceiptListener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current adapter position. This may be RecyclerView.NO_POSITION
            // if the row is no longer bound.
            onReceiptListener.onReceiptClick(getAdapterPosition());
        }
    }

    /**
     * Positions outside the list give null instead of throwing.
     */
    public Receipt get(int position) {

        if (position >= 0 && position < receiptList.size()) {
            return receiptList.get(position);
        }

        return null;
    }

    /**
     * Set receipt List Data
     *
     * @param receiptList List
     */
    public void setReceiptList(List<Receipt> receiptList) {
        this.receiptList = receiptList;
        activity.modelsCheckBoxStatus = new ArrayList<>();
        if (receiptList != null) {
            for (int i = 0; i < receiptList.size(); i++) {
                activity.modelsCheckBoxStatus.add(new Model());
            }
        }

        this.notifyDataSetChanged();
    }


}
