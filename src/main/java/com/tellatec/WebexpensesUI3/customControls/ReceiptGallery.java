/*
 * Shows a claim item's receipt images in a horizontal Gallery with left and right arrows, as a
 * labelled control. loadReceipts first reads the item's receipts from the local database by its
 * row id. If there are none and storage permission allows, it starts an AsyncTask that downloads
 * them from an S3 path, then queries the database again on the UI thread and shows the results.
 * The activity, ids and S3 path stored by loadReceipts are reused later by the image click handler
 * and by fetchReceiptsPermissionsGranted, so loadReceipts must run first. Arrow visibility and
 * image borders follow the gallery's current selection.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.tellatec.WebexpensesUI3.ApprovalsReceiptsActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.customListAdapter.ClaimItemViewReceiptsAttachmentAdapter;
import com.tellatec.WebexpensesUI3.customListAdapter.IClaimItemViewReceiptsAttachmentActivity;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;
import com.tellatec.WebexpensesUI3.util.PermissionsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IClaimItemViewReceiptsAttachmentActivity so the adapter built in
 * showReceiptsInGallery can take this control as its host; the three getters at the end serve that
 * interface.
 */
public class ReceiptGallery extends AbstractLabelledControlBase implements IClaimItemViewReceiptsAttachmentActivity {
    private Gallery gallery;
    private Activity activity;
    private String claimItemId;
    private String claimItemRowId;
    private String awsReceiptPath;
    /**
     * Index of the gallery's current item, kept in step by onItemSelected and stepped by the arrow
     * buttons; starts at 0.
     */
    private int selectedImagePosition;
    /**
     * Filled by both load paths in the same order as the file names handed to the adapter, so list
     * positions line up with gallery positions. Entries are only ever appended in this class,
     * never removed.
     */
    private List<ReceiptDbm> receiptDbmsSelected;
    /**
     * Null until showReceiptsInGallery runs; the arrow handlers and selectedImageView call
     * getCount on it, so they assume receipts have already been shown.
     */
    private ClaimItemViewReceiptsAttachmentAdapter receiptsAttachmentAdapter;

    public ReceiptGallery(Context context) {
        super(context);
        this.receiptDbmsSelected = new ArrayList<>();
        init(context, null);
    }

    public ReceiptGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.receiptDbmsSelected = new ArrayList<>();
        init(context, attrs);
    }

    public ReceiptGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.receiptDbmsSelected = new ArrayList<>();
        init(context, attrs);
    }


    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        gallery = findViewById(R.id.receipt_gallery);

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Records the new position so the arrows step from the image the user actually
                // reached, then refreshes the arrows and the highlight.
                selectedImagePosition = position;
                selectedImageView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        gallery.setOnItemClickListener(((parent, view, position, id) -> {
            // Uses the activity stored by loadReceipts, so a tap only works once loadReceipts has
            // gone past its early return.
            Context applicationContext = activity.getApplicationContext();
            Intent intent = new Intent(applicationContext, ApprovalsReceiptsActivity.class);

            // pass details
            intent.putExtra("strUserRole", "2"); // role = approver
            intent.putExtra("receiptId", claimItemRowId); // claim item row id
            intent.putExtra("claimOrClaimItemId", claimItemId); // claim item id
            intent.putExtra("receiptAttachmentLevel", "ClaimItem");

            activity.startActivity(intent);
        }));

        findViewById(R.id.left_arrow).setOnClickListener((v) -> {
            // Clamped at 0, so repeated taps on the first image stay there; the selection is
            // reapplied without animation even when it has not changed.
            if (selectedImagePosition > 0) {
                selectedImagePosition--;
            }

            gallery.setSelection(selectedImagePosition, false);
        });

        findViewById(R.id.right_arrow).setOnClickListener((v) -> {
            // Upper bound is count - 1; with 3 receipts the position stops at 2.
            if (selectedImagePosition < receiptsAttachmentAdapter.getCount() - 1) {
                selectedImagePosition++;
            }

            gallery.setSelection(selectedImagePosition, false);
        });
    }

    public void loadReceipts(Activity activity, ClaimItemDbm claimItemDbm, String strAWSServerPath) {
        // Returns before storing the activity or ids, so the gallery stays empty and its click
        // handler has no activity to use.
        if (!claimItemHasReceipt(claimItemDbm)) {
            return;
        }

        this.activity = activity;
        this.claimItemId = claimItemDbm.getClaimItemId();
        this.claimItemRowId = claimItemDbm.getRowId();

        // Get Receipts from Database level for ClaimItem
        ReceiptDbDao receiptDbDao = new ReceiptDbDao();
        // Filters on the "claimitempk" column with the item's row id; every other filter argument
        // is passed as null.
        List<ReceiptDbm> receipts = receiptDbDao.getReceipts(
                "claimitempk", claimItemDbm.getRowId(), null, null, null, null, null, null);

        // Keep the receipts handy to display
        if (receipts != null && receipts.size() > 0) {
            List<String> receiptFileNames = new ArrayList<>();

            // The receipt paths become the adapter's items, in the order the database returned
            // them.
            for (ReceiptDbm receiptDbm : receipts) {
                receiptFileNames.add(receiptDbm.getReceiptPath());
                this.receiptDbmsSelected.add(receiptDbm);
            }

            if (receiptFileNames.size() > 0) {
                showReceiptsInGallery(activity, receiptFileNames);
            }
        } else {
            // No receipts for claim item in the database yet. Get from server
            this.awsReceiptPath = strAWSServerPath + "/CI/" + claimItemDbm.getClaimItemId() + "/";

            // When permission is refused, nothing is fetched or shown here.
            boolean canWriteClaimItemReceiptsToLocalStorage = PermissionsUtil.canWriteClaimItemReceiptsToLocalStorage(activity, activity.getApplicationContext());

            if (canWriteClaimItemReceiptsToLocalStorage) {
                // Download and take care of showing
                LoadFetchApprovalsReceiptsFromAmazonS3 fetchApprovalsReceipts = new LoadFetchApprovalsReceiptsFromAmazonS3(activity, this.awsReceiptPath, claimItemDbm.getRowId());
                // Runs in the background; the receipts are displayed in onPostExecute only if the
                // fetch succeeds.
                fetchApprovalsReceipts.execute();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.control_receipt_gallery;
    }

    /**
     * Depends on the activity, S3 path and row id stored by an earlier loadReceipts call that took
     * the download branch; on the database branch awsReceiptPath is never set.
     */
    public void fetchReceiptsPermissionsGranted() {
        LoadFetchApprovalsReceiptsFromAmazonS3 fetchApprovalsReceipts = new LoadFetchApprovalsReceiptsFromAmazonS3(this.activity, this.awsReceiptPath, this.claimItemRowId);
        fetchApprovalsReceipts.execute();
    }

    private void selectedImageView() {
        // The cases are: a middle image shows both arrows, a single image shows none, the first of
        // several shows only the right arrow, and the last shows only the left. With 3 images,
        // position 1 shows both, 0 shows right only and 2 shows left only.
        if (selectedImagePosition > 0 && selectedImagePosition < receiptsAttachmentAdapter.getCount() - 1) {
            showControl(R.id.left_arrow);
            showControl(R.id.right_arrow);
        } else if (selectedImagePosition == 0 && receiptsAttachmentAdapter.getCount() == 1) {
            hideControl(R.id.left_arrow);
            hideControl(R.id.right_arrow);
        } else if (selectedImagePosition == 0)  {
            hideControl(R.id.left_arrow);
            showControl(R.id.right_arrow);
        } else if (selectedImagePosition == receiptsAttachmentAdapter.getCount() - 1) {
            showControl(R.id.left_arrow);
            hideControl(R.id.right_arrow);
        }

        changeBorderForSelectedImage();
    }

    private void hideControl(int id) {
        View img = findViewById(id);
        img.setVisibility(GONE);
    }

    private void showControl(int id) {
        View img = findViewById(id);
        img.setVisibility(VISIBLE);
    }

    private void changeBorderForSelectedImage() {
        // Only children currently laid out in the Gallery are reset to the plain border; the
        // selected one is then given the highlighted border.
        int count = gallery.getChildCount();

        for (int i = 0; i < count; i++) {
            // The cast assumes every child the adapter produces is an ImageView.
            ImageView imageView = (ImageView) gallery.getChildAt(i);
            imageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.image_border, null));
            imageView.setPadding(3, 3, 3, 3);
        }

        // getSelectedView can return null when nothing is selected, so the highlight step is
        // skipped in that case.
        ImageView newImageView = (ImageView) gallery.getSelectedView();
        if (newImageView != null) {
            newImageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selected_image_border, null));
            newImageView.setPadding(3, 3, 3, 3);
        }
    }

    private boolean claimItemHasReceipt(ClaimItemDbm claimItemDbm) {
        // Requires a row id, and then either a receipts flag equal to "1" in any letter case or a
        // hasAttachment value of true; a null flag counts as false.
        return claimItemDbm != null && claimItemDbm.getRowId() != null
                &&  (claimItemDbm.getReceipts() != null && claimItemDbm.getReceipts().equalsIgnoreCase("1")
                    || (claimItemDbm.getHasAttachment() != null && claimItemDbm.getHasAttachment()));
    }

    private void showReceiptsInGallery(Activity activity, List<String> receiptFileNames) {
        // Passes this control as the adapter's host. The control is made visible only here, once
        // there are receipts to show.
        this.receiptsAttachmentAdapter =  new ClaimItemViewReceiptsAttachmentAdapter(activity.getApplicationContext(),
                R.layout.expaddedit_receipt_listview, receiptFileNames, this);
        this.gallery.setAdapter(this.receiptsAttachmentAdapter);

        setVisibility(VISIBLE);
    }

    // Async class and methods
    private class LoadFetchApprovalsReceiptsFromAmazonS3 extends AsyncTask<String, String, Void> {
        /**
         * Written by doInBackground and read in onPostExecute; it stays false unless the fetch
         * reports success.
         */
        boolean boolFetchApprovalsReceiptsFromAmazonS3 = false;
        private Activity activity;
        private final ProgressDialog dialog;
        private String strReceiptPathInAmazonS3;
        private String claimItemRowId;
        private String fetchReceiptMessage;

        public LoadFetchApprovalsReceiptsFromAmazonS3(Activity activity, String strReceiptPathInAmazonS3, String claimItemRowId) {
            this.activity = activity;
            this.strReceiptPathInAmazonS3 = strReceiptPathInAmazonS3;
            this.claimItemRowId = claimItemRowId;

            dialog = AlertDialogUtil.CreateProgressDialog(this.activity);
            CustomLabelService customLabelService = new CustomLabelService();
            // The progress message is built by CustomLabelService from the "claim.receipts" key
            // and a string resource.
            this.fetchReceiptMessage = customLabelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.app_rec_from_amazon));
        }

        @Override
        protected void onPreExecute() {
            // Keeps the screen on while the download runs; onPostExecute clears the flag whether
            // or not the fetch worked.
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            dialog.setMessage(this.fetchReceiptMessage);
            dialog.setCancelable(false);
            // A failure to show the dialog is logged and the download still goes ahead.
            try {
                dialog.show();
            } catch (Exception ex) {
                ErrorLogger.log(ex, "Claim items add / edit fetch show dialog box error");
            }
        }

        @Override
        protected Void doInBackground(String... urls) {
            try {
                AmazonReceiptsUtil amazon = new AmazonReceiptsUtil();
                // Passes the "ClaimItem" level and role "2", matching the extras sent in the click
                // handler.
                boolFetchApprovalsReceiptsFromAmazonS3 = amazon.fetchReceiptsServer(this.strReceiptPathInAmazonS3, this.claimItemRowId, "ClaimItem", "2"
                        /* 2 = Approver Side*/
                );


            } catch (Exception ex) {
                ErrorLogger.log(ex, "Claim items add / edit fetch receipts error");
                // Any exception counts as a failed fetch, so onPostExecute shows nothing.
                boolFetchApprovalsReceiptsFromAmazonS3 = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (this.dialog.isShowing()) {
                try {
                    this.dialog.dismiss();
                } catch (Exception ex) {
                    ErrorLogger.log(ex, "Claim items add / edit fetch dismiss dialog box error");
                }
            }

            // On success the receipts are read back from the database, so they only appear if the
            // fetch stored them there; an empty result leaves the gallery unchanged.
            if (boolFetchApprovalsReceiptsFromAmazonS3) {
                // Get Receipts from Database level for ClaimItem
                ReceiptDbDao receiptDbDao = new ReceiptDbDao();
                List<ReceiptDbm> receipts = receiptDbDao.getReceipts("claimitempk", this.claimItemRowId, null, null, null, null, null, null);

                // Keep the receipts handy to display
                if (receipts != null && receipts.size() > 0) {
                    List<String> receiptFileNames = new ArrayList<>();

                    for (ReceiptDbm receiptDbm : receipts) {
                        receiptFileNames.add(receiptDbm.getReceiptPath());
                        receiptDbmsSelected.add(receiptDbm);
                    }

                    if (receiptFileNames.size() > 0) {
                        showReceiptsInGallery(this.activity, receiptFileNames);
                    }
                }
            }
        }
    }

    @Override
    public RelativeLayout getRelativeLayoutImageLayout() {
        // The container view that the adapter uses through the interface.
        return findViewById(R.id.receipt_gallery_control);
    }

    @Override
    public List<ReceiptDbm> getReceiptDbmsSelected() {
        return this.receiptDbmsSelected;
    }

    @Override
    public TextView getTextViewNoReceipt() {
        // This control has no "no receipt" label, so the interface receives null.
        return null;
    }
}
