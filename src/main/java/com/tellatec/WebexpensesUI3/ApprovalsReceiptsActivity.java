/*
 * Lists the receipts attached to a claim or claim item for an approver, one row each with
 * thumbnail, caption, date, time and payment method. onCreate binds the views, applies custom
 * labels, then loads receipt rows through ReceiptDao using the intent extras receiptId,
 * receiptAttachmentLevel and strUserRole. It wraps each row in a Receipt model for the inner
 * adapter and titles the header with the owning claim's number. Tapping a row opens
 * ApprovalsReceiptsFullImageActivity for a result. When that screen reports changed metadata, the
 * updated rows are read from MemoryUtil and pushed into the adapter.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.customControls.HeaderControl;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextActivityProvider;
import com.tellatec.WebexpensesUI3.rewrite.dao.ReceiptDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptMetaDataService;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApprovalsReceiptsActivity extends BaseActivity {

    /**
     * Stays null when no receipts were loaded, so the list is then given a null adapter.
     */
    private ViewReceiptsAdapter receiptsAdapter;
    private ListView receiptsGridView;
    private HeaderControl receiptsHeader;
    private TextView receipts_nolisttext;
    /**
     * Holds raw rows, either from the DAO or, after an edit, from MemoryUtil.
     */
    private List<ReceiptDbm> receiptDbms = null;
    private final ReceiptMetaDataService receiptMetaDataService = new ReceiptMetaDataService();

    private String receiptsLabel;
    private String claimLabel;

    /**
     * Copied from the incoming intent and only forwarded to the full-image screen.
     */
    private String claimOrClaimItemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approvals_receipts_main);
        setView();
    }

    /**
     * Order matters: declareView must fill the view fields before the label and list steps use
     * them.
     */
    private void setView() {
        declareView();
        applyCustomLabel();
        this.setReceiptsList();
    }

    /**
     * The "claim.receipts" key relabels both the empty-list text and the header, and the string
     * resources are the fallbacks.
     */
    private void applyCustomLabel() {
        CustomLabelService customLabelService = new CustomLabelService();
        customLabelService.applyTextLabel("claim.receipts", receipts_nolisttext);
        receiptsLabel = customLabelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.app_rec_my_receipts_header));
        claimLabel = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.appr_claimid_with_colon));
    }

    /**
     * receiptId must parse as an int; for example "12" shows the list, while an absent or "0" id
     * shows the empty-list text instead.
     */
    private void setReceiptsList() {

        if (getIntent().getStringExtra("receiptId") != null && Integer.parseInt(getIntent().getStringExtra("receiptId")) > 0) {

            this.receiptsGridView.setVisibility(ListView.VISIBLE);
            this.receipts_nolisttext.setVisibility(TextView.GONE);

            ReceiptDao receiptDao = new ReceiptDao();
            String claimNumber = null;

            // For the ClaimItem level, receipts are queried by the "claimitempk" column, and only
            // when a role is present. The header number is reached through the item's parent
            // claim.
            if (getIntent().getStringExtra("receiptAttachmentLevel") != null && !getIntent().getStringExtra("receiptAttachmentLevel").equalsIgnoreCase("")) {
                if (getIntent().getStringExtra("receiptAttachmentLevel").equalsIgnoreCase("ClaimItem") && getIntent().getStringExtra("strUserRole") != null) {
                    this.receiptDbms = receiptDao.getArrListOfReceipts("claimitempk", getIntent().getStringExtra("receiptId"), getIntent().getStringExtra("strUserRole"));
                    claimNumber = getClaimNumberFromClaimItem(getIntent().getStringExtra("receiptId"));
                }
            }
            // For the Claim level there is no role check. The two level values differ, so at most
            // one query runs; any other level leaves receiptDbms null.
            if (getIntent().getStringExtra("receiptAttachmentLevel") != null && !getIntent().getStringExtra("receiptAttachmentLevel").equalsIgnoreCase("")) {
                if (getIntent().getStringExtra("receiptAttachmentLevel").equalsIgnoreCase("Claim")) {
                    this.receiptDbms = receiptDao.getArrListOfReceipts("claimpk", getIntent().getStringExtra("receiptId"), getIntent().getStringExtra("strUserRole"));
                    claimNumber = getClaimNumberFromClaim(getIntent().getStringExtra("receiptId"));
                }
            }

            if (getIntent().getStringExtra("claimOrClaimItemId") != null) {
                claimOrClaimItemId = getIntent().getStringExtra("claimOrClaimItemId");
            }

            // Only a non-empty result creates the adapter and sets the header; otherwise the list
            // is visible but has no adapter.
            if (this.receiptDbms != null && this.receiptDbms.size() > 0) {
                List<Receipt> receipts = new ArrayList<>();
                for (ReceiptDbm receiptDbm : receiptDbms) {
                    receipts.add(new Receipt(receiptDbm));
                }
                this.receiptsAdapter = new ViewReceiptsAdapter(() -> ApprovalsReceiptsActivity.this, receipts);
                this.setReceiptsHeader(claimNumber);
            }
        } else {
            this.receiptsGridView.setVisibility(ListView.GONE);
            this.receipts_nolisttext.setVisibility(TextView.VISIBLE);
        }

        // Runs in both branches; setCacheColorHint(0) gives the list a transparent cache colour
        // hint.
        this.receiptsGridView.setAdapter(this.receiptsAdapter);
        this.receiptsGridView.setCacheColorHint(0);
    }

    /**
     * Binds Receipt models to recycled rows and opens the full-image screen when a row is tapped.
     */
    private class ViewReceiptsAdapter extends BaseAdapter {
        private List<Receipt> receipts;
        /**
         * Supplies the activity for inflating rows and loading thumbnails.
         */
        private final IAsyncContextActivityProvider context;

        public ViewReceiptsAdapter(IAsyncContextActivityProvider context, List<Receipt> receipts) {
            this.context = context;
            this.receipts = receipts;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // getItemViewType is not overridden, so this is BaseAdapter's default of 0, used only
            // in the log line.
            int type = this.getItemViewType(position);
            ViewHolder holder;
            Log.d("Approvel Receipt", "getView " + position + " " + view + " type = " + type);
            // A new row inflates the layout and caches its child views in a ViewHolder stored as
            // the view's tag; a recycled row reuses that holder.
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(this.context.getActivity());
                view = inflater.inflate(R.layout.gridview_approvals_receipts_adapter, parent, false);
                holder.textViewReceiptName = view.findViewById(R.id.grid_label);
                holder.relativeLayoutApprovalsReceipt = view.findViewById(R.id.approvals_receipts_row);
                holder.tvDate = view.findViewById(R.id.rec_date);
                holder.tvTime = view.findViewById(R.id.rec_time);
                holder.paymentMethod = view.findViewById(R.id.grid_payment_method);
                holder.progressBar = view.findViewById(R.id.grid_image_loading);
                view.setTag(holder);
            } else {
                holder = ((ViewHolder) view.getTag());
            }
            // The image view is looked up again on every bind, not only when the holder is
            // created.
            holder.imageViewReceiptPhoto = view.findViewById(R.id.grid_image);

            ReceiptDbm receiptDbm = null;
            Receipt receipt = null;
            if (receipts != null && receipts.get(position) != null) {
                receipt = receipts.get(position);
                receiptDbm = receipt.getReceiptDbm();
            }

            // Stays 0 when there is no receipt or the stored value fails to parse, so the epoch is
            // shown in the device's time zone.
            Long timeInMilliseconds = 0L;

            if (receipt != null) {
                holder.progressBar.setVisibility(View.VISIBLE);
                // The tag marks which receipt this row now shows, so a late thumbnail callback can
                // tell whether the row was recycled.
                holder.imageViewReceiptPhoto.setTag(receipt);
                // A thumbnail is requested while holder.receipt is null or differs from the bound
                // receipt. It is then set to whatever getThumbnail returns.
                if (holder.receipt == null || !holder.receipt.equals(receipt)) {
                    // Kept as a separate final copy so the callback compares against the receipt
                    // it was requested for.
                    final Receipt thumbnailReceipt = receipt;
                    // Only set the bitmap if the view still shows the receipt it was requested for
                    holder.receipt = receipt.getThumbnail(context.getActivity(), bitmap -> {
                        if (holder.imageViewReceiptPhoto.getTag() != null &&
                                holder.imageViewReceiptPhoto.getTag().equals(thumbnailReceipt)) {

                            holder.imageViewReceiptPhoto.setImageBitmap(bitmap);
                        }
                    });
                }

                // The progress bar is hidden straight after the request is made, not inside the
                // callback.
                holder.imageViewReceiptPhoto.setScaleType(ImageUtil.getScaleType());
                holder.progressBar.setVisibility(View.GONE);


                // The caption falls back to the receipt name when the description is null or
                // empty; for example, name "img1" with description "Taxi" shows "Taxi".
                String imageName = receiptDbm.getReceiptName();
                String imageCaption = imageName;
                if (receiptDbm.getReceiptDescription() != null && !receiptDbm.getReceiptDescription().isEmpty()) {
                    imageCaption = receiptDbm.getReceiptDescription();
                }
                holder.textViewReceiptName.setText(imageCaption);

                // The date taken is stored as a string of milliseconds. NumberFormatException
                // extends IllegalArgumentException, so parse failures reach the first catch.
                try {
                    timeInMilliseconds = Long.parseLong(receiptDbm.getReceiptDateTaken());
                } catch (NumberFormatException e) {
                    ErrorLogger.log(e, "Approval receipts get view number format error");
                } catch (IllegalArgumentException e) {
                    ErrorLogger.log(e, "Approval receipts get view argument error");
                }
            }

            Date date = new Date(timeInMilliseconds);
            String dateFormat = "MMM dd, yyyy";
            // Both formatters use the default locale, so the month abbreviation follows the device
            // language.
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            String dateString = formatter.format(date);
            holder.tvDate.setText(dateString);
            holder.tvDate.setVisibility(View.VISIBLE);

            // HH gives 24-hour time.
            SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm:ss");
            String dateStr2 = formatter2.format(date);
            holder.tvTime.setText(dateStr2);
            holder.tvTime.setVisibility(View.VISIBLE);

            // Hidden when there is no receipt or no stored method; otherwise the stored string is
            // mapped to a payment-method description.
            if (receipt == null || receiptDbm.getPaymentMethod() == null || receiptDbm.getPaymentMethod().isEmpty()) {
                holder.paymentMethod.setVisibility(View.GONE);
            } else {
                holder.paymentMethod.setText(ApprovalsReceiptsActivity.this.receiptMetaDataService.convertStringToPaymentMethod(receiptDbm.getPaymentMethod()).getDescription());
                holder.paymentMethod.setVisibility(View.VISIBLE);
            }

            // Reassigned on every bind, so the listener always captures the row's current
            // position.
            holder.relativeLayoutApprovalsReceipt.setOnClickListener(v -> {

                Receipt receiptModel = null;

                if (receipts != null) {
                    receiptModel = receipts.get(position);
                }

                String receiptRowId = null, receiptClaimOrClaimItemId = null;

                if (receiptModel != null) {

                    receiptRowId = receiptModel.getReceiptDbm().getRowId();

                    // The level is read from this activity's intent, not from the receipt, and
                    // decides which key is forwarded.
                    String receiptAttachmentLevel = getIntent().getStringExtra("receiptAttachmentLevel");

                    if (receiptAttachmentLevel != null && !receiptAttachmentLevel.equalsIgnoreCase("")) {

                        // ClaimItem forwards the receipt's claimItemPk, and Claim forwards its
                        // claimPk; any other level forwards null.
                        if (receiptAttachmentLevel.equalsIgnoreCase("ClaimItem")) {
                            receiptClaimOrClaimItemId = receiptModel.getReceiptDbm().getClaimItemPk();
                        }
                    }

                    if (receiptAttachmentLevel != null && !receiptAttachmentLevel.equalsIgnoreCase("")) {

                        if (receiptAttachmentLevel.equalsIgnoreCase("Claim")) {
                            receiptClaimOrClaimItemId = receiptModel.getReceiptDbm().getClaimPk();
                        }
                    }


                    Intent intent = new Intent(getApplicationContext(), ApprovalsReceiptsFullImageActivity.class);
                    intent.putExtra("receiptClaimOrClaimItemId", receiptClaimOrClaimItemId);
                    intent.putExtra("receiptRowId", receiptRowId);
                    intent.putExtra("position", position);
                    intent.putExtra("receiptAttachmentLevel", receiptAttachmentLevel);
                    intent.putExtra("strUserRole", getIntent().getStringExtra("strUserRole"));
                    intent.putExtra("claimOrClaimItemId", claimOrClaimItemId);
                    // The request code is matched in onActivityResult to refresh the list after
                    // edits.
                    startActivityForResult(intent, ReceiptMetaDataService.REQUEST_TO_UPDATE_RECEIPT_METADATA);
                }
            });
            return view;
        }

        /**
         * Replaces the list reference and redraws all visible rows.
         */
        void refresh(List<Receipt> receipts) {
            this.receipts = receipts;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (receipts != null) {
                return receipts.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the receipt; getItemId does the same.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public static class ViewHolder {
        /**
         * Holds whatever getThumbnail returned, compared with the bound receipt to decide whether
         * a new thumbnail is needed.
         */
        public Receipt receipt;
        public ProgressBar progressBar;
        public ImageView imageViewReceiptPhoto;
        public RelativeLayout relativeLayoutApprovalsReceipt;
        public TextView textViewReceiptName;
        public TextView tvDate;
        public TextView tvTime;
        public TextView paymentMethod;
    }

    private void setReceiptsHeader(String claimNumber) {
        if (claimNumber != null) {
            // For example, labels "Receipts" and "Claim:" with number "C7" give "Receipts (Claim:
            // C7)".
            receiptsHeader.setText(String.format("%s (%s %s)", receiptsLabel, claimLabel, claimNumber));
        } else {
            receiptsHeader.setText(receiptsLabel);
        }
    }

    private void declareView() {
        this.receipts_nolisttext = findViewById(R.id.receipts_nolisttext);
        this.receiptsGridView = findViewById(R.id.receipts_grid_view);
        this.receiptsHeader = findViewById(R.id.header);
    }

    /**
     * Returns null when the key is null, the claim is not found, or it has no number.
     */
    private String getClaimNumberFromClaim(String claimPK) {
        if (claimPK != null) {
            ClaimDbm claimModel = new ClaimDbDao().getAClaim(claimPK);
            if (claimModel != null && claimModel.getClaimNumber() != null) {
                return claimModel.getClaimNumber();
            }
        }
        return null;
    }

    /**
     * Takes two lookups: claim item to its claimPk, then that claim to its number.
     */
    private String getClaimNumberFromClaimItem(String claimItemPK) {
        if (claimItemPK != null) {
            ClaimItemDbm claimItemModel = new ClaimItemDbDao().getAClaimItem(claimItemPK);
            if (claimItemModel != null && claimItemModel.getClaimPk() != null) {
                return getClaimNumberFromClaim(claimItemModel.getClaimPk());
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a matching request code with the metadata-changed result reloads the list; other
        // results leave it unchanged.
        if (requestCode == ReceiptMetaDataService.REQUEST_TO_UPDATE_RECEIPT_METADATA && resultCode == ReceiptMetaDataService.RESULT_RECEIPT_METADATA_CHANGED) {
            // Reads the edited rows that the full-image screen stored under the UPDATED_RECEIPTS
            // key.
            receiptDbms = MemoryUtil.get(JourneyKeyEnum.UPDATED_RECEIPTS.getKey(), new ArrayList<ReceiptDbm>().getClass());
            List<Receipt> receipts = new ArrayList<>();
            for (ReceiptDbm receiptDbm : receiptDbms) {
                receipts.add(new Receipt(receiptDbm));
            }
            receiptsAdapter.refresh(receipts);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
