/*
 * Shows a swipeable full-screen pager of receipts and lets the user review each receipt's
 * description and payment method. onCreate picks its receipts in a fixed order: a single receipt
 * passed through MemoryUtil, then a shared list in MemoryUtil, then a database query chosen by the
 * attached/unattached intent flags. ImagePagerAdapter renders each receipt as a decoded image or
 * as a file-type icon, and records which positions can be exported. Each page change saves the
 * previous page's edited description before refreshing the arrows, the export button and the
 * metadata for the new page. Back publishes the list through MemoryUtil and sets a
 * metadata-changed result.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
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
import com.tellatec.WebexpensesUI3.rewrite.dao.ReceiptBitMapDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.PaymentMethod;
import com.tellatec.WebexpensesUI3.rewrite.models.ReceiptAttachedState;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptMetaDataService;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptFileIconsEnum;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;

import java.util.ArrayList;
import java.util.List;

public class FullImageActivity extends BaseActivity {
    private ReceiptDbm selectedReceiptDbm;
    private ViewPager viewPager;
    private ImageView imageViewLeftArrow;
    private ImageView imageViewRightArrow;
    private ImageButton exportButton;
    /**
     * Position to whether the export button is shown for that page; onCreate fills the starting
     * position and instantiateItem overwrites entries as pages are built, using the same rule (a
     * path is present and the name is not an image).
     */
    private SparseBooleanArray isReceiptExportable = new SparseBooleanArray();
    private FormListRowCheckbox formListRowCheckbox;
    private CompoundButton.OnCheckedChangeListener paymentTypeCheckBoxChangedListener;
    private FormListRowEditText editTextDescription;
    private ReceiptMetaDataService receiptMetaDataService = new ReceiptMetaDataService();
    /**
     * Description of the selected receipt as loaded, used as the baseline for deciding whether the
     * edit box holds a change worth saving; never null.
     */
    private String currentDescription = "";
    /**
     * Backing list for the pager and for every position lookup; it is handed back through
     * MemoryUtil on back press.
     */
    private List<ReceiptDbm> listOfReceiptDbm;
    /**
     * Request code matched in onActivityResult to rebuild the pages after an edit.
     */
    public static final int AFTER_EDIT_BITMAP_REQUEST = 1;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Boolean.valueOf(extras.getBoolean("unAttached"));
            Boolean.valueOf(extras.getBoolean("attached"));
        }

        this.setContentView(R.layout.approvals_receipts_image_swiping);

        int startingPosition;

        editTextDescription = (FormListRowEditText) findViewById(R.id.sip_receipt_name);
        viewPager = (ViewPager) findViewById(R.id.image_viewPager);
        imageViewLeftArrow = (ImageView) findViewById(R.id.app_rec_full_image_left_arrow);
        imageViewRightArrow = (ImageView) findViewById(R.id.app_rec_full_image_right_arrow);
        exportButton = (ImageButton) findViewById(R.id.export_image);
        formListRowCheckbox = (FormListRowCheckbox) findViewById(R.id.sip_type_checkbox);
        final ProgressBar mProgress = (ProgressBar) findViewById(R.id.grid_full_image_downloading);

        mProgress.setVisibility(View.GONE);

        // A single receipt to edit takes precedence over any list; it is removed from MemoryUtil
        // so a later opening of this screen does not pick it up again.
        ReceiptDbm receiptDbmToEdit = MemoryUtil.get("receipt_to_edit", ReceiptDbm.class);

        if (receiptDbmToEdit != null) {
            MemoryUtil.remove("receipt_to_edit");
            listOfReceiptDbm = new ArrayList<>();
            listOfReceiptDbm.add(receiptDbmToEdit);
            startingPosition = 0;
        }
        else {
            // Without a single receipt, a shared list is used if present; only when none is stored
            // and extras exist are receipts queried from the database.
            listOfReceiptDbm = MemoryUtil.get("source_receipt_list", new ArrayList<>().getClass());

            if (listOfReceiptDbm == null && extras != null) {
                listOfReceiptDbm = getListOfReceipts(getAttachedState(extras));
            }

            if (extras != null) {
                // The starting page comes from the "position" extra, otherwise 0; it is not
                // clamped, so the bounds check below guards the lookup.
                startingPosition = extras.getInt("position");
            }
            else {
                startingPosition = 0;
            }
        }

        // The adapter reads listOfReceiptDbm on every call, so the list must be chosen before this
        // point.
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(startingPosition);

        // Exportable here means a receipt path exists and the name is not an image, for example a
        // PDF with a stored path; images are shown in the pager instead.
        if (listOfReceiptDbm != null && listOfReceiptDbm.size() > 0 && startingPosition < listOfReceiptDbm.size()) {
            selectedReceiptDbm = listOfReceiptDbm.get(startingPosition);
            boolean exportable = selectedReceiptDbm != null && selectedReceiptDbm.getReceiptPath() != null && !AmazonReceiptsUtil.checkReceiptIsImage(selectedReceiptDbm.getReceiptName());
            isReceiptExportable.put(startingPosition, exportable);
        }

        if (selectedReceiptDbm != null) {
            if (isReceiptExportable.indexOfKey(startingPosition) >= 0 && isReceiptExportable.get(startingPosition))
                exportButton.setVisibility(View.VISIBLE);
            else
                exportButton.setVisibility(View.GONE);

            // Arrows and metadata are set only when a starting receipt was found, leaving the
            // views at their layout defaults for an empty list.
            setArrowView(startingPosition);
            setMetaDataView(selectedReceiptDbm);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs before selectedReceiptDbm changes, so the text still in the edit box is
                // saved against the receipt being left rather than the new one.
                validateAndSaveReceiptDescription();

                selectedReceiptDbm = (listOfReceiptDbm != null && listOfReceiptDbm.size() > 0) ? listOfReceiptDbm.get(position) : null;

                if (selectedReceiptDbm != null) {
                    setArrowView(position);

                    if (isReceiptExportable.indexOfKey(position) >= 0 && isReceiptExportable.get(position))
                        exportButton.setVisibility(View.VISIBLE);
                    else
                        exportButton.setVisibility(View.GONE);

                    setMetaDataView(selectedReceiptDbm);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        imageViewLeftArrow.setOnClickListener(view -> {
            // Arrow taps only move the pager; the resulting onPageSelected call updates the
            // selection, the arrows and the metadata.
            int newPosition = viewPager.getCurrentItem() - 1;

            if (newPosition >= 0) {
                viewPager.setCurrentItem(newPosition);
            }
        });


        imageViewRightArrow.setOnClickListener(view -> {
            int newPosition = viewPager.getCurrentItem() + 1;

            if (viewPager.getAdapter() != null && newPosition < viewPager.getAdapter().getCount())
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        });


        exportButton.setOnClickListener(view -> {
            if (selectedReceiptDbm != null && selectedReceiptDbm.getReceiptName() != null) {

                String extension = AmazonReceiptsUtil.extractReceiptNameExtension(selectedReceiptDbm.getReceiptName());
                // Opens the receipt file using the extension taken from its name, for example
                // "pdf" from "invoice.pdf".
                ReceiptUtil.openNonImageReceipt(selectedReceiptDbm, extension, FullImageActivity.this);
            }
        });

        // The unattached flag is read again here because it decides whether editing stays
        // available while offline.
        boolean isUnAttachedReceipt = extras != null && extras.getBoolean("unAttached");

        // If no internet and not working on a un attached receipt
        if (!checkInternetConnection() && !isUnAttachedReceipt) {
            // Offline and not an unattached receipt: both the payment checkbox and the description
            // are locked, so nothing can be saved without a connection.
            formListRowCheckbox.setEnabled(false);
            editTextDescription.setEnabled(false);
        } else {
            // This listener saves CREDIT_CARD for the currently selected receipt whenever the
            // checkbox reports checked; the checkbox stays disabled in both branches, so only the
            // description differs between them.
            paymentTypeCheckBoxChangedListener = (compoundButton, checked) -> {
                if (checked) {
                    receiptMetaDataService.savePaymentMethod(selectedReceiptDbm, PaymentMethod.CREDIT_CARD);
                }
            };
            formListRowCheckbox.setOnCheckedChangeListener(paymentTypeCheckBoxChangedListener);
            formListRowCheckbox.setEnabled(false);
        }

    }

    private ReceiptAttachedState getAttachedState(final Bundle extras) {
        // "attached" is checked first, so a bundle with both flags set resolves to ATTACHED;
        // neither flag gives UNDEFINED, which loads every receipt of the type.
        if (extras.getBoolean("attached"))
            return ReceiptAttachedState.ATTACHED;
        else if (extras.getBoolean("unAttached"))
            return ReceiptAttachedState.UNATTACHED;
        else
            return ReceiptAttachedState.UNDEFINED;
    }

    private List<ReceiptDbm> getListOfReceipts(ReceiptAttachedState receiptAttachedState) {
        List<ReceiptDbm> listOfReceiptDbm;
        ReceiptDbDao receiptDbDao = new ReceiptDbDao();
        if(receiptAttachedState.equals(ReceiptAttachedState.UNATTACHED))
            listOfReceiptDbm = receiptDbDao.getArrListOfUnattachedReceiptsByType("1");
        else if(receiptAttachedState.equals(ReceiptAttachedState.ATTACHED))
            listOfReceiptDbm = receiptDbDao.getArrListOfAttachedReceiptsByType("1");
        else
            listOfReceiptDbm = receiptDbDao.getArrListOfReceiptsByType("1");
        return listOfReceiptDbm;
    }

    private void setMetaDataView(ReceiptDbm receiptDbm) {
        if (receiptDbm != null) {
            setPaymentMethodView(receiptDbm);
            setDescriptionView(receiptDbm);
        }
    }

    private void setPaymentMethodView(ReceiptDbm receiptDbm) {
        boolean isReceiptCreditCard;
        // Any payment method that the service does not class as cash or default counts as a credit
        // card and ticks the checkbox.
        isReceiptCreditCard = !receiptMetaDataService.isPaymentMethodCashOrDefault(receiptMetaDataService.convertStringToPaymentMethod(receiptDbm.getPaymentMethod()));
        formListRowCheckbox.setChecked(isReceiptCreditCard);
        paymentTypeCheckBoxChangedListener = (compoundButton, checked) -> {
            if (selectedReceiptDbm != null) {
                receiptMetaDataService.savePaymentMethod(selectedReceiptDbm, checked ? PaymentMethod.CREDIT_CARD : PaymentMethod.CASH);
            }
        };
    }

    private void setDescriptionView(ReceiptDbm receiptDbm) {
        final String description = receiptDbm.getReceiptDescription();
        // A null description is stored as "" so the comparison in
        // validateAndSaveReceiptDescription never meets null.
        currentDescription = (description != null) ? description : "";

        if (description != null && !description.isEmpty()) {
            editTextDescription.setText(description);
        }
        else {
            // A missing or empty description shows the receipt name instead; for example, with no
            // description and name "a.jpg" the box shows "a.jpg" while the baseline stays "".
            editTextDescription.setText(receiptDbm.getReceiptName());
        }
    }

    private void setArrowView(int position) {
        // If we are not on the last image we want the right arrow displayed
        if (listOfReceiptDbm != null && listOfReceiptDbm.size() > 0 && position < listOfReceiptDbm.size() - 1) {
            imageViewRightArrow.setVisibility(View.VISIBLE);
        }
        else {
            imageViewRightArrow.setVisibility(View.GONE);
        }

        if (position > 0) {
            imageViewLeftArrow.setVisibility(View.VISIBLE);
        }
        else {
            imageViewLeftArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Saving and publishing happen only when the base class's drawer check lets the back press
        // close the screen.
        if (handleBackPressOnNavigationDrawer()) {
            validateAndSaveReceiptDescription();

            // The possibly edited list is stored under the UPDATED_RECEIPTS key so the calling
            // screen can pick up the changes after the result arrives.
            MemoryUtil.add(JourneyKeyEnum.UPDATED_RECEIPTS.getKey(), listOfReceiptDbm);
            setResult(ReceiptMetaDataService.RESULT_RECEIPT_METADATA_CHANGED, new Intent());
            finish();
        }
    }

    private void validateAndSaveReceiptDescription() {
        // The text is saved only when it differs from both the loaded description and the receipt
        // name, so the name shown as a fallback is never stored as a description; for example,
        // typing "Lunch" over a shown "a.jpg" with a baseline of "" saves "Lunch". Expects
        // selectedReceiptDbm to be non-null.
        boolean isDescriptionInvalid = currentDescription.equals(editTextDescription.getText()) ||
                editTextDescription.getText().equals(selectedReceiptDbm.getReceiptName());
        if (!isDescriptionInvalid) {
            receiptMetaDataService.saveReceiptDescription(selectedReceiptDbm, editTextDescription.getText());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AFTER_EDIT_BITMAP_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Setting a fresh adapter rebuilds every page so edited bitmaps are decoded again,
                // and the saved position is restored afterwards.
                int previousPositionInPager = viewPager.getCurrentItem();
                viewPager.setAdapter(new ImagePagerAdapter());
                viewPager.setCurrentItem(previousPositionInPager);
                // RESULT_OK is passed on so this activity's caller also learns that a receipt
                // image changed.
                setResult(RESULT_OK);
            }
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // An absent list gives zero pages rather than failing.
            return listOfReceiptDbm != null ? listOfReceiptDbm.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ReceiptDbm receiptDbm = (listOfReceiptDbm != null && listOfReceiptDbm.size() > 0) ? listOfReceiptDbm.get(position) : null;
            Bitmap bitmap = null;

            ImageView imageView = new ImageView(getApplicationContext());
            final Drawable drawable = imageView.getDrawable();

            if (drawable != null) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if (bitmapDrawable.getBitmap() != null) {
                    final boolean isRecycled = bitmapDrawable.getBitmap().isRecycled();

                    if (isRecycled) {
                        bitmapDrawable.getBitmap().recycle();
                    }
                }
            }

            boolean exportable = false;

            // Only a receipt with both a path and an image name is decoded from disk. Anything
            // else, including an image name with a null path, gets an extension icon, and is marked
            // exportable when it has a path to open.
            if (receiptDbm != null && receiptDbm.getReceiptPath() != null && AmazonReceiptsUtil.checkReceiptIsImage(receiptDbm.getReceiptName())) {
                String path = receiptDbm.getReceiptPath();
                if (path != null) {
                    bitmap = ReceiptBitMapDao.getbitmapGeneral(path);
                }
            }
            else if (receiptDbm != null) {
                // Non-image receipts, and images without a path, are shown as the icon mapped from
                // their name's extension.
                ReceiptFileIconsEnum iconEnum = ReceiptFileIconsEnum.getFromString(ReceiptUtil.getExtension(receiptDbm.getReceiptName()));
                bitmap = BitmapFactory.decodeResource(getResources(), iconEnum.getResource());
                exportable = receiptDbm.getReceiptPath() != null;
            }

            // Written for every page built, including non-exportable ones, so the page-change
            // handler reads a current value for this position.
            isReceiptExportable.put(position, exportable);
            if (bitmap != null) {
                imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            }
            // The view added here is the same object returned as the page key, which
            // isViewFromObject and destroyItem depend on.
            container.addView(imageView, 0);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view so off-screen pages do not stay attached to the pager.
            container.removeView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
