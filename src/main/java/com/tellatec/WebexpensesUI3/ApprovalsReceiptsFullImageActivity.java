/*
 * Shows the receipts attached to one claim or claim item as swipeable full-size pages. Users move
 * between them with swipes or arrows, can export receipts that are not images, and can edit each
 * receipt's payment method and description. onCreate loads the receipt rows named by the intent
 * extras, wraps each non-null row in a Receipt, and opens on the page whose row id matches. The
 * inner pager adapter builds one ImageView per page and records, by position, whether that page
 * can be exported. The page-change listener reads those entries, refreshes the metadata views and
 * saves the description of the page being left; back press does the same before returning the
 * updated rows.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncFetchReceiptFullImage;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.OpenNonImageCloudReceiptAsync;
import com.tellatec.WebexpensesUI3.rewrite.dao.ReceiptDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.PaymentMethod;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptMetaDataService;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.util.PermissionsUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptFileIconsEnum;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApprovalsReceiptsFullImageActivity extends BaseActivity {

    private ViewPager viewPager;
    private ImageView imageViewLeftArrow;
    private ImageView imageViewRightArrow;
    /**
     * Page to open on. The search starts at -1 and adds one per non-null row. With rows [A, B, C]
     * and B requested it stops at 1; with no match it ends on the last non-null index.
     */
    private int selectedReceiptImagePosition = 0;

    private ReceiptDbm selectedReceiptDbm;
    private Receipt selectedReceipt;

    private List<ReceiptDbm> receiptDbms = null;
    private List<Receipt> listOfReceipts = null;

    private ImagePagerAdapter adapter = new ImagePagerAdapter();

    /**
     * Maps page position to whether the export button shows. A position with no entry counts as
     * not exportable.
     */
    private Map<Integer,Boolean> isReceiptExportable = new HashMap<>();
    private ImageButton exportButton;

    private ProgressBar fullImageDownload;

    private ReceiptMetaDataService receiptMetaDataService = new ReceiptMetaDataService();
    private CompoundButton.OnCheckedChangeListener paymentTypeCheckBoxChangedListener;
    private FormListRowCheckbox formListRowCheckbox;

    private FormListRowEditText editTextDescription;
    /**
     * Description as loaded for the shown page, or "" when none. The description check compares
     * the field against it to decide whether anything changed.
     */
    private String currentDescription = "";
    /**
     * Passed, together with the two flags below, to every full-image and export fetch task.
     */
    private String claimOrClaimItemId = null;
    private Boolean claimHeader = false;
    private Boolean claimItem = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        System.gc();
        // The role code "2" marks an approver. Approvers cannot edit payment method or description
        // further down.
        boolean isApproverRole = getIntent().getStringExtra("strUserRole") != null && getIntent().getStringExtra("strUserRole").equals("2");

        // Without a non-empty id extra no rows load, receiptDbms stays null and the adapter
        // reports zero pages.
        if (getIntent().getStringExtra("receiptClaimOrClaimItemId") != null && !getIntent().getStringExtra("receiptClaimOrClaimItemId").equalsIgnoreCase("")) {
            ReceiptDao receiptDao = new ReceiptDao();

            // The attachment level picks the key column: "ClaimItem" queries by claimitempk and
            // "Claim" by claimpk, matched case-insensitively. Each branch also sets the flag the
            // fetch tasks receive.
            if (getIntent().getStringExtra("receiptAttachmentLevel") != null && !getIntent().getStringExtra("receiptAttachmentLevel").equalsIgnoreCase("") && getIntent().getStringExtra("receiptAttachmentLevel").equalsIgnoreCase("ClaimItem") && getIntent().getStringExtra("strUserRole") != null) {
                this.receiptDbms = receiptDao.getArrListOfReceipts("claimitempk", getIntent().getStringExtra("receiptClaimOrClaimItemId"), getIntent().getStringExtra("strUserRole"));
                this.claimItem = true;
            }
            if (getIntent().getStringExtra("receiptAttachmentLevel") != null && !getIntent().getStringExtra("receiptAttachmentLevel").equalsIgnoreCase("") && getIntent().getStringExtra("receiptAttachmentLevel").equalsIgnoreCase("Claim") && getIntent().getStringExtra("strUserRole") != null) {
                this.receiptDbms = receiptDao.getArrListOfReceipts("claimpk", getIntent().getStringExtra("receiptClaimOrClaimItemId"), getIntent().getStringExtra("strUserRole"));
                this.claimHeader = true;
            }

            if (receiptDbms != null) {
                listOfReceipts = new ArrayList<Receipt>();

                // Null rows are skipped here, so listOfReceipts only holds wrappers for rows that
                // exist.
                for (ReceiptDbm receiptDbm : receiptDbms)
                    if (receiptDbm != null)
                        listOfReceipts.add(new Receipt(receiptDbm));
            }
        }

        if (getIntent().getStringExtra("claimOrClaimItemId") != null) {
            this.claimOrClaimItemId = getIntent().getStringExtra("claimOrClaimItemId");
        }

        setContentView(R.layout.approvals_receipts_image_swiping);

        editTextDescription = findViewById(R.id.sip_receipt_name);

        imageViewLeftArrow = findViewById(R.id.app_rec_full_image_left_arrow);
        imageViewRightArrow = findViewById(R.id.app_rec_full_image_right_arrow);
        exportButton = findViewById (R.id.export_image);
        formListRowCheckbox = findViewById(R.id.sip_type_checkbox);
        fullImageDownload = findViewById(R.id.grid_full_image_downloading);
        viewPager = (ViewPager) findViewById(R.id.image_viewPager);
        viewPager.setAdapter(adapter);

        if (receiptDbms != null && receiptDbms.size() > 0) {
            selectedReceiptImagePosition = -1;
            for (ReceiptDbm receiptDbm : receiptDbms) {
                if (receiptDbm != null) {
                    String receiptRowId = receiptDbm.getRowId();
                    selectedReceiptImagePosition++;

                    // With no receiptRowId extra, equalsIgnoreCase(null) is false for every row.
                    // The loop then runs to the end and the position lands on the last non-null
                    // row.
                    if (receiptRowId != null && receiptRowId.equalsIgnoreCase(getIntent().getStringExtra("receiptRowId"))) {
                        selectedReceiptDbm = receiptDbm;
                        selectedReceipt = listOfReceipts.get(selectedReceiptImagePosition);
                        // Export is offered only for a stored receipt whose name is not an image
                        // type; image receipts are shown inline instead.
                        if (selectedReceiptDbm.getReceiptPath() != null && !AmazonReceiptsUtil.checkReceiptIsImage(selectedReceiptDbm.getReceiptName())) {
                            exportButton.setVisibility(View.VISIBLE);
                            isReceiptExportable.put(selectedReceiptImagePosition,true);
                        } else {
                            exportButton.setVisibility(View.GONE);
                            isReceiptExportable.put(selectedReceiptImagePosition,false);
                        }

                        break;
                    }
                }
            }

            // Every row starts as not loaded and the spinner is shown. instantiateItem marks rows
            // loaded and hides the spinner once the current page has content.
            for (int i = 0; i < receiptDbms.size(); i++) {
                receiptDbms.get(i).setFullImageLoaded(false);
                fullImageDownload.setVisibility(View.VISIBLE);
            }
        }

        // Stays -1 only when every row was null, in which case the pager falls back to page 0 with
        // no metadata shown.
        if (selectedReceiptImagePosition >= 0) {
            viewPager.setCurrentItem(selectedReceiptImagePosition);
            setArrowView(selectedReceiptImagePosition);
            setMetaDataView(selectedReceiptDbm);
        } else {
            viewPager.setCurrentItem(0);
            setArrowView(0);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int arg2) {}

            @Override
            public void onPageSelected(final int position) {
                //This will validate the existing view and updates the receipt description if anything changed prior to going to next screen
                validateAndSaveReceiptDescription();

                selectedReceiptDbm = receiptDbms.get(position);
                selectedReceipt = listOfReceipts.get(position);

                if (listOfReceipts != null && listOfReceipts.size() > 0) {
                    Receipt receipt = listOfReceipts.get(position);

                    if (receipt != null) {
                        // Brings the spinner in line with the newly selected page, since its image
                        // may have finished, or still be loading, from an earlier instantiation.
                        if(!receipt.isFullImageLoaded())
                            fullImageDownload.setVisibility(View.VISIBLE);
                        else
                            fullImageDownload.setVisibility(View.GONE);

                        if (receipt.getReceiptDbm() != null) {
                            setArrowView(position);

                            // The containsKey test keeps a missing entry from being unboxed; such
                            // pages hide the button.
                            if(isReceiptExportable.containsKey(position) && isReceiptExportable.get(position))
                                exportButton.setVisibility(View.VISIBLE);
                            else
                                exportButton.setVisibility(View.GONE);

                            setMetaDataView(receipt.getReceiptDbm());
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        imageViewLeftArrow.setOnClickListener(v -> {
            // Moves one page back; nothing happens on the first page.
            int leftPosition = viewPager.getCurrentItem() - 1;

            if (leftPosition >= 0) {
                viewPager.setCurrentItem(leftPosition);
            }
        });

        imageViewRightArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int rightPosition = viewPager.getCurrentItem() + 1;

                // Bounded by the receipt list size, so the last page ignores the click.
                if(rightPosition < listOfReceipts.size())
                    viewPager.setCurrentItem(rightPosition);
            }
        });

        exportButton.setOnClickListener(v -> {
            // Export needs a selected receipt with a name and write access. If the access check
            // fails, the same export runs later from onRequestPermissionsResult once access is
            // granted.
            if(selectedReceiptDbm != null && selectedReceiptDbm.getReceiptName() != null && (PermissionsUtil.canWriteLocalStorage(this, getApplicationContext())) ) {
                openNonImageCloudPermissionsGranted();
            }
        });

        // Editing stays possible only online and for non-approvers. The payment checkbox is
        // disabled on both paths, but the description field is disabled only on the second.
        if(BaseActivity.checkInternetConnection() && !isApproverRole) {
            paymentTypeCheckBoxChangedListener = ((button, isChecked) -> {
                if (selectedReceipt != null) {
                    receiptMetaDataService.savePaymentMethod(selectedReceipt.getReceiptDbm(), isChecked ? PaymentMethod.CREDIT_CARD : PaymentMethod.CASH);
                }
            });

            formListRowCheckbox.setOnCheckedChangeListener(paymentTypeCheckBoxChangedListener);
            formListRowCheckbox.setEnabled(false);
        } else {
            formListRowCheckbox.setEnabled(false);
            editTextDescription.setEnabled(false);
        }
    }

    private void openNonImageCloudPermissionsGranted(){
        // The receipt is captured up front, so a swipe while the tasks run does not change which
        // receipt is exported.
        Receipt receipt = selectedReceipt;
        // Runs in two stages: the fetch task resolves the receipt's cloud path and stores it on
        // the row, then a second task opens that stored receipt.
        LoadAsyncFetchReceiptFullImage receiptFullImageTask = new LoadAsyncFetchReceiptFullImage(receiptAmazonPath -> {
                    receipt.getReceiptDbm().setReceiptAmazonPath(receiptAmazonPath);
                    OpenNonImageCloudReceiptAsync openNonImageCloudReceiptAsync = new OpenNonImageCloudReceiptAsync(() -> this, receipt.getReceiptDbm());
                    openNonImageCloudReceiptAsync.execute();
                }
                , this.claimHeader
                , this.claimItem
                , this.claimOrClaimItemId);
        receiptFullImageTask.execute(receipt);
    }

    private void setMetaDataView(ReceiptDbm receiptDbm) {
        if (receiptDbm != null) {
            setPaymentMethodView(receiptDbm);
            setDescriptionView(receiptDbm);
        }
    }

    private void setPaymentMethodView(ReceiptDbm dbm) {
        PaymentMethod paymentMethod = receiptMetaDataService.convertStringToPaymentMethod(dbm.getPaymentMethod());
        // Checked means credit card. Cash and the default method both leave it unchecked, matching
        // the listener, which saves CREDIT_CARD when checked and CASH when not.
        formListRowCheckbox.setChecked(!receiptMetaDataService.isPaymentMethodCashOrDefault(paymentMethod));

        paymentTypeCheckBoxChangedListener = ((button, isChecked) -> {
            if (selectedReceipt != null) {
                receiptMetaDataService.savePaymentMethod(selectedReceipt.getReceiptDbm(), isChecked ? PaymentMethod.CREDIT_CARD : PaymentMethod.CASH);
            }
        });
    }

    private void setDescriptionView(ReceiptDbm dbm) {
        String description = dbm.getReceiptDescription();
        currentDescription = description != null ? description : "";

        // An empty or missing description shows the receipt name instead, while currentDescription
        // stays "". The description check skips saving when the field still equals the name.
        if (description != null && !description.isEmpty()) {
            editTextDescription.setText(description);
        } else {
            editTextDescription.setText(dbm.getReceiptName());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 19: {
                // Starts false on an empty result array, as when the request was dismissed, so
                // export runs only if at least one result came back and all were granted.
                boolean permissionsGranted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    if ( grantResult != PackageManager.PERMISSION_GRANTED ) {
                        permissionsGranted = false;
                        break;
                    }
                }

                if (permissionsGranted) {
                    openNonImageCloudPermissionsGranted();
                }
                return;
            }
        }
    }

    private void setArrowView(int selectedReceiptImagePosition){
        // With 3 receipts, position 2 hides the right arrow and shows the left; with a single
        // receipt, position 0 hides both.
        if(receiptDbms != null && receiptDbms.size() > 0 && selectedReceiptImagePosition < receiptDbms.size() - 1){
            imageViewRightArrow.setVisibility(View.VISIBLE);
        } else {
            imageViewRightArrow.setVisibility(View.GONE);
        }

        if(selectedReceiptImagePosition > 0) {
            imageViewLeftArrow.setVisibility(View.VISIBLE);
        } else {
            imageViewLeftArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Flip between File Type Images and Actual Saved Images
     */
    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Receipts with a full-image fetch still pending, oldest first; fetch callbacks remove
         * their receipt when done.
         */
        private List<Receipt> asyncImageFetchQueue = new ArrayList<>();

        @Override
        public int getCount() {
            if (receiptDbms != null) {
                return receiptDbms.size();
            }

            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions index listOfReceipts directly, so the page count taken from receiptDbms
            // has to line up with it.
            Receipt receipt = (listOfReceipts != null && listOfReceipts.size() > 0) ? listOfReceipts.get(position) : null;
            ReceiptDbm receiptDbm = receipt == null ? null : receipt.getReceiptDbm();
            ImageView imageView = new ImageView(getApplicationContext());

            Drawable imgView = imageView.getDrawable();
            if (imgView != null) {
                BitmapDrawable bmpDrawable = (BitmapDrawable) imgView;
                if (bmpDrawable.getBitmap() != null && bmpDrawable.getBitmap().isRecycled())
                    bmpDrawable.getBitmap().recycle();
            }

            // Starts true and stays true only for an existing non-image receipt; image receipts
            // and missing rows clear it.
            boolean isExportable = true;
            if (receiptDbm != null) {
                // Non-image receipts get a file-type icon chosen by extension. The icon is ready
                // at once, so the row is marked loaded and the spinner hidden if this is the
                // current page.
                if (!AmazonReceiptsUtil.checkReceiptIsImage(receipt.getReceiptDbm().getReceiptName())) {
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), ReceiptFileIconsEnum.getFromString(ReceiptUtil.getExtension(receiptDbm.getReceiptName())).getResource());
                    int selectedPosition = viewPager.getCurrentItem();

                    if(position == selectedPosition)
                        fullImageDownload.setVisibility(View.GONE);

                    receipt.getReceiptDbm().setFullImageLoaded(true);

                    if (bm != null)
                        imageView.setImageDrawable(new BitmapDrawable(getResources(), bm));
                } else {
                    // Image receipts join the pending queue, which may cancel older fetches, and
                    // clear their cancel flag before a new fetch starts.
                    this.handleAsyncFetchQueue(receipt);
                    //Fetching new image.  Cancel has to be disabled on this object.
                    receipt.setFullImageCanceled(false);

                    Receipt finalReceipt = receipt;
                    receipt.getFullImage(getApplicationContext(), bitmap -> {

                                //Once the image has been fetched it no longer needs to stay in the processing queue.
                                if (this.asyncImageFetchQueue.contains(finalReceipt)) {
                                    this.asyncImageFetchQueue.remove(finalReceipt);
                                }

                                // The callback can arrive after the user has swiped away, so it
                                // only hides the spinner if this page is still current.
                                imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                                finalReceipt.getReceiptDbm().setFullImageLoaded(true);
                                // Since the receipt image is loading asynchronously, check to see if we still want it to display
                                // in the pager (i.e. the user has not swiped away while it was loading)
                                if(position == viewPager.getCurrentItem()) {
                                    fullImageDownload.setVisibility(View.GONE);
                                }
                            }, claimHeader, claimItem, claimOrClaimItemId);

                    isExportable = false;
                }
            } else {
                isExportable = false;
            }

            // The pager also builds neighbouring pages, so entries appear for off-screen positions
            // and overwrite the one written in onCreate.
            isReceiptExportable.put(position,isExportable);

            //addView at first position so the current image stays below the arrows.
            container.addView(imageView, 0);

            return imageView;
        }

        /**
         * Keeps at most four pending full image fetches. When the queue grows beyond that, the oldest tasks that are
         * neither the given receipt nor the current or adjacent page are terminated and dropped from the queue.
         */
        private void handleAsyncFetchQueue(Receipt receipt) {
            /*
            If the receipt is already queued, move it to the end so it counts as the newest request.
             */
            if (asyncImageFetchQueue.contains(receipt))
                asyncImageFetchQueue.remove(receipt);

            asyncImageFetchQueue.add(receipt);
            // i is not reset inside the loop. After removing at i the next item shifts into i, so
            // the scan resumes there and protected items before it stay. Example: queue [A, B, C,
            // D, R], where R is the new receipt and A the current page: A is skipped, B is
            // terminated and removed, the size drops to 4 and the loop stops.
            int i = 0;

            while (asyncImageFetchQueue.size() > 4) {
                /*
                Skip the given receipt, the receipt on the current page and the ones bordering it.
                 */
                for (; i < asyncImageFetchQueue.size() && (asyncImageFetchQueue.get(i) == receipt ||
                        asyncImageFetchQueue.get(i) == (listOfReceipts.get(viewPager.getCurrentItem())) ||
                        (viewPager.getCurrentItem() > 0 && asyncImageFetchQueue.get(i) == listOfReceipts.get(viewPager.getCurrentItem() - 1))
                        || (viewPager.getCurrentItem() + 1 < listOfReceipts.size() && asyncImageFetchQueue.get(i) == listOfReceipts.get(viewPager.getCurrentItem() + 1))); i++) {
                }

                // When every queued item is protected the queue may stay above four.
                if(i < asyncImageFetchQueue.size()) {
                    asyncImageFetchQueue.get(i).terminateFullImgTask();
                    asyncImageFetchQueue.remove(i);
                } else {
                    /*
                    Nothing left that may be removed.
                   */
                    break;
                }
            }

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes the view; any fetch still running for that position is left to the
            // queue and callbacks.
            container.removeView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself.
            return view == object;
        }
    }

    @Override
    public void onBackPressed() {
        // Proceeds only when the drawer handler allows closing. The last page's description is
        // saved first, so the rows handed back through MemoryUtil include it.
        if (handleBackPressOnNavigationDrawer()) {
            validateAndSaveReceiptDescription();
            MemoryUtil.add(JourneyKeyEnum.UPDATED_RECEIPTS.getKey(), receiptDbms);
            // The metadata-changed result is set on every exit, whether or not anything was
            // edited.
            setResult(ReceiptMetaDataService.RESULT_RECEIPT_METADATA_CHANGED, new Intent());
            finish();
        }
    }

    private void validateAndSaveReceiptDescription() {
        // Saves only when the field differs from both the loaded description and the receipt name.
        // Example: loaded "Taxi", edited to "Taxi fare", so it is saved; empty description with
        // the field still showing the name, so nothing is saved. It expects selectedReceiptDbm to
        // be the page being left.
        if(!currentDescription.equals(editTextDescription.getText()) &&
                !editTextDescription.getText().equals(selectedReceiptDbm.getReceiptName())) {
            receiptMetaDataService.saveReceiptDescription(selectedReceiptDbm,editTextDescription.getText());
        }
    }
}
