/*
 * Shows a swipeable full-screen pager of the receipts held in the shared memory cache, starting at
 * the page given by the intent's "position" extra. Image receipts load their full bitmap
 * asynchronously while a progress spinner shows, and non-image receipts show a file-type icon and
 * can be exported by resolving their cloud path and then opening the file. Each page change saves
 * the description through ReceiptDetailsEditService, points that service at the new receipt, and
 * refreshes the arrows, spinner and export button. On back, changed metadata goes back into the
 * cache under UPDATED_RECEIPTS and is reported as a result code. An edited bitmap returned under
 * AFTER_EDIT_BITMAP_REQUEST replaces the current page's image data and rebuilds the pager.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncFetchReceiptFullImage;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.OpenNonImageCloudReceiptAsync;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptDetailsEditService;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptImportService;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptMetaDataService;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.util.PermissionsUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptFileIconsEnum;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;
import com.tellatec.WebexpensesUI3.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class FullImageOfBitmapActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult; only a RESULT_OK returned under it replaces the
     * current page's image.
     */
    private static final int AFTER_EDIT_BITMAP_REQUEST = 1;

    private ViewPager viewPager;
    private ImageView imageViewLeftArrow;
    private ImageView imageViewRightArrow;
    private ImageButton exportButton;
    private List<ReceiptDbm> listOfReceiptDbm;
    private List<Receipt> listOfReceipts;
    /**
     * Maps page position to whether the export button shows there. It is filled by onCreate for
     * the start page and by instantiateItem for each page it builds; onPageSelected treats a
     * missing key as not exportable.
     */
    private SparseBooleanArray isReceiptExportable = new SparseBooleanArray();
    private CustomLabelService labelService = new CustomLabelService();
    private LinearLayout attachReceiptLayout;
    private TextView attachNewText;
    private ProgressBar fullImageDownload;
    /**
     * Set from the "receiptsFromDashboard" extra; the attach-to-claim bar can appear only when
     * this is true.
     */
    private boolean fromDashboard = false;
    /**
     * Receipt of the current page. It stays null when the cached list is empty, so the arrows are
     * not set up and export clicks do nothing.
     */
    private Receipt selectedReceipt;

    private final ReceiptDetailsEditService receiptDetailsEditService = new ReceiptDetailsEditService();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        setContentView(R.layout.approvals_receipts_image_swiping);

        Bundle extras = this.getIntent().getExtras();
        if(getIntent().hasExtra("receiptsFromDashboard")) {
            fromDashboard  = getIntent().getBooleanExtra("receiptsFromDashboard", false);
        }
        viewPager = findViewById(R.id.image_viewPager);
        imageViewLeftArrow = findViewById(R.id.app_rec_full_image_left_arrow);
        imageViewRightArrow = findViewById(R.id.app_rec_full_image_right_arrow);
        exportButton = findViewById(R.id.export_image);
        attachReceiptLayout = findViewById(R.id.attach_receipt_layout);
        attachNewText = findViewById(R.id.create_claim_text);
        fullImageDownload = findViewById(R.id.grid_full_image_downloading);

        // Both lists are read under the same cache key. The pager count comes from the Dbm list,
        // while pages and selection index into the Receipt list.
        listOfReceiptDbm = MemoryUtil.get("cloud_receipts", new ArrayList<ReceiptDbm>().getClass());
        listOfReceipts = MemoryUtil.get("cloud_receipts", new ArrayList<Receipt>().getClass());

        // When the receipt list is non-empty this must be a valid index, because
        // listOfReceipts.get(pos) is called with it below.
        int pos = extras.getInt("position");

        // The adapter is set before setCurrentItem so that the requested page exists to be
        // selected.
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(pos);
        if (listOfReceipts != null && listOfReceipts.size() > 0) {
            selectedReceipt = listOfReceipts.get(pos);
            // The spinner shows for an image receipt at start and is hidden by the full-image
            // callback in instantiateItem once that page's bitmap arrives.
            if (AmazonReceiptsUtil.checkReceiptIsImage(selectedReceipt.getReceiptDbm().getReceiptName())) {
                fullImageDownload.setVisibility(View.VISIBLE);
            }
            boolean isExportable = false;
            // Only a non-image receipt that has a receipt path becomes exportable here; an image
            // receipt never does.
            if (selectedReceipt != null && selectedReceipt.getReceiptDbm().getReceiptPath() != null && !AmazonReceiptsUtil.checkReceiptIsImage(selectedReceipt.getReceiptDbm().getReceiptName())) {
                isExportable = true;
            }
            isReceiptExportable.put(pos, isExportable);

            if (isExportable) {
                exportButton.setVisibility(View.VISIBLE);
            } else {
                exportButton.setVisibility(View.GONE);
            }

            // Resets the loaded flag on every receipt. Images start as not loaded until their full
            // bitmap arrives, and other files count as loaded because only an icon is shown.
            // onPageSelected reads this flag to decide whether to show the spinner.
            for (int i = 0; i < listOfReceipts.size(); i++) {
                ReceiptDbm rDbm = listOfReceipts.get(i).getReceiptDbm();
                if (AmazonReceiptsUtil.checkReceiptIsImage(rDbm.getReceiptName())) {
                    rDbm.setFullImageLoaded(false);
                } else {
                    rDbm.setFullImageLoaded(true);
                }
            }
        }
        if(selectedReceipt != null) {
            setArrowView(pos);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                //Not in use
            }

            @Override
            public void onPageSelected(int i) {
            // The description for the page being left is saved before the service is pointed at
            // the new receipt. Swapping first would save the text to the wrong receipt.
            receiptDetailsEditService.validateAndSaveReceiptDescription();
                if(listOfReceipts != null && listOfReceipts.size() > 0) {
                    selectedReceipt = listOfReceipts.get(i);

                receiptDetailsEditService.setSelectedReceipt(selectedReceipt);
                if(selectedReceipt != null) {
                    if (!selectedReceipt.isFullImageLoaded()) {
                        fullImageDownload.setVisibility(View.VISIBLE);
                    } else {
                        fullImageDownload.setVisibility(View.GONE);
                    }
                if(selectedReceipt.getReceiptDbm() != null) {
                    setArrowView(i);

                    // A page that instantiateItem has not built yet has no entry, so no export
                    // button shows for it.
                    if (isReceiptExportable.indexOfKey(i) >= 0 && isReceiptExportable.get(i)) {
                        exportButton.setVisibility(View.VISIBLE);
                    } else {
                        exportButton.setVisibility(View.GONE);
                    }
                    receiptDetailsEditService.setMetaDataView(selectedReceipt.getReceiptDbm());
                }
                }
            }
        }

            @Override
            public void onPageScrollStateChanged(int i) {
                //Not in use
            }
        });
        // The left arrow does nothing at page 0; the right arrow below does nothing on the last
        // page.
        imageViewLeftArrow.setOnClickListener(v -> { int prev = viewPager.getCurrentItem() - 1;
            if (prev >= 0) {
                viewPager.setCurrentItem(prev);
            }
        });
        imageViewRightArrow.setOnClickListener( v -> { int next = viewPager.getCurrentItem() + 1;
            if (next < listOfReceipts.size()) {
                viewPager.setCurrentItem(next);
            }
        });
        // Export runs at once if writing to local storage is already allowed. Otherwise
        // onRequestPermissionsResult runs the same export after every permission requested under
        // localStorageCode is granted.
        exportButton.setOnClickListener( v -> {
            if(selectedReceipt != null && selectedReceipt.getReceiptDbm().getReceiptName() != null) {
                if (PermissionsUtil.canWriteLocalStorage(this, getApplicationContext())) {
                    openNonImageCloudPermissionsGranted();
                }
            }
        });
        setupAttachReceiptsButtonBar();

        // Runs after selectedReceipt is chosen, so the service starts on the start page's receipt
        // and gets the current connectivity state.
        receiptDetailsEditService.setup(selectedReceipt, true, checkInternetConnection(), this);
    }

    private void setupAttachReceiptsButtonBar() {
        // The bar stays hidden unless the screen was opened from the dashboard and the company
        // allows attachments at claim item.
        if (!allowClaimCreateFromReceipt()) {
            return;
        }
        attachNewText.setText(labelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.SIP_CREATE_CI_TITLE)));
        attachNewText.setOnClickListener(view -> activatePageWithReceiptGuids(ExpClaimAddEditActivity.class, getReceiptGuidList()));
        attachNewText.setOnTouchListener(UiUtil.getButtonActionColorTouchListener(getApplicationContext()));
        attachReceiptLayout.setVisibility(View.VISIBLE);
    }

    private boolean allowClaimCreateFromReceipt() {
        // A null company or a null attachments setting yields false, not an exception.
        return this.fromDashboard && MasterData.getCompany() != null
                && MasterData.company.getAttachmentsAtClaimItem() != null
                && MasterData.company.getAttachmentsAtClaimItem();
    }

    /**
     * The list holds only the current page's receipt guid.
     */
    private List<String> getReceiptGuidList() {
        List<String> receiptGuidList = new ArrayList<>();
        receiptGuidList.add(this.selectedReceipt.getGuid());
        return receiptGuidList;
    }

    private void activatePageWithReceiptGuids(Class pageToActivate, List<String> guidList) {
        // The pending description is saved before the import screen is shown for the given guids.
        receiptDetailsEditService.validateAndSaveReceiptDescription();
        ReceiptImportService.showImportActivity(this, guidList, false);
    }

    private void setArrowView(int i) {
        // The right arrow hides on the last page and the left arrow hides on page 0. For example,
        // with 3 receipts, page 1 shows both arrows and page 2 shows only the left one.
        if (listOfReceiptDbm != null && listOfReceiptDbm.size() > 0 && i < (listOfReceiptDbm.size() - 1)) {
            imageViewRightArrow.setVisibility(View.VISIBLE);
        } else {
            imageViewRightArrow.setVisibility(View.GONE);
        }

        if(i > 0){
            imageViewLeftArrow.setVisibility(View.VISIBLE);
        }else{
            imageViewLeftArrow.setVisibility(View.GONE);
        }

    }

    private void openNonImageCloudPermissionsGranted() {
        // Captures the receipt current at click time, so the callbacks act on it even if the user
        // swipes before the fetch returns.
        Receipt selectedReceiptTmp = selectedReceipt;
        // Works in two steps: the fetch resolves the cloud path and stores it on the Dbm, then
        // OpenNonImageCloudReceiptAsync opens that receipt with this activity.
        new LoadAsyncFetchReceiptFullImage(s3ReceiptPath -> {
            selectedReceiptTmp.getReceiptDbm().setReceiptAmazonPath(s3ReceiptPath);
            (new OpenNonImageCloudReceiptAsync(() -> FullImageOfBitmapActivity.this, selectedReceiptTmp.getReceiptDbm())).execute();
        },false,false, null).execute(selectedReceiptTmp);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionsUtil.localStorageCode:
                // An empty result array counts as not granted; otherwise any single denial cancels
                // the export.
                boolean permissionAllGranted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionAllGranted = false;
                        break;
                    }
                }
                if (permissionAllGranted) {
                    openNonImageCloudPermissionsGranted();
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Only acts when handleBackPressOnNavigationDrawer returns true.
        if(this.handleBackPressOnNavigationDrawer()) {
            receiptDetailsEditService.validateAndSaveReceiptDescription();
            // If metadata changed, the Dbm list is cached under UPDATED_RECEIPTS and the screen
            // finishes with RESULT_RECEIPT_METADATA_CHANGED instead of the normal back handling.
            if (receiptDetailsEditService.isMetaDataChanged()) {
                MemoryUtil.add(JourneyKeyEnum.UPDATED_RECEIPTS.getKey(), listOfReceiptDbm);
                setResult(ReceiptMetaDataService.RESULT_RECEIPT_METADATA_CHANGED, new Intent());
                this.finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AFTER_EDIT_BITMAP_REQUEST:
                if (resultCode == RESULT_OK) {
                    int currentItem = viewPager.getCurrentItem();
                    // The edited bitmap comes from the cache under IMAGE. The Dbm under
                    // RECEIPT_DBM is used only to key largeImageCache by receipt name.
                    ReceiptDbm receiptDbm = MemoryUtil.get(JourneyKeyEnum.RECEIPT_DBM.getKey(), ReceiptDbm.class);
                    Bitmap editBitmap = MemoryUtil.get(JourneyKeyEnum.IMAGE.getKey(), Bitmap.class);
                    if (editBitmap != null) {
                        // Compressed once as JPEG at quality 100; the same bytes become both the
                        // full image and the actual full image of the current page.
                        byte[] editFullImgArray = ReceiptUtil.compressBitmap(editBitmap, Bitmap.CompressFormat.JPEG, 100);
                        listOfReceiptDbm.get(currentItem).setReceiptFullImage(editFullImgArray);
                        listOfReceiptDbm.get(currentItem).setReceiptActualFullImage(editFullImgArray);
                        if (receiptDbm != null) {
                            MemoryUtil.largeImageCache.put(receiptDbm.getReceiptName(), editFullImgArray);
                        }
                        // A fresh adapter rebuilds the pages so that the edited image shows, and
                        // the current page is then restored.
                        viewPager.setAdapter(new ImagePagerAdapter());
                        viewPager.setCurrentItem(currentItem);
                        setResult(RESULT_OK);
                    }
                }
                break;
        }
    }

    @Override
    protected void setupNavigationBar() {
        super.setupNavigationBar();
        // Disables the navigation bar's action button on this screen.
        navBarControl.enableActionButton(false);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Receipts whose full-image fetch is pending, oldest first, trimmed by
         * handleAsyncFetchQueue.
         */
        private List<Receipt> asyncImageFetchQueue = new ArrayList<>();

        @Override
        public int getCount() {
            // Returns 0 when the cache held no Dbm list.
            if(listOfReceiptDbm != null) {
                return listOfReceiptDbm.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Receipt receipt = null;
            if(listOfReceipts != null && listOfReceipts.size() > 0) {
                receipt = listOfReceipts.get(position);
            }
            final ReceiptDbm rc = receipt != null ? receipt.getReceiptDbm() : null;
            ImageView imageView = new ImageView(getApplicationContext());
            boolean isExportable = false;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            if (rc != null) {
                // A non-image receipt shows an icon chosen by its file extension and is marked
                // exportable.
                if (!receipt.isImage()) {
                    Bitmap temp = BitmapFactory.decodeResource(getResources(), ReceiptFileIconsEnum.getFromString(ReceiptUtil.getExtension(rc.getReceiptName())).getResource());
                    isExportable = true;
                    if (temp != null) {
                        imageView.setImageDrawable(new BitmapDrawable(getResources(), temp));
                    }
                } else {
                    handleAsyncFetchQueue(receipt);

                    Receipt currentReceipt = receipt;
                    // Clears the cancel flag so that a fetch terminated earlier for this receipt
                    // can run again.
                    receipt.setFullImageCanceled(false);
                    receipt.getFullImage(getApplicationContext(), bitmap -> {
                        // The callback dequeues the receipt, shows the bitmap and marks it loaded.
                        // It hides the spinner only if this page is current, so a neighbour
                        // preloaded off-screen leaves the visible page's spinner alone.
                        if (asyncImageFetchQueue.contains(currentReceipt)) {
                            asyncImageFetchQueue.remove(currentReceipt);
                        }
                        imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                        currentReceipt.getReceiptDbm().setFullImageLoaded(true);
                        if (position == viewPager.getCurrentItem()) {
                            fullImageDownload.setVisibility(View.GONE);
                        }
                    }, false,false,null);
                }
            }
            // Overwrites any value that onCreate stored for this position.
            isReceiptExportable.put(position, isExportable);
            container.addView(imageView, 0);
            return imageView;
        }

        // Keeps at most four pending full-image fetches, never cancelling the new, current or neighbouring pages
        private void handleAsyncFetchQueue(Receipt receipt) {
            if (asyncImageFetchQueue.contains(receipt)) {
                asyncImageFetchQueue.remove(receipt);
            }
            // Re-adding moves the receipt to the end of the queue. The scan runs from the front
            // and finds the oldest entry that is neither the new receipt nor the current or an
            // adjacent page, comparing by identity. For example, with five entries and page 3
            // current, the first entry not matching pages 2 to 4 is terminated and removed. If
            // every remaining entry is protected, the loop breaks and the queue stays above four.
            asyncImageFetchQueue.add(receipt);
            int termIdx = 0;
            while (asyncImageFetchQueue.size() > 4) {
                while (termIdx < asyncImageFetchQueue.size() &&
                        (asyncImageFetchQueue.get(termIdx) == receipt
                        || asyncImageFetchQueue.get(termIdx) == listOfReceipts.get(viewPager.getCurrentItem())
                        || (viewPager.getCurrentItem() > 0 && asyncImageFetchQueue.get(termIdx) == listOfReceipts.get(viewPager.getCurrentItem() - 1))
                        || (viewPager.getCurrentItem()+1 < listOfReceipts.size() && asyncImageFetchQueue.get(termIdx) == listOfReceipts.get(viewPager.getCurrentItem() + 1)))) {
                    termIdx++;
                }

                if (termIdx < asyncImageFetchQueue.size()) {
                    asyncImageFetchQueue.get(termIdx).terminateFullImgTask();
                    asyncImageFetchQueue.remove(termIdx);
                } else {
                    break;
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the pending-fetch queue is not touched.
            container.removeView((ImageView) object);
        }
    }
}
