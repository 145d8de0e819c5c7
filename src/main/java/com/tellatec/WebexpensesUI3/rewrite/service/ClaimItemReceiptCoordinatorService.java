/*
 * Runs the receipt strip at the top of an expense claim item screen. The strip is a pager over the
 * list of attached receipts that shrinks and slides as its app bar scrolls. The constructor finds
 * the views, sizes the strip from the screen height, and wires the pager, the page indicator, the
 * app bar offset listener and the buttons. The add and remove methods change attachedReceipts,
 * which is the adapter's own backing list. Each change is followed by notifyDataSetChanged and
 * updateReceiptControlAvailability, which opens or closes the strip and decides which controls
 * show. The remaining methods move the selected receipt back to the repository, show one receipt
 * full screen as an image or a downloaded PDF, or open the popup that offers the three ways to add
 * a receipt.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.AppBarLayout;
import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.ExpClaimItemsAddEditActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.ReceiptsActivity1;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.claimantJourney.CameraActivity;
import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.customControls.FormListRowButton;
import com.tellatec.WebexpensesUI3.customControls.PagerPageIndicator;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncTaskDelegate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.OpenNonImageCloudReceiptAsync;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.adapters.ReceiptViewPagerAdapter;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.enums.DeviceScreenHeightEnum;
import com.tellatec.WebexpensesUI3.rewrite.enums.IntentKeys;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.models.ReceiptMove;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListViewWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.util.DeviceUtil;
import com.tellatec.WebexpensesUI3.util.LabelUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.util.PermissionsUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;
import com.tellatec.WebexpensesUI3.util.UiUtil;
import com.tellatec.WebexpensesUI3.vision.ImageViewTouchScroll;
import com.tellatec.WebexpensesUI3.ws.Constants;
import com.tellatec.WebexpensesUI3.ws.WbxWebServiceType;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * T must be both a BaseActivity and an IClaimItemIdActivity, so one reference serves for finding
 * views, starting activities and reading the claim item. Paths that need the add/edit screen's
 * instance state cast it to ExpClaimItemsAddEditActivity. The availability check, moveReceipt and
 * addReceiptClickListener do that cast only when isClaimItemEditActivity is true.
 */
public class ClaimItemReceiptCoordinatorService<T extends BaseActivity & IClaimItemIdActivity> {

    /**
     * Passed to PermissionsUtil when a non-image receipt without an overlay is opened. Android
     * hands the same code back with the permission result, so the activity can tell this request
     * apart from others.
     */
    public static final int PDF_RECEIPT_VIEW_PERMISSION_REQUEST_CODE = 24;

    private final AppBarLayout receiptGenieAppBarLayout;
    private final LinearLayout receiptGenieCollapsedDetailsLayout;
    private final TextView receiptGenieCollapsedPageText;
    private final ViewPager2 receiptPager;
    private final LinearLayout receiptGenieControls;
    private final LinearLayout receiptGenieControlsRotate;
    private final PagerPageIndicator receiptPageIndicator;
    private final FormListRowButton addReceiptHeader;

    /**
     * Built over attachedReceipts itself rather than a copy, so every change to that list must be
     * followed by notifyDataSetChanged before the pager reads positions again.
     */
    private final ReceiptViewPagerAdapter<T> adapterViewReceiptsAttachment;

    /**
     * Page order equals list order, so the pager's current item is used directly as an index into
     * this list.
     */
    private final List<Receipt> attachedReceipts = new ArrayList<>();
    /**
     * Pager height and width in pixels when the strip is fully open. It is set once in the
     * constructor from the screen size class and is also the starting point for every collapse
     * calculation.
     */
    private final Integer EXPAND_GENIE_WITH_RECEIPTS_SIZE;
    /**
     * Pager width in pixels when fully collapsed; getDimension has already converted the resource
     * to pixels.
     */
    private final Float COLLAPSE_GENIE_HAS_RECEIPTS_SIZE;
    /**
     * Width of the control columns while the strip is open; the collapsed width below replaces it
     * once the strip closes far enough.
     */
    private final Float EXPAND_GENIE_HAS_RECEIPTS_CONTROLS_WIDTH;
    private final Float COLLAPSE_GENIE_HAS_RECEIPTS_CONTROLS_WIDTH;

    /**
     * Fraction of the scroll range beyond which the collapsed "x of N" details fade in.
     */
    private static final float RECEIPT_GENIE_STATE_SWITCH_POINT_COLLAPSED = 0.8F; // in %
    /**
     * Fraction of the scroll range beyond which the pager starts sliding left while it shrinks.
     */
    private static final float RECEIPT_GENIE_STATE_SWITCH_POINT_EXPANDED = 0.5F; // in %
    /**
     * Fraction of the scroll range at which the pager starts to shrink. It is computed on the
     * first offset event after the strip becomes visible.
     */
    private Float receiptGenieStartExpandedY = 0.0F;
    /**
     * Equals 1 / (1 - start fraction) and rescales the rest of the scroll range to 0..1. For
     * example, a start of 0.4 gives a weight of about 1.67.
     */
    private Float receiptGenieCollapseAnimationChangeWeight = 0.0F;
    /**
     * Last app bar offset handled, so that repeated callbacks with the same offset cause no
     * relayout; it is null until the first event.
     */
    private Integer receiptGenieResizeLasOffset = null;
    /**
     * Records which control width was last applied, so that layout params are only rewritten when
     * the size really changes.
     */
    private boolean currentControlExpandedSize = true;
    private boolean isAppbarCalculated = false;
    /**
     * Whether the controls are in their open state; the page indicator is only shown while this is
     * true.
     */
    private boolean expanded = true;
    /**
     * True while the strip has its open height. The offset listener ignores all events while this
     * is false.
     */
    private boolean genieVisible = false;
    /**
     * Ensures the expanded sizes are applied once, the first time receipts appear.
     */
    private boolean firstResizeDone = false;
    /**
     * Set by addAllReceipt. A move then sends the receipt's date taken instead of the claim's
     * modified date and leaves the claim's date unchanged.
     */
    private boolean isCreditCardReceipt = false;

    private final T claimItemActivity;
    private final boolean isClaimItemEditActivity;

    public ClaimItemReceiptCoordinatorService(T claimItemActivity, boolean isClaimItemEditActivity) {
        this.claimItemActivity = claimItemActivity;
        this.isClaimItemEditActivity = isClaimItemEditActivity;

        receiptGenieAppBarLayout = claimItemActivity.findViewById(R.id.receipt_genie_app_bar_layout);
        receiptGenieCollapsedDetailsLayout = claimItemActivity.findViewById(R.id.receipt_genie_collapsed_details_layout);
        receiptGenieCollapsedPageText = claimItemActivity.findViewById(R.id.receipt_genie_collapsed_page_text);
        receiptPager = claimItemActivity.findViewById(R.id.receipt_genie_pager);
        receiptGenieControls = claimItemActivity.findViewById(R.id.receipt_genie_controls);
        receiptGenieControlsRotate = claimItemActivity.findViewById(R.id.receipt_genie_controls_rotate);
        ImageView ga = claimItemActivity.findViewById(R.id.receipt_genie_controls_add);
        ImageView gr = claimItemActivity.findViewById(R.id.receipt_genie_controls_remove);
        ImageView rotateImage = claimItemActivity.findViewById(R.id.receipt_genie_controls_rotate_image);
        receiptPageIndicator = claimItemActivity.findViewById(R.id.receipt_genie_page_indicators);
        addReceiptHeader = claimItemActivity.findViewById(R.id.add_receipt_header);

        // The open strip size comes from the screen height in pixels: a LARGE screen gets half of
        // it, a SMALL screen gets a third less half the nav bar height, and any other screen gets
        // a third. For example, 1920 px on a normal screen gives 640.
        int deviceHeight = claimItemActivity.getBaseContext().getResources().getDisplayMetrics().heightPixels;
        DeviceUtil deviceUtil = new DeviceUtil();
        DeviceScreenHeightEnum deviceSize = deviceUtil.getDeviceSize(deviceHeight);
        if (deviceSize == DeviceScreenHeightEnum.LARGE) {
            EXPAND_GENIE_WITH_RECEIPTS_SIZE = deviceHeight / 2;
        } else if (deviceSize == DeviceScreenHeightEnum.SMALL) {
            float alsoReduceNavbarHeight = claimItemActivity.getResources().getDimension(R.dimen.navbar_button_bar_height) / 2;
            // deviceHeight / 3 is integer division before the float subtraction. For example, 1280
            // px with a 112 px nav bar gives 426 - 56 = 370.0, which becomes 370.
            EXPAND_GENIE_WITH_RECEIPTS_SIZE = (Float.valueOf(deviceHeight / 3 - alsoReduceNavbarHeight)).intValue();
        } else {
            EXPAND_GENIE_WITH_RECEIPTS_SIZE = deviceHeight / 3;
        }

        // The three resource sizes are read once, as pixel floats, and then used by every resize.
        this.COLLAPSE_GENIE_HAS_RECEIPTS_SIZE = claimItemActivity.getResources().getDimension(R.dimen.receipt_appbar_receipt_collapse_size);
        this.EXPAND_GENIE_HAS_RECEIPTS_CONTROLS_WIDTH = claimItemActivity.getResources().getDimension(R.dimen.receipt_appbar_control_expand_size);
        this.COLLAPSE_GENIE_HAS_RECEIPTS_CONTROLS_WIDTH = claimItemActivity.getResources().getDimension(R.dimen.receipt_appbar_control_collapse_size);

        // Tapping a page opens the full-screen viewer for the receipt that is currently selected.
        this.adapterViewReceiptsAttachment = new ReceiptViewPagerAdapter<>(this.attachedReceipts, claimItemActivity, v -> showReceiptFullViewModal());
        receiptPager.setAdapter(this.adapterViewReceiptsAttachment);
        // Pages can't be rebuilt from saved state, as their receipts aren't saved with them; after
        // a rotation the pager makes new ones for the receipts that the screen loads again.
        receiptPager.setSaveEnabled(false);
        // Each page change refreshes the "x of N" text and the visibility of the controls.
        ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateReceiptControlAvailability();
            }
        };
        receiptPager.registerOnPageChangeCallback(pageChangeListener);
        receiptPageIndicator.setViewPager(receiptPager);
        // Run once while the list is still empty, so the strip stays closed and the add header
        // shows only if adding is allowed.
        updateReceiptControlAvailability();

        // Receipt resizing magic happens through these
        receiptGenieAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, i) -> {
            // The offset i is 0 when the bar is fully open and -totalScrollRange when it is fully
            // collapsed. While the strip is hidden there is nothing to resize.
            if (!genieVisible) {
                return;
            }
            if (!this.isAppbarCalculated) {
                // The start fraction is |barHeight - openSize| / scrollRange. For example, a bar
                // of 900 px, an open size of 640 and a range of 700 give 260/700 ≈ 0.371, and the
                // weight is 1 / (1 - 0.371) ≈ 1.59.
                receiptGenieStartExpandedY = Math.abs((float) (appBarLayout.getHeight() - EXPAND_GENIE_WITH_RECEIPTS_SIZE) / (float) appBarLayout.getTotalScrollRange());
                receiptGenieCollapseAnimationChangeWeight = 1.0F / (1.0F - receiptGenieStartExpandedY);
                isAppbarCalculated = true;
            }

            // The fraction passed on is |i| / range. For example, i = -350 with a range of 700
            // gives 0.5.
            if (receiptGenieResizeLasOffset == null || i != receiptGenieResizeLasOffset) {
                receiptGenieResizeLasOffset = i;
                updateGenieViews(Math.abs((float) i / (float) appBarLayout.getTotalScrollRange()), appBarLayout, i);
            }
        });

        // Each control is optional in the layout, so a click handler is attached only when the
        // view was found.
        if (addReceiptHeader != null) {
            addReceiptHeader.setOnClickListener(v -> {
              showAddReceiptPopup();
            });
        }

        if (ga != null) {
            ga.setOnClickListener(v -> showAddReceiptPopup());
        }

        if (gr != null) {
            // The remove control does not delete the receipt; it sends it back to the repository
            // through moveReceipt.
            gr.setOnClickListener(v -> moveReceipt());
        }

        if (rotateImage != null) {
            // Rotation is handed to SaveInProgressEditService on the add/edit activity.
            rotateImage.setOnClickListener(v -> new SaveInProgressEditService((ExpClaimItemsAddEditActivity) claimItemActivity).rotateImage(true));
        }
    }

    /**
     * Resizes the strip for a scroll fraction from 0 (open) to 1 (collapsed), where offset is the
     * raw app bar offset. Past the start fraction, the height follows the offset pixel for pixel
     * while the width moves linearly toward the collapsed size. For example, with a start of 0.371
     * and a weight of 1.59, a fraction of 0.7 gives a change of 0.523. With sizes of 640 and 200,
     * the width is 640 - 440 × 0.523 ≈ 410.
     */
    private void updateGenieViews(Float percentScrolledTowardsEnd, AppBarLayout appBarLayout, int offset) {
        // Alpha is reset on each call so the pager is fully visible whatever state it was in
        // before.
        receiptPager.setAlpha(1F);

        if (percentScrolledTowardsEnd > receiptGenieStartExpandedY) {
            float changePercentage = (percentScrolledTowardsEnd - receiptGenieStartExpandedY) * receiptGenieCollapseAnimationChangeWeight;
            // update ga height to collapse, reduce graduallly
            float newScrollPagerWidth = EXPAND_GENIE_WITH_RECEIPTS_SIZE - ((EXPAND_GENIE_WITH_RECEIPTS_SIZE - COLLAPSE_GENIE_HAS_RECEIPTS_SIZE) * changePercentage);

            ViewGroup.LayoutParams newParams = receiptPager.getLayoutParams();
            // Adding the negative offset to the open size shrinks the height with the scroll. For
            // example, an offset of -490 leaves 150 px.
            newParams.height = offset + EXPAND_GENIE_WITH_RECEIPTS_SIZE;
            newParams.width = Math.round(newScrollPagerWidth);
            receiptPager.setLayoutParams(newParams);

            // The details layout takes the same height as the pager so the "x of N" text lines up
            // with it.
            newParams = receiptGenieCollapsedDetailsLayout.getLayoutParams();
            newParams.height = offset + EXPAND_GENIE_WITH_RECEIPTS_SIZE;
            receiptGenieCollapsedDetailsLayout.setLayoutParams(newParams);

            // update ga offset
            if (percentScrolledTowardsEnd > RECEIPT_GENIE_STATE_SWITCH_POINT_EXPANDED) {
                // do not alter position until we reach half way point
                float editRatio = (float) (appBarLayout.getWidth() - newScrollPagerWidth) / 2F;
                // The shift is half the space left beside the pager, scaled by the change. For
                // example, a 1080 px bar and a 410 px pager give 335 × 0.523 ≈ 175 px to the left.
                receiptPager.setTranslationX(-(editRatio * changePercentage));
            }

            // Before fading in over 250 ms, alpha is set to 0 so the animation starts from
            // transparent rather than jumping to full opacity.
            if (percentScrolledTowardsEnd > RECEIPT_GENIE_STATE_SWITCH_POINT_COLLAPSED) {
                if (receiptGenieCollapsedDetailsLayout.getVisibility() != View.VISIBLE) {
                    if (receiptGenieCollapsedDetailsLayout.getAlpha() == 1) {
                        receiptGenieCollapsedDetailsLayout.setAlpha(0F);
                    }
                    receiptGenieCollapsedDetailsLayout.setVisibility(View.VISIBLE);
                    receiptGenieCollapsedDetailsLayout.animate().setDuration(250).alpha(1F);
                }
            } else {
                // Below the 0.8 point the details are hidden again, with a 250 ms fade to
                // transparent.
                if (receiptGenieCollapsedDetailsLayout.getVisibility() != View.GONE) {
                    if (receiptGenieCollapsedDetailsLayout.getAlpha() == 1) {
                        receiptGenieCollapsedDetailsLayout.setAlpha(1F);
                    }
                    receiptGenieCollapsedDetailsLayout.setVisibility(View.GONE);
                    receiptGenieCollapsedDetailsLayout.animate().setDuration(250).alpha(0F);
                }
            }
            // Only horizontal movement is used, so any earlier vertical translation is cleared.
            receiptPager.setTranslationY(0);

            // Update control positioning
            if (percentScrolledTowardsEnd > 0.1 && percentScrolledTowardsEnd < 0.9) {
                // Between 0.1 and 0.9 the strip is in transition, so the controls are hidden and
                // their offset is reset. The page indicator is also hidden, because expanded
                // becomes false.
                if (this.receiptGenieControls != null) {
                    this.receiptGenieControls.setTranslationY(0F);
                    this.receiptGenieControlsRotate.setTranslationY(0F);

                    this.receiptGenieControls.setVisibility(View.INVISIBLE);
                    this.receiptGenieControlsRotate.setVisibility(View.INVISIBLE);
                }
                this.expanded = false;
                // Hide pager indicator if hidden controls
                if (receiptPageIndicator.getVisibility() == View.VISIBLE) {
                    receiptPageIndicator.setVisibility(View.GONE);
                }
            } else {
                // This branch runs at either end of the range, where the fraction is 0.1 or less,
                // or 0.9 or more. Below 0.9 the controls take the open size; from 0.9 up they take
                // the collapsed size. Availability is then checked again, which can show the
                // controls and indicator once more.
                boolean shouldBeExpandedSizeControls = percentScrolledTowardsEnd < 0.9;
                this.setReceiptControlsExpanded(shouldBeExpandedSizeControls);
                updateReceiptControlAvailability();
            }
        } else {
            // update ga height to back to expanded
            ViewGroup.LayoutParams newParams = receiptPager.getLayoutParams();
            // At or below the start fraction the pager is a square of the open size, and any
            // horizontal shift is undone below.
            if (newParams.height != EXPAND_GENIE_WITH_RECEIPTS_SIZE) {
                newParams.height = EXPAND_GENIE_WITH_RECEIPTS_SIZE;
            }
            if (newParams.width != EXPAND_GENIE_WITH_RECEIPTS_SIZE) {
                newParams.width = EXPAND_GENIE_WITH_RECEIPTS_SIZE;
            }
            receiptPager.setLayoutParams(newParams);

            newParams = receiptGenieCollapsedDetailsLayout.getLayoutParams();
            newParams.height = EXPAND_GENIE_WITH_RECEIPTS_SIZE;
            receiptGenieCollapsedDetailsLayout.setLayoutParams(newParams);

            setReceiptControlsExpanded(true);
            updateReceiptControlAvailability();
            receiptPager.setTranslationX(0F);
        }
    }

    /**
     * Collapsing pushes both control columns down by (open size - collapsed size) so they line up
     * with the shrunken pager. For example, 640 - 200 moves them 440 px. Widths change only when
     * currentControlExpandedSize says the other size is in place. The method returns early only
     * when both views are missing.
     */
    private void setReceiptControlsExpanded(boolean expand) {
        if (this.receiptGenieControls == null && this.receiptGenieControlsRotate == null) {
            return;
        }
        this.expanded = expand;
        if (!expand) {
            this.receiptGenieControls.setTranslationY(EXPAND_GENIE_WITH_RECEIPTS_SIZE - COLLAPSE_GENIE_HAS_RECEIPTS_SIZE);
            this.receiptGenieControlsRotate.setTranslationY(EXPAND_GENIE_WITH_RECEIPTS_SIZE - COLLAPSE_GENIE_HAS_RECEIPTS_SIZE);
            if (this.currentControlExpandedSize) {
                ViewGroup.LayoutParams cParams = this.receiptGenieControls.getLayoutParams();
                ViewGroup.LayoutParams rotateControlParams = this.receiptGenieControlsRotate.getLayoutParams();
                cParams.width = COLLAPSE_GENIE_HAS_RECEIPTS_CONTROLS_WIDTH.intValue();
                rotateControlParams.width = COLLAPSE_GENIE_HAS_RECEIPTS_CONTROLS_WIDTH.intValue();
                this.receiptGenieControls.setLayoutParams(cParams);
                this.receiptGenieControlsRotate.setLayoutParams(rotateControlParams);
                this.currentControlExpandedSize = false;
            }
        } else {
            this.receiptGenieControls.setTranslationY(0F);
            this.receiptGenieControlsRotate.setTranslationY(0F);
            if (!this.currentControlExpandedSize) {
                ViewGroup.LayoutParams cParams = this.receiptGenieControls.getLayoutParams();
                cParams.width = EXPAND_GENIE_HAS_RECEIPTS_CONTROLS_WIDTH.intValue();
                this.receiptGenieControls.setLayoutParams(cParams);
                ViewGroup.LayoutParams rotateCParams = this.receiptGenieControlsRotate.getLayoutParams();
                rotateCParams.width = EXPAND_GENIE_HAS_RECEIPTS_CONTROLS_WIDTH.intValue();
                this.receiptGenieControlsRotate.setLayoutParams(rotateCParams);
                this.currentControlExpandedSize = true;
            }
        }
    }

    private void updateReceiptControlAvailability() {
        // Add is allowed only on the add/edit screen and only when the item is not isSip. It is
        // also refused for an ACR item unless the claim is attached. The rotate control is shown
        // for isSip items only.
        boolean isSipClaimItem = isClaimItemEditActivity && ((ExpClaimItemsAddEditActivity) claimItemActivity).getInstanceState().isSip();

        boolean addButtonEnabled = isClaimItemEditActivity
                && !isSipClaimItem
                && (!((ExpClaimItemsAddEditActivity) this.claimItemActivity).getInstanceState().isAcr() // We don't enable control on ACR claim item form
                || ((ExpClaimItemsAddEditActivity) this.claimItemActivity).getInstanceState().isClaimAttached());

        // The indicator is redrawn on every call so its dots match the current count.
        receiptPageIndicator.refreshView();
        if (hasReceipts()) {
            int count = receiptCount();
            // Update "x of N"
            receiptGenieCollapsedPageText.setText(String.format("%s of %s", receiptPager.getCurrentItem() + 1, count));

            // With receipts attached, the strip's own add control takes over from the header
            // button.
            if (this.addReceiptHeader != null) {
                this.addReceiptHeader.setVisibility(View.GONE);
            }

            if (this.receiptGenieControls != null) {
                this.receiptGenieControls.setVisibility(addButtonEnabled ? View.VISIBLE : View.GONE);
            }

            if (this.receiptGenieControlsRotate != null) {
                this.receiptGenieControlsRotate.setVisibility(isSipClaimItem ? View.VISIBLE : View.GONE);
            }

            // Several dots only make sense for more than one receipt, and they are hidden while
            // the controls are in their collapsed state.
            receiptPageIndicator.setVisibility(count > 1 && expanded ? View.VISIBLE : View.GONE);
            receiptGenieAppBarLayout.setVisibility(View.VISIBLE);

            // When the strip first opens, updateGenieViews is called with a fraction of 0 so the
            // pager gets the square open size. The offset passed is not used in that branch.
            // Setting genieVisible afterwards lets the offset listener start resizing.
            if (!genieVisible) {
                if (!firstResizeDone) {
                    firstResizeDone = true;
                    updateGenieViews(0F, receiptGenieAppBarLayout, -receiptGenieAppBarLayout.getTotalScrollRange());
                }

                UiUtil.setViewGroupHeight(receiptGenieAppBarLayout, EXPAND_GENIE_WITH_RECEIPTS_SIZE);
                genieVisible = true;
            }
        } else {
            // Turn of layout if current view. Otherwise ignore
            if (genieVisible) {
                // When the last receipt is gone, the controls are hidden and the bar's height is
                // set to 0. The header button then becomes the only way to add, if adding is
                // allowed.
                if (this.receiptGenieControls != null) {
                    this.receiptGenieControls.setVisibility(View.GONE);
                    this.receiptGenieControlsRotate.setVisibility(View.GONE);
                }
                UiUtil.setViewGroupHeight(receiptGenieAppBarLayout, 0);
                genieVisible = false;
            }
            if (this.addReceiptHeader != null) {
                this.addReceiptHeader.setVisibility(addButtonEnabled ? View.VISIBLE : View.GONE);
            }
        }
    }

    public boolean hasReceipts() {
        return !this.attachedReceipts.isEmpty();
    }

    public int receiptCount() {
        return this.attachedReceipts.size();
    }

    public List<Receipt> getAttachedReceipts() {
        // Returns the live list, so any change made through it skips the adapter refresh that the
        // add and remove methods perform.
        return this.attachedReceipts;
    }

    /**
     * Two receipts count as the same if their db rows are equal or share a rowId, or if their
     * receipt paths match (the name is used when the path is null), or if their image data paths
     * match. For example, two rows with no rowId and no path, both named "a.jpg", are duplicates.
     * On an empty list the result is false.
     */
    public boolean containsReceipt(Receipt match) {
        if (hasReceipts()) {
            for (Receipt receipt : this.getAttachedReceipts()) {
                if (receipt.getReceiptDbm() != null && match.getReceiptDbm() != null) {
                    if (receipt.getReceiptDbm().equals(match.getReceiptDbm())
                            || (receipt.getReceiptDbm().getRowId() != null
                            && receipt.getReceiptDbm().getRowId().equals(match.getReceiptDbm().getRowId()))) {
                        return true;
                    } else {
                        String one = match.getReceiptDbm().getReceiptPath() != null
                                ? match.getReceiptDbm().getReceiptPath() : match.getReceiptDbm().getReceiptName();
                        String two = receipt.getReceiptDbm().getReceiptPath() != null
                                ? receipt.getReceiptDbm().getReceiptPath() : receipt.getReceiptDbm().getReceiptName();
                        if (one != null && one.equals(two)) {
                            return true;
                        }
                    }
                }
                if (receipt.getImageDataPath() != null && match.getImageDataPath() != null) {
                    if (receipt.getImageDataPath().equals(match.getImageDataPath())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Every add overload ends in addReceipt(Receipt, boolean); the shorter ones default to
     * redrawing and to not being from a credit card.
     */
    public void addReceipt(ReceiptDbm receiptDbm) {
        this.addReceipt(receiptDbm, true);
    }

    public boolean addReceipt(ReceiptDbm receiptDbm, boolean redraw) {
        return this.addReceipt(receiptDbm, redraw, false);
    }

    public boolean addReceipt(ReceiptDbm receiptDbm, boolean redraw, boolean fromCreditCard) {
        Receipt receipt = new Receipt(receiptDbm);
        // A receipt from a credit card is marked to build its full URL from its receipt path.
        receipt.setUseReceiptPathForFullUrl(fromCreditCard);
        return this.addReceipt(receipt, redraw);
    }

    public void addReceipt(Receipt receipt) {
        this.addReceipt(receipt, true);
    }

    /**
     * Returns false for a duplicate and leaves the list unchanged. Passing redraw = false lets
     * batch callers refresh the adapter only once.
     */
    public boolean addReceipt(Receipt receipt, boolean redraw) {
        if (!containsReceipt(receipt)) {
            getAttachedReceipts().add(receipt);

            if (redraw) {
                adapterViewReceiptsAttachment.notifyDataSetChanged();
                updateReceiptControlAvailability();
            }
            return true;
        } else {
            return false;
        }
    }

    public void addAllReceipt(List<ReceiptDbm> receipts) {
        this.addAllReceipt(receipts, false);
    }

    /**
     * Acts only when the screen came from a credit card transaction and the intent carries the
     * matched receipt key. The row is looked up by that key as a string, and nothing happens if it
     * is not found. A found row is added as a credit card receipt and a toast confirms it.
     */
    public void addCcMatchedReceipt(Intent fromIntent, boolean fromCCTransaction) {
        if (fromCCTransaction && fromIntent != null && fromIntent.getExtras() != null && IntentKeys.CC_MATCHED_RECEIPT_PK.hasValue(fromIntent)) {
            Long ccMatchedReceiptPk = IntentKeys.CC_MATCHED_RECEIPT_PK.fromIntent(fromIntent, Long.class);
            ReceiptDbm receiptDbm = (new ReceiptDbDao()).getAReceipt(ccMatchedReceiptPk.toString());
            if (receiptDbm != null) {
                this.addReceipt(receiptDbm, true, true);
                ToastUtil.showToast(this.claimItemActivity, this.claimItemActivity.getResources().getString(R.string.cc_matched_receipt_dialog), Toast.LENGTH_LONG);
            }
        }
    }

    public void addAllReceipt(List<ReceiptDbm> receipts, boolean fromCCTransaction) {
        // The flag is stored before the null check, so even a null list changes which date a later
        // move sends.
        this.isCreditCardReceipt = fromCCTransaction;

        if (receipts == null) { return; }
        boolean isChanged = false;
        for (ReceiptDbm receiptDbm : receipts) {
            // The return value here only means the receipt was newly added; any newly added
            // receipt makes the single refresh below run.
            boolean needUpload = addReceipt(receiptDbm, false, fromCCTransaction);
            if (needUpload) {
                isChanged = true;
            }
        }
        if (isChanged) {
            adapterViewReceiptsAttachment.notifyDataSetChanged();
            updateReceiptControlAvailability();
        }
    }

    public Receipt getSelectedReceipt() {
        if (!hasReceipts()) {
            return null;
        }

        // The pager position is used directly as the index, which relies on the pager and the list
        // having the same order.
        return this.attachedReceipts.get(receiptPager.getCurrentItem());
    }

    public void removeReceipt(Receipt receipt) {
        // Removal uses Receipt.equals and is followed by a refresh, so the strip closes if the
        // list is now empty.
        this.attachedReceipts.remove(receipt);
        adapterViewReceiptsAttachment.notifyDataSetChanged();
        updateReceiptControlAvailability();
    }

    /**
     * Each receipt's key is the first non-blank value among receipt path, receipt name, rowId,
     * image data path and guid. For example, a receipt with no db row but an image path "/p/x.jpg"
     * yields "/p/x.jpg". If all are blank, the entry may be null or blank.
     */
    public List<String> getListReceiptIdentifyingPaths() {
        if (!hasReceipts()) { return new ArrayList<>(); }
        List<String> resultList = new ArrayList<>();

        for (Receipt receipt : getAttachedReceipts()) {
            String identifyingPath = null;
            if (receipt.getReceiptDbm() != null) {
                identifyingPath = receipt.getReceiptDbm().getReceiptPath() != null ? receipt.getReceiptDbm().getReceiptPath() :
                        receipt.getReceiptDbm().getReceiptName();
                if (identifyingPath == null || identifyingPath.trim().isEmpty()) {
                    identifyingPath = receipt.getReceiptDbm().getRowId();
                }
            }
            if (identifyingPath == null || identifyingPath.trim().isEmpty()) {
                identifyingPath = receipt.getImageDataPath();
            }
            if (identifyingPath == null || identifyingPath.trim().isEmpty()) {
                identifyingPath = receipt.getGuid();
            }
            resultList.add(identifyingPath);
        }
        return resultList;
    }

    private void removeSelectedReceipt() {
        if (hasReceipts()) {
            ReceiptDbDao rDao = new ReceiptDbDao();
            Receipt selectedReceipt = getSelectedReceipt();
            if (selectedReceipt == null) {
                return;
            }
            ReceiptDbm selectedDbm = selectedReceipt.getReceiptDbm();

            // The row is only flagged with deletion "1" and updated, not deleted, and only when it
            // has a rowId and a source type. In every case the receipt then leaves the list and
            // the adapter is refreshed.
            if (selectedDbm != null && selectedDbm.getRowId() != null && selectedDbm.getResourceRootType() != null) {
                selectedDbm.setDeletion("1");
                rDao.manipulateReceipt(selectedDbm, selectedDbm.getRowId(), CrudOperation.UPDATE, null, null, null, null);
            }
            this.attachedReceipts.remove(selectedReceipt);
            adapterViewReceiptsAttachment.notifyDataSetChanged();
        }
    }

    /**
     * Sends the selected receipt back to the receipt repository. It runs only on the add/edit
     * screen and needs a connection. A web receipt not tied to a claim item is simply detached. A
     * receipt that is uploaded or tied to a claim item goes through ReceiptsMoveService. Any other
     * receipt goes through the repository upload task.
     */
    private void moveReceipt() {
        if (!isClaimItemEditActivity) { return; }
        final ExpClaimItemsAddEditActivity activity = (ExpClaimItemsAddEditActivity) claimItemActivity;

        // Both messages pass through the "claim.receipts" custom label, so configured wording
        // replaces the default strings.
        String moveSuccess = LabelUtil.getCustomString("claim.receipts", SubApp.getApp().getString(R.string.receipt_move_success));
        String moveInProgress = LabelUtil.getCustomString("claim.receipts", SubApp.getApp().getString(R.string.receipt_move_in_progress));
        if (BaseActivity.checkInternetConnection() == false) {
            activity.showNoInternetConnectionMessage();
            return;
        }
        if (hasReceipts()) {
            // The progress dialog cannot be cancelled, so each exit path below dismisses it
            // itself.
            final ProgressDialog progressDialog = AlertDialogUtil.CreateProgressDialog(claimItemActivity);
            progressDialog.setMessage(moveInProgress);
            progressDialog.setCancelable(false);
            progressDialog.show();

            final Receipt targetReceipt = getSelectedReceipt();
            if (targetReceipt == null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                return;
            }
            ReceiptDbm targeDbm = targetReceipt.getReceiptDbm();
            String imagePath = targetReceipt.getImageDataPath();
            // The path falls back from the image data path to the row's receipt path and then to
            // its name. With none of these, the receipt cannot be located and the move stops.
            if (imagePath == null && targeDbm != null) {
                if (targeDbm.getReceiptPath() != null) {
                    imagePath = targeDbm.getReceiptPath();
                } else if (targeDbm.getReceiptName() != null) {
                    imagePath = targeDbm.getReceiptName();
                }
            }
            // No state supported to support that. So, if it can't be resolved, we can't handle it.
            if (imagePath == null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                return;
            }

            ReceiptDbm finalReceiptIntermediate;
            ReceiptDbDao receiptDao = new ReceiptDbDao();
            ArrayList<ReceiptDbm> ar = new ArrayList<>();
            // Web receipt not tied to a claim item: only detach it from the form.
            if ((targeDbm == null && imagePath.startsWith("http"))
                    || (targeDbm
                    != null && targeDbm.getClaimItemPk() == null
                    && targeDbm.getResourceRootType() == ReceiptSourceType.WEB)) {
                // Only the form loses the receipt; no database row or server call is involved on
                // this route.
                this.removeReceipt(targetReceipt);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AlertDialog.Builder fileMoveSuccessDialog = AlertDialogUtil.build(claimItemActivity);
                fileMoveSuccessDialog.setCancelable(false);
                fileMoveSuccessDialog.setMessage(moveSuccess);
                fileMoveSuccessDialog.setPositiveButton("OK", (dialogInterface, value) -> {

                });
                fileMoveSuccessDialog.show();
                return;
            } else {
                // We could have a reference to ReceiptDbm from ReceiptPath in cases where we're bringing in from the phone
                if (targeDbm == null) {
                    // A phone image with no row is first saved into the app's folder under the
                    // public Pictures directory. Its row is then found again by folder path plus
                    // file name. The claim item key passed is -1 when none is selected.
                    File MyDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            , Constants.WEBEXPENSES_NAME);
                    ReceiptUtil.saveGalleryImage(imagePath, false, activity.getInstanceState().getSelectedClaimItemPk() == null ? -1L : Long.parseLong(activity.getInstanceState().getSelectedClaimItemPk()), null);
                    // The file name is whatever follows the last "/". For example, "/a/b/img.jpg"
                    // gives "img.jpg", and a path with no slash is kept whole.
                    String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());
                    targeDbm = receiptDao.getAReceipt("receiptpath", MyDir + File.separator + fileName);
                    // Clearing the upload fields and the claim item link makes the uploaded check
                    // below fail, so a phone image always takes the upload-task route.
                    targeDbm.setReceiptAmazonPath(null);
                    targeDbm.setClaimItemPk(null);
                    targeDbm.setReceiptUploaded(false);
                    targeDbm.setReceiptId(null);
                }
                finalReceiptIntermediate = targeDbm;
            }
            // The single-element list feeds the upload task, while listViewWsm carries the receipt
            // name for the move service.
            ar.add(finalReceiptIntermediate);
            ListViewWsm listViewWsm = new ListViewWsm<String>();
            List<String> resultList = new ArrayList<>();
            resultList.add(finalReceiptIntermediate.getReceiptName());
            listViewWsm.setResultList(resultList);

            final ReceiptDbm finalReceipt = finalReceiptIntermediate;
            // A receipt that is already uploaded or tied to a claim item is moved on the server.
            // The date sent is the receipt's date taken for credit card receipts and the claim's
            // modified date otherwise.
            if ((finalReceipt.getReceiptUploaded() != null && finalReceipt.getReceiptUploaded()) || finalReceipt.getClaimItemPk() != null) {
                ReceiptsMoveService receiptsMoveService = new ReceiptsMoveService(listViewWsm, activity.getInstanceState().getClaimItemId(),
                        this.isCreditCardReceipt ? finalReceipt.getReceiptDateTaken() : activity.getInstanceState().getClaimDbm().getDateModified(), WbxWebServiceType.MOVE_RECEIPTS_TO_REPOSITORY_CLAIMITEM_SERVICE_ID, new AsyncTaskDelegate() {
                    @Override
                    public void onAsyncTaskFail(Object returnValue) {
                        // On failure, the server's message is shown after the progress dialog is
                        // dismissed, and the receipt stays attached.
                        String errorMessage = ((ReceiptMove) returnValue).getErrorMessage();
                        AlertDialog.Builder builder = AlertDialogUtil.build(claimItemActivity);
                        builder.setCancelable(false);
                        builder.setMessage(errorMessage);
                        builder.setPositiveButton("OK", (dialogInterface, value) -> {

                        });
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        builder.show();

                    }

                    @Override
                    public void onAsyncTaskSuccess(Object returnValue) {
                        // On success, the claim's modified date is saved unless this is a credit
                        // card receipt, and the claim item takes the returned date. The count
                        // check runs before removal, so a count of 1 gives 0, which sets receipts
                        // to "0" and clears the attachment flag. Only then is the receipt removed
                        // from the list and its local row deleted.
                        ReceiptMove receiptMove = (ReceiptMove) returnValue;
                        // Update claim date modified.
                        // Remove receipt from self -> Update claim item -> Remove last DB record
                        ClaimDbDao claimDbDao = new ClaimDbDao();
                        if (!isCreditCardReceipt) {
                            activity.getInstanceState().getClaimDbm().setDateModified(receiptMove.getDateModified());
                            claimDbDao.manipulateClaim(activity.getInstanceState().getClaimDbm(), activity.getInstanceState().getClaimDbm().getRowId(), CrudOperation.UPDATE);
                        }

                        ClaimItemDbDao claimItemDbDao = new ClaimItemDbDao();
                        activity.getInstanceState().getClaimItemDbmInEdit().setDateModified(receiptMove.getDateModified());
                        if (receiptCount() - 1 <= 0) {
                            activity.getInstanceState().getClaimItemDbmInEdit().setReceipts("0");
                            activity.getInstanceState().getClaimItemDbmInEdit().setHasAttachment(false);
                        }
                        claimItemDbDao.manipulateClaimItem(activity.getInstanceState().getClaimItemDbmInEdit(), activity.getInstanceState().getClaimItemDbmInEdit().getRowId(), CrudOperation.UPDATE);
                        removeReceipt(targetReceipt);
                        ReceiptDbDao rdao = new ReceiptDbDao();
                        rdao.deleteReceipt(finalReceipt.getRowId());
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        AlertDialog.Builder builder = AlertDialogUtil.build(claimItemActivity);
                        builder.setCancelable(false);
                        builder.setMessage(moveSuccess);
                        builder.setPositiveButton("OK", (dialogInterface, value) -> {

                        });
                        builder.show();
                    }

                });
                receiptsMoveService.execute();
            } else {
                // The dialog is handed to the upload task; its OK button detaches the receipt,
                // deletes its local row and closes the progress dialog.
                AlertDialog.Builder fileMoveDialog = AlertDialogUtil.build(claimItemActivity);
                fileMoveDialog.setCancelable(false);
                fileMoveDialog.setPositiveButton("OK", (dialogInterface, value) -> {
                    //Remove the file.
                    removeReceipt(targetReceipt);
                    ReceiptDbDao rdao = new ReceiptDbDao();
                    rdao.deleteReceipt(finalReceipt.getRowId());
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                });
                LoadAsyncOfReceiptsUploadToRepository loadAsyncOfReceiptsUploadToRepository =
                        new LoadAsyncOfReceiptsUploadToRepository(claimItemActivity, ar, fileMoveDialog);
                loadAsyncOfReceiptsUploadToRepository.execute();
            }
        }
    }

    /**
     * When offline it shows the no-connection alert. When online it reads the camera receipt row
     * stored in MemoryUtil under the journey key and wraps it in a Receipt.
     */
    public void addCameraReceipt() {
        if (!BaseActivity.checkInternetConnection()) {
            BaseActivity.displayAlertForAbsenceOfInternetConnection();
        } else {
            ReceiptDbm mnyCamRcptDbm = MemoryUtil.get(JourneyKeyEnum.RECEIPT_DBM.getKey(), ReceiptDbm.class);
            Receipt newReceipt = new Receipt(mnyCamRcptDbm);
        }
    }

    /**
     * Opens ReceiptsActivity1 with request code 1 so the user can pick receipts from their list.
     * The openingReceipts flag stops a second tap from launching it twice while it is set.
     */
    private void addReceiptClickListener() {
        if (!isClaimItemEditActivity) { return; }
        final ExpClaimItemsAddEditActivity activity = (ExpClaimItemsAddEditActivity) claimItemActivity;

        if (!BaseActivity.checkInternetConnection()) {
            BaseActivity.displayAlertForAbsenceOfInternetConnection();
        } else {
            if (activity.getInstanceState().isOpeningReceipts()) {
                return;
            }
            activity.getInstanceState().setOpeningReceipts(true);
            Log.d("Claim items add / edit",
                    "ExpClaimItemsAddEdit to Receipts when clicked on Add receipt");
            final Intent ra = new Intent(claimItemActivity,
                    ReceiptsActivity1.class);

            if (activity.getInstanceState().hasSelectedClaimItemPk()) {
                ra.putExtra("rowId", activity.getInstanceState().getSelectedClaimItemPk());
            }
            ra.putExtra("check", 1);
            // The paths and guids of attached receipts go along so the picker can tell which
            // receipts are already on this item.
            if (hasReceipts()) {
                ArrayList<String> receiptPathSet = new ArrayList<>();
                ArrayList<String> guidList = new ArrayList<>();
                for (Receipt r : getAttachedReceipts()) {
                    String path = r.getImageDataPath();
                    if (path != null) {
                        receiptPathSet.add(path);
                    }
                    if (r.getReceiptDbm() != null && r.getReceiptDbm().getGuid() != null) {
                        guidList.add(r.getReceiptDbm().getGuid());
                    }
                }
                if (receiptPathSet.size() > 0) {
                    ra.putStringArrayListExtra("imagelist", receiptPathSet);
                }
                if (guidList.size() > 0) {
                    ra.putStringArrayListExtra("attached_receipt_guids", guidList);
                }
            }

            // Pass the current claim item
            ra.putExtra("ClaimItem", activity.getClaimItemFromForm());
            ra.putExtra("isClaimantJourney", activity.getInstanceState().isClaimantJourney());

            // The credit card flag is copied from memory into the intent, and then all of
            // MemoryUtil is cleared, not just that key.
            if (MemoryUtil.get(RoutePathEnum.IS_CC_CLAIM_ITEM.name(), Boolean.class) != null) {
                RoutePathEnum.IS_CC_CLAIM_ITEM.toIntentExtra(ra);
                MemoryUtil.clearMemory();
            }

            claimItemActivity.startActivityForResult(ra, 1);
        }
    }

    public void invalidate() {
        if (this.receiptPager != null) { this.receiptPager.invalidate(); }
    }

    /**
     * Opens a full-screen dialog for the selected receipt. An overlay is shown at once, an image
     * is fetched and shown with zoom, and any other file is downloaded and shown as a PDF. The
     * dialog appears straight away with a spinner while the content loads.
     */
    public void showReceiptFullViewModal() {
        if (this.hasReceipts()) {
            int currentPosition = this.receiptPager.getCurrentItem();
            Receipt activeReceipt = this.attachedReceipts.get(currentPosition);

            // Permission is requried when its not a standard image to be viewed without any editing
            if (!activeReceipt.isImage() && !activeReceipt.hasOverlay()) {
                // Only non-image receipts without an overlay need storage access. If it is not yet
                // granted, the request goes out and nothing opens now.
                if (!PermissionsUtil.canWriteClaimItemReceiptsToLocalStorage(claimItemActivity, claimItemActivity, PDF_RECEIPT_VIEW_PERMISSION_REQUEST_CODE)) {
                    return;
                }
            }

            // Build dialog and fetch image content, and only now render the full image once retrieved
            Dialog dialog = new Dialog(this.claimItemActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            View dialogLayout = View.inflate(this.claimItemActivity, R.layout.claim_item_edit_receipt_viewer, null);
            ImageViewTouchScroll imageView = dialogLayout.findViewById(R.id.receipt_image_view);
            ImageView loadingView = dialogLayout.findViewById(R.id.spinner_loading_view);
            // The spinner animates only when its drawable is an AnimatedVectorDrawable; otherwise
            // it shows as a still image.
            Drawable rawImage = loadingView.getDrawable();
            AnimatedVectorDrawable imageSpinnerVector = null;
            if (rawImage instanceof AnimatedVectorDrawable) {
                imageSpinnerVector = (AnimatedVectorDrawable) rawImage;
                imageSpinnerVector.start();
            }

            PDFView pdfView = dialogLayout.findViewById(R.id.receipt_pdf_web_view);

            // An overlay bitmap is already in memory, so the spinner is replaced immediately.
            if (activeReceipt.hasOverlay()) {
                loadingView.setVisibility(View.GONE);
                if (imageSpinnerVector != null) {
                    imageSpinnerVector.stop();
                }
                imageView.setVisibility(View.VISIBLE);
                imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_HEIGHT);
                imageView.setImageBitmap(activeReceipt.getOverlay());
            } else if (activeReceipt.isImage()) {
                // When the fetched bitmap is null, the spinner stays up. Otherwise the bitmap is
                // recycled when the dialog is dismissed, so it cannot be reused after closing.
                final AnimatedVectorDrawable finalImageSpinnerVector = imageSpinnerVector;
                activeReceipt.getFullImage(claimItemActivity, (Bitmap receiptImage) -> {
                    if (receiptImage != null) {
                        loadingView.setVisibility(View.GONE);
                        if (finalImageSpinnerVector != null) {
                            finalImageSpinnerVector.stop();
                        }
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(receiptImage);
                        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_HEIGHT);
                        dialog.setOnDismissListener(_dialog -> {
                            receiptImage.recycle();
                            System.gc();
                        });
                    }
                }, this.claimItemActivity.getClaimItem() != null ? this.claimItemActivity.getClaimItem().getClaimItemId() : null);
            } else {
                final AnimatedVectorDrawable finalImageSpinnerVector = imageSpinnerVector;
                // A blank or null URL leaves the spinner running. Otherwise a new row holding only
                // the name and the URL is downloaded, so the attached receipt's own row is not
                // changed.
                activeReceipt.getFullFileUrl(url -> {
                    if (url != null && !url.trim().isEmpty()) {
                        ReceiptDbm duplicateDbm = new ReceiptDbm();
                        duplicateDbm.setReceiptName(activeReceipt.getReceiptDbm().getReceiptName());
                        duplicateDbm.setReceiptAmazonPath(url);
                        // The PDF view is loaded once the file has been downloaded, without
                        // holding up the screen meanwhile.
                        new OpenNonImageCloudReceiptAsync(() -> this.claimItemActivity, duplicateDbm, true) {
                            @Override
                            protected void onPostExecute(String filePath) {
                                super.onPostExecute(filePath);
                                // If the download gives no file, the dialog is closed rather than
                                // left spinning.
                                if (filePath == null) {
                                    dialog.dismiss();
                                    return;
                                }
                                loadingView.setVisibility(View.GONE);
                                if (finalImageSpinnerVector != null) {
                                    finalImageSpinnerVector.stop();
                                }
                                imageView.setVisibility(View.GONE);
                                pdfView.setVisibility(View.VISIBLE);
                                pdfView.fromFile(new File(filePath)).load();
                            }
                        }.execute();
                    }
                }, this.claimItemActivity.getClaimItem() != null ? this.claimItemActivity.getClaimItem().getClaimItemId() : null);
            }

            FormListRowButton closeReceiptButton = dialogLayout.findViewById(R.id.receipt_viewer_close);
            // The close button dismisses the dialog, which also fires the bitmap cleanup set up in
            // the image route.
            closeReceiptButton.setOnClickListener(v -> dialog.dismiss());


            dialog.setContentView(dialogLayout);
            dialog.show();
        }
    }

    /**
     * Shows the add-receipt popup at two thirds of the screen width, dropped below the strip's add
     * control when the strip is open and below the page button otherwise. Opening it dims the
     * drawer, and dismissing it clears the dim.
     */
    private void showAddReceiptPopup() {
        Button button = claimItemActivity.findViewById(R.id.the_button);
        View anchor = button;
        ImageView controlButton = this.claimItemActivity.findViewById(R.id.receipt_genie_controls_add);
        View popupView = LayoutInflater.from(claimItemActivity).inflate(R.layout.add_receipt_popup, null, false);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AddReceiptAnimation);

        // Compute xoff of window
        // Width MEA .67 + ~5
        popupWindow.setWidth((int) (addReceiptHeader.getResources().getDisplayMetrics().widthPixels / 1.5));
        // The x offset is width / densityDpi in integer division, minus 5. For example, a 1080 px
        // screen at 420 dpi gives 2 - 5 = -3 px, and the popup is aligned to the end edge 16 px
        // below the anchor.
        if (anchor != null || controlButton != null) {
            int avail = (genieVisible ? controlButton.getWidth() : button.getResources().getDisplayMetrics().widthPixels)
                    / ((genieVisible ? controlButton.getResources() : button.getResources()).getDisplayMetrics().densityDpi);
            View v = genieVisible ? controlButton : anchor;
            avail -= 5;
            popupWindow.showAsDropDown(v, avail, 16, Gravity.END);
        }

        DrawerLayout drawerLayout = claimItemActivity.findViewById(R.id.drawer_layout);
        // Dim the layer behind the popup
        drawerLayout.getForeground().setAlpha(150);

        TextView myReceiptsOpt = popupView.findViewById(R.id.my_receipts_option);
        CustomLabelService customLabelService = new CustomLabelService();
        // The "my receipts" text goes through the same "claim.receipts" custom label as the move
        // messages.
        myReceiptsOpt.setText(customLabelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.add_receipt_popup_receipts_option)));
        TextView camOpt = popupView.findViewById(R.id.camera_option);
        TextView galOpt = popupView.findViewById(R.id.gallery_option);

        // Each option dismisses the popup after starting its screen. Request codes 1, 101 and 102
        // tell the activity's result handler whether the result came from the receipt list, the
        // camera or the gallery.
        myReceiptsOpt.setOnClickListener(v -> {
            addReceiptClickListener();
            popupWindow.dismiss();
        });

        camOpt.setOnClickListener(v -> {
            Intent intent = new Intent(this.claimItemActivity, CameraActivity.class);
            intent.putExtra("CLAIM_ITEM_ADD_CAMERA", true);
            this.claimItemActivity.startActivityForResult(intent, 101);
            popupWindow.dismiss();
        });

        galOpt.setOnClickListener(v -> {
            Intent intent = new Intent(this.claimItemActivity, ReceiptsActivity1.class);
            intent.putExtra("CLAIM_ITEM_ADD_GALLERY", true);
            this.claimItemActivity.startActivityForResult(intent, 102);
            popupWindow.dismiss();
        });

        // Dismissing the popup, whether from an option or an outside touch, removes the dim.
        popupWindow.setOnDismissListener(() -> {
            drawerLayout.getForeground().setAlpha(0);
        });
    }

}
