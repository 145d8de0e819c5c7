/*
 * Shows one receipt as a pager page. It displays a spinner and loading text until a bitmap is set,
 * then shows the bitmap in an ImageView rotated to the receipt's angle. getDisplayBitmap picks the
 * source: the receipt's overlay, an asynchronously loaded map overlay or full image, a file-type
 * icon, or a bitmap read from the local image path. Each successful path ends in setImageView.
 * onResume starts a load when nothing is shown, and onPause cancels a pending load and frees the
 * bitmap. The loadingImage flag links these steps, blocking clicks and a second load while one is
 * running.
 */
package com.tellatec.WebexpensesUI3.rewrite.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncPostExecuteCallback;
import com.tellatec.WebexpensesUI3.rewrite.dao.ReceiptBitMapDao;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.util.ReceiptFileIconsEnum;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;

import java.io.File;

public class ReceiptItemPageFragment extends Fragment {
    private ImageView imageView, loadingSpinnerView;
    private TextView loadingText;
    private AnimatedVectorDrawable spinnerAnimation;
    private Bitmap bitmap;
    /**
     * image and pdf start true and only the synchronous branches of getDisplayBitmap overwrite
     * them; the click wrapper forwards only when one is true. loadingImage is set when
     * getDisplayBitmap starts and cleared when a bitmap arrives, a map overlay comes back empty,
     * or releaseImage cancels the load.
     */
    private boolean image = true, pdf = true, loadingImage = false;
    private Receipt receipt;
    private String claimItemId;
    /**
     * Last angle received from the receipt's rotate listener; setRotation and setImageView apply
     * it to the view.
     */
    private float angle = 0;
    private View.OnClickListener clickListener;
    /**
     * Called with the receipt when its map overlay loads as null, so the owner can drop the page.
     */
    private IAsyncPostExecuteCallback<Receipt> onReceiptToBeRemoved;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public ReceiptItemPageFragment() {

    }

    /**
     * The rotate listener stays registered on the receipt. An angle that arrives before the view
     * has a drawable is only stored, and setImageView applies it later.
     */
    public ReceiptItemPageFragment(Receipt receipt, String claimItemId, IAsyncPostExecuteCallback<Receipt> onReceiptToBeRemoved) {
        super();
        this.receipt = receipt;
        this.claimItemId = claimItemId;
        this.onReceiptToBeRemoved = onReceiptToBeRemoved;
        receipt.addOnRotateListener((angle -> {
            this.angle = angle;
            setRotation();
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager attaches the page view itself.
        View view = inflater.inflate(R.layout.receipt_item_page_fragment, container, false);
        this.loadingSpinnerView = view.findViewById(R.id.receipt_loading_spinner);
        this.loadingText = view.findViewById(R.id.receipt_loading_text);
        this.imageView = view.findViewById(R.id.receipt_image);
        // If setImage ran before the view existed, showLoading does nothing because a bitmap is
        // present, and setImageView below shows it at once.
        this.showLoading();
        // Attached here only if setOnClickListener ran before the view existed; later calls attach
        // the listener themselves.
        if (this.clickListener != null) {
            this.imageView.setOnClickListener(v -> {
                if (this.clickListener != null && !this.loadingImage) {
                    this.clickListener.onClick(v);
                }
            });
        }
        // Gaining focus acts like a click, with the same guard against clicks during loading.
        this.imageView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (this.clickListener != null && !this.loadingImage) {
                    this.clickListener.onClick(v);
                }
            }
        });

        this.setImageView();
        return view;
    }

    @Override
    public void onResume() {
        // Reload only when nothing is shown and no load is already running, so repeated resumes do
        // not start parallel loads.
        // A page that the system made again after a rotation has no receipt and stays unused.
        if (this.receipt != null && (this.imageView == null || this.bitmap == null)) {
            this.showLoading();

            if (!this.loadingImage) {
                this.getDisplayBitmap();
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // The bitmap is freed while the page is paused; because releaseImage nulls it, the next
        // onResume reloads it.
        this.releaseImage();
        super.onPause();
    }

    /**
     * Clearing loadingImage and cancelling the receipt's full-image callback lets onResume start a
     * fresh load. When the receipt has an overlay, the bitmap came from receipt.getOverlay() and
     * is not recycled here.
     */
    private void releaseImage() {
        if (this.loadingImage) {
            this.loadingImage = false;
            this.receipt.cancelFullImgCallback();
        }
        if (this.receipt != null && !this.receipt.hasOverlay()) {
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                this.imageView.setVisibility(View.GONE);
                if (this.imageView != null) {
                    // The bitmap is detached from the view before recycle, because an ImageView
                    // cannot draw a recycled bitmap.
                    this.imageView.setImageBitmap(null);
                }
                this.bitmap.recycle();
                this.bitmap = null;
                System.gc();
            }
        }
    }

    /**
     * Acts only when no bitmap is present. The spinner drawable is kept only if it is an
     * AnimatedVectorDrawable, so setImageView can stop the same animation.
     */
    private void showLoading() {
        if (this.bitmap == null) {
            this.loadingSpinnerView.setVisibility(View.VISIBLE);
            this.loadingText.setVisibility(View.VISIBLE);
            this.imageView.setVisibility(View.GONE);

            Drawable drawable = this.loadingSpinnerView.getDrawable();
            if (drawable instanceof AnimatedVectorDrawable) {
                this.spinnerAnimation = (AnimatedVectorDrawable) drawable;
                this.spinnerAnimation.start();
            }
        }
    }

    /**
     * Entry point for loaded bitmaps. If the view is not created yet, the bitmap is only stored,
     * and onCreateView displays it.
     */
    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (this.imageView != null) {
            this.setImageView();
        }
    }

    /**
     * Does nothing without a drawable; the angle field keeps the value until setImageView calls
     * this again.
     */
    private void setRotation() {
        if (this.imageView != null && this.imageView.getDrawable() != null) {
            this.imageView.setRotation(this.angle);
        }
    }

    /**
     * Wraps the caller's listener so it fires only on pages flagged as image or pdf; a null
     * listener gives a wrapper that does nothing.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = view -> {
            if (clickListener != null) {
                if (this.isImage() || this.isPdf()) {
                    clickListener.onClick(view);
                }
            }
        };

        if (this.imageView != null) {
            this.imageView.setOnClickListener(v -> {
                if (this.clickListener != null && !this.loadingImage) {
                    this.clickListener.onClick(v);
                }
            });
        }
    }

    public boolean isImage() {
        return image;
    }

    public void setIsImage(boolean isImage) {
        this.image = isImage;
    }

    public boolean isPdf() {
        return pdf;
    }

    public void setPdf(boolean pdf) {
        this.pdf = pdf;
    }

    /**
     * Needs all three views and a bitmap that is not recycled; otherwise the loading state stays.
     * Non-image bitmaps such as file icons are fit-centred with 50 px padding on each side.
     */
    private void setImageView() {
        if (this.imageView != null && this.loadingSpinnerView != null && this.loadingText != null) {
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                if (!this.isImage()) {
                    this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    this.imageView.setPadding(50, 50, 50, 50);
                }

                this.imageView.setImageBitmap(this.bitmap);
                this.setRotation();
                this.loadingSpinnerView.setVisibility(View.GONE);
                this.loadingText.setVisibility(View.GONE);
                this.imageView.setVisibility(View.VISIBLE);

                if (this.spinnerAnimation != null) {
                    this.spinnerAnimation.stop();
                }
            }
        }
    }

    /**
     * An overlay is shown synchronously. A map overlay (when claimItemId is set, parsed to long)
     * and a full image load asynchronously and finish in their callbacks. Other receipts get a
     * file-type icon or a bitmap decoded from the local path, and the tail block finishes them.
     * Example: no DB model and an existing local path to a non-image file gives an icon, image
     * false and pdf false.
     */
    public void getDisplayBitmap() {
        this.receipt.clearCancellationToken();
        this.loadingImage = true;
        if (this.receipt.hasOverlay()) {
            this.bitmap = this.receipt.getOverlay();
            this.loadingImage = false;
            this.setImageView();
            return;
        }

        // Local defaults; only the synchronous branches reach the tail block and copy them into
        // the fields.
        boolean image = true, pdf = false;
        Bitmap bitmap = null;
        if (this.receipt.getReceiptDbm() != null || this.receipt.isMapOverlay()) {
            if (this.receipt.isMapOverlay() && this.claimItemId != null) {
                // This branch leaves bitmap null, so the tail block is skipped and the callback
                // finishes the load.
                this.receipt.getMapOverlay(bitmap1 -> {
                    // A null overlay clears the loading flag and asks the owner to remove this
                    // receipt.
                    if (bitmap1 == null) {
                        this.loadingImage = false;
                        this.onReceiptToBeRemoved.run(this.receipt);
                    } else {
                        this.setImage(bitmap1);
                        this.loadingImage = false;
                        this.setImageView();
                    }
                }, Long.parseLong(this.claimItemId));
            } else if (this.receipt.isImage()) {
                // The callback sets only the bitmap; the image and pdf flags keep their earlier
                // values.
                this.receipt.getFullImage(this.getContext(), (bitmap1) -> {
                    this.setImage(bitmap1);
                    this.loadingImage = false;
                    this.setImageView();
                }, this.claimItemId);
                // The return skips the tail block because the bitmap arrives later.
                return;
            } else {
                // Icon chosen from the extension of the receipt's stored name; pdf comes from the
                // receipt.
                bitmap = BitmapFactory.decodeResource(this.getResources(), ReceiptFileIconsEnum.getFromString(ReceiptUtil.getExtension(this.receipt.getReceiptDbm().getReceiptName())).getResource());
                image = false;
                pdf = this.receipt.isPdf();
            }
        } else if (this.receipt.getImageDataPath() != null && (new File(this.receipt.getImageDataPath())).exists()) {
            if (ReceiptUtil.isReceiptImageFile(this.receipt.getImageDataPath())) {
                bitmap = ReceiptUtil.getBitmapByPath(this.receipt.getImageDataPath(), true);
            } else {
                bitmap = BitmapFactory.decodeResource(this.getResources(), ReceiptFileIconsEnum.getFromString(ReceiptUtil.getExtension(this.receipt.getImageDataPath())).getResource());
                image = false;
            }
        }

        if (bitmap != null) {
            // -1 means getImageOrientation found no orientation and becomes 0; a result such as 90
            // passes through. Receipts without a local path also get 0.
            float rotation = -1F;
            if (this.receipt.getImageDataPath() != null) {
                rotation = ReceiptBitMapDao.getImageOrientation(this.receipt.getImageDataPath());
            }
            rotation = (rotation == -1) ? 0 : rotation;

            this.setImage(bitmap);
            this.setIsImage(image);
            this.setPdf(pdf);

            // The angle is applied to the receipt rather than the view.
            this.receipt.rotate(rotation);
            this.loadingImage = false;
            // Needed again: setImage already ran setImageView before the flags were updated, so an
            // icon would otherwise miss FIT_CENTER and the padding.
            this.setImageView();
        }
    }
}
