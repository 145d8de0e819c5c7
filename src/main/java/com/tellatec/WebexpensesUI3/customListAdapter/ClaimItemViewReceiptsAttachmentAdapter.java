/*
 * Shows receipt thumbnails for a claim item in a gallery-style list, one ImageView per entry in
 * the receipt path list. getView reuses a view through its tagged ViewHolder and hides the host's
 * no-receipt text. It then either loads a thumbnail asynchronously from the host's selected
 * receipt record at the same index, or decodes the local file at the path, using a file-type icon
 * for non-image files. Both routes size the view to 300 by 300 and apply the scale type from
 * ImageUtil.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncCallback;
import com.tellatec.WebexpensesUI3.rewrite.dao.ReceiptBitMapDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptFileIconsEnum;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;

import java.io.File;
import java.util.List;

public class ClaimItemViewReceiptsAttachmentAdapter extends ArrayAdapter<String> {

    /**
     * Holds the ImageView most recently created by getView; each holder keeps its own reference,
     * and that reference is what the rows use.
     */
    private ImageView photoView;
    private Context context;
    /**
     * The same list passed to ArrayAdapter, so the paths read in getView are the entries the
     * adapter counts.
     */
    public List<String> newReceiptsPaths;
    private IClaimItemViewReceiptsAttachmentActivity activity;

    public ClaimItemViewReceiptsAttachmentAdapter(Context context, int resourceId, List<String> newReceiptsPaths, IClaimItemViewReceiptsAttachmentActivity activity) {
        super(context, resourceId, newReceiptsPaths);
        this.context = context;
        this.newReceiptsPaths = newReceiptsPaths;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new view gets a holder stored as its tag. A recycled view gets its holder back from
        // the tag, which requires that the convert view came from this adapter.
        if (convertView == null) {
            holder = new ViewHolder();
            photoView = new ImageView(context);
            photoView.setPadding(3, 3, 3, 3);
            holder.photoView = photoView;
            photoView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String path = newReceiptsPaths.get(position);
        // The holder records the position it now shows, so a late thumbnail callback for an
        // earlier position can tell that it is stale.
        holder.position = position;
        View textViewNoReceipt = activity.getTextViewNoReceipt();
        if (textViewNoReceipt != null) {
            textViewNoReceipt.setVisibility(View.GONE);
        }

        Bitmap resizedBitmap = null;

        Drawable drawable = holder.photoView.getDrawable();
        if (drawable != null) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
            if (bitmapDrawable.getBitmap() != null) {
                if (bitmapDrawable.getBitmap().isRecycled()) {
                    bitmapDrawable.getBitmap().recycle();
                }
            }
        }

        // Known receipts load their thumbnail asynchronously; otherwise fall back to the local file
        Receipt receipt = null;
        // Selected receipt records are matched to paths by index, and a record is used only while
        // the selected list is longer than position.
        if (activity.getReceiptDbmsSelected().size() > position) {
            receipt = new Receipt((ReceiptDbm) activity.getReceiptDbmsSelected().get(position));
        }
        if (receipt != null && receipt.getReceiptDbm() != null) {
                ClaimItemViewReceiptsAttachmentAdapter.ViewHolder capturedHolder = holder;
                receipt.getThumbnail(context, new AsyncCallback<Bitmap>() {
                    @Override
                    public void onResult(Bitmap resultBitmap) {
                        // Drops the result if the view has since been rebound. For example, a
                        // callback for position 0 that arrives after the view was reused for
                        // position 3 is ignored.
                        if (capturedHolder.position != position) {
                            return;
                        }
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(),
                                resultBitmap);
                        capturedHolder.photoView.setImageDrawable(bitmapDrawable);
                        capturedHolder.photoView.setRotation(0);
                        capturedHolder.photoView.setScaleType(ImageUtil.getScaleType());
                        Gallery.LayoutParams params = new Gallery.LayoutParams(300, 300);
                        capturedHolder.photoView.setLayoutParams(params);
                    }
                });
            } else if (path != null && new File(path).exists()) {
                if (ReceiptUtil.isReceiptImageFile(path)) {
                    resizedBitmap = ReceiptUtil.getBitmapByPath(path, true);
                } else {
                    resizedBitmap = BitmapFactory.decodeResource(activity.getResources(),
                            ReceiptFileIconsEnum.getFromString(ReceiptUtil.getExtension(path)).getResource());
                }
            }
        // Only the local-file branch reaches here. Positions past the end of the selected receipt
        // list fall back to the local file as well.
        if (resizedBitmap != null) {

            // The rotation is read from the file at the path. A null path, or -1 from
            // getImageOrientation, is treated as 0 degrees.
            float rotation = path != null ? ReceiptBitMapDao.getImageOrientation(path) : -1;
            if (rotation == -1) {
                rotation = 0;
            }
            holder.photoView.setRotation(rotation);

            BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(), resizedBitmap);
            holder.photoView.setImageDrawable(bitmapDrawable);

            holder.photoView.setScaleType(ImageUtil.getScaleType());
            // Uses the same fixed 300 by 300 size as the async branch, so both kinds of thumbnail
            // line up in the gallery.
            Gallery.LayoutParams params = new Gallery.LayoutParams(300, 300);
            holder.photoView.setLayoutParams(params);
        }
        return holder.photoView;
    }

    /**
     * Per-view state: the image view and the position last bound to it, which the thumbnail
     * callback compares against.
     */
    private class ViewHolder {
        ImageView photoView;
        int position;
    }
}
