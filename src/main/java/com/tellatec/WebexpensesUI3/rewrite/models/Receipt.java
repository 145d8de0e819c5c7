/*
 * Caches a receipt's thumbnail and full image on disk and loads them in the background, handing
 * each bitmap to a caller's AsyncCallback. getThumbnail and getFullImage both try the cache file
 * from getReceiptCachePath first, and start an AsyncGetReceipt download only on a miss;
 * getFullImage first resolves the image path with LoadAsyncFetchReceiptFullImage. The flags
 * isFetching and isFetchingFullImageAsync keep one download of each kind in flight, and callers
 * that arrive meanwhile have their callback stored instead. The cancel flags suppress delivery
 * without stopping work, while terminateFullImgTask also cancels the tasks. The object also holds
 * an optional map snapshot overlay and a rotation angle shared with registered listeners.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncCallback;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncGetMapSnapshot;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncGetReceipt;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncFetchReceiptFullImage;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IOnRotationListener;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptFileIconsEnum;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * Class is used cache both the full image and its thumbnail
 */
public class Receipt implements Serializable {

    /**
     * Bitmap given at construction or the map snapshot stored by getMapOverlay; hasOverlay tests
     * it for null.
     */
    private Bitmap overlay;
    private ReceiptDbm receiptDbm;
    private final boolean mapOverlay;

    /**
     * True while a thumbnail download runs; a second getThumbnail in that time stores its callback
     * instead of starting another download.
     */
    private boolean isFetching = false;
    private AsyncCallback<Bitmap> onInstantiateReceipt = null;

    /**
     * Read when the thumbnail download finishes; true drops the result but lets the download
     * complete.
     */
    private boolean thumbCanceled = false;
    private boolean fullImageCanceled = false;

    /**
     * When set, cached files last modified before this date count as stale and are not used.
     */
    private Date lastModified;
    private AsyncGetReceipt asyncFullImageTask = null;
    private LoadAsyncFetchReceiptFullImage loadAsyncFetchReceiptFullImage = null;
    private String imageDataPath = null;

    private float rotation = 0;
    private List<IOnRotationListener> onRotationListeners = new ArrayList<>();

    private boolean useReceiptPathForFullUrl = false;

    /**
     * Only the newest full-image callback is kept: each cache miss in getFullImage overwrites it,
     * and it is cleared after one delivery or on cancel.
     */
    private AsyncCallback<Bitmap> lastOnFullImageLoadAsyncCallback = null;
    private boolean isFetchingFullImageAsync = false;


    /* CTOR's */
    public Receipt(Bitmap bitmap, ReceiptDbm receiptDbm) {
        this.overlay = bitmap;
        this.receiptDbm = receiptDbm;
        mapOverlay = false;
    }

    /**
     * Receipts built this way leave receiptDbm null, so the three-argument getFullImage and
     * getFullFileUrl return without calling back.
     */
    public Receipt(Bitmap bitmap, boolean mapOverlay) {
        this.overlay = bitmap;
        this.mapOverlay = mapOverlay;
    }

    public Receipt(ReceiptDbm receiptDbm) {
        this.receiptDbm = receiptDbm;
        mapOverlay = false;
    }

    public Receipt(String receiptDataPath) {
        this.imageDataPath = receiptDataPath;
        mapOverlay = false;
    }

    public Receipt(boolean mapOverlay) {
        this.mapOverlay = mapOverlay;
    }


    /**
     * Passing true goes through cancelThumbnailCallback; passing false clears the flag so the next
     * download result is delivered.
     */
    public void setThumbCanceled(boolean thumbCanceled) {
        if (thumbCanceled) {
            cancelThumbnailCallback();
        } else {
            this.thumbCanceled = false;
        }
    }

    /**
     * Passing true also drops the pending full-image callback, so passing false later only helps
     * callbacks registered by later getFullImage calls.
     */
    public void setFullImageCanceled(boolean fullImageCanceled) {
        if (fullImageCanceled) {
            cancelFullImgCallback();
        } else {
            this.fullImageCanceled = false;
        }
    }


    //Loads the thumbnail and forwards it to the stored instantiation callback
    // The field is read when the thumbnail arrives, so a row bound meanwhile gets it; when
    // getThumbnail has stored this very callback there, it is not called again.
    public void instantiateReceipt(final Context context) {
        getThumbnail(context, new AsyncCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                if (onInstantiateReceipt != null && onInstantiateReceipt != this) {
                    onInstantiateReceipt.onResult(result);
                }
            }
        });
    }


    public void cancelThumbnailCallback() {
        this.thumbCanceled = true;
    }

    /**
     * Nulling the stored callback means a download still in flight has nobody to deliver to, even
     * if the flag is cleared before it ends.
     */
    public void cancelFullImgCallback() {
        this.fullImageCanceled = true;
        this.lastOnFullImageLoadAsyncCallback = null;

    }

    /**
     * Call this, or setFullImageCanceled(false), after a cancel or terminateFullImgTask and before
     * a new getFullImage, since fullImageCanceled stays true and would suppress the new download's
     * result; cache hits are returned either way.
     */
    public void clearCancellationToken() {
        this.fullImageCanceled = false;
    }

    /**
     * Stops both stages of a full-image load and resets isFetchingFullImageAsync, so the next
     * getFullImage starts a new fetch instead of waiting on the cancelled one.
     */
    public void terminateFullImgTask() {
        if (loadAsyncFetchReceiptFullImage != null) {
            loadAsyncFetchReceiptFullImage.cancel(true);
        }
        if (asyncFullImageTask != null) {
            asyncFullImageTask.cancel(true);
            asyncFullImageTask = null;
        }
        cancelFullImgCallback();
        isFetchingFullImageAsync = false;
    }

    public Bitmap getOverlay() {
        return overlay;
    }

    public boolean hasOverlay() {
        return overlay != null;
    }

    /**
     * May call the callback twice: first synchronously with a cached bitmap, a local file or a
     * placeholder icon, then later with the downloaded bitmap. Example: with an http receipt path
     * and no cache file, the download starts and sets isFetching, so the unknown-receipt icon is
     * delivered at once and the real thumbnail follows unless thumbCanceled is set. Returns this
     * for chaining.
     */
    public Receipt getThumbnail(final Context context, final AsyncCallback<Bitmap> onInstantiateReceipt) {
        Bitmap thumb = null;
        thumb = getCachedReceiptFullImage(context, ReceiptType.THUMBNAIL);

        if (thumb == null) {

            if (getReceiptDbm().getReceiptPath() != null) {
                // A path not starting with http is a file on the device, decoded directly with no
                // download.
                if (!getReceiptDbm().getReceiptPath().startsWith("http")) {
                    //receiptDbm hasn't synced yet and the receiptPath stored on android device
                    thumb = getCachedReceiptFullImage(context, getReceiptDbm().getReceiptPath());
                } else {

                    if (receiptDbm.getReceiptPath() != null) {

                        // A download is already running, so the callback is parked in
                        // onInstantiateReceipt, which instantiateReceipt's own callback forwards
                        // to when the bitmap arrives.
                        if (isFetching) {
                            this.onInstantiateReceipt = onInstantiateReceipt;
                        } else {
                            isFetching = true;

                            AsyncGetReceipt getter = new AsyncGetReceipt(() -> context,
                                    receiptDbm.getReceiptPath(),
                                    Receipt.this,
                                    ReceiptType.THUMBNAIL,
                                    result -> {
                                        if(!thumbCanceled) {
                                            onInstantiateReceipt.onResult(result);
                                        }
                                        // Reset even when the result was dropped, so a later call
                                        // can start a fresh download.
                                        isFetching = false;
                                    });
                            getter.execute();
                        }
                    }
                }
            }

            if (receiptDbm != null) {
                if (thumb == null) {
                    // The placeholder is the generic unknown icon while a download is pending,
                    // otherwise an icon looked up from the extension of the receipt name.
                    if (isFetching) {
                        thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.receipt_denoter_unknown);
                    } else {
                        String receiptType = ReceiptUtil.getExtension(receiptDbm.getReceiptName());
                        thumb = BitmapFactory.decodeResource(context.getResources(), ReceiptFileIconsEnum.getFromString(receiptType).getResource());
                    }
                }
            }
        }


        // Only the synchronous result is delivered here; a downloaded one arrives later through
        // the lambda above.
        if (thumb != null)
            onInstantiateReceipt.onResult(thumb);

        return this;
    }

    /**
     * Returns null when the file is missing, stale or can't be decoded; exceptions are logged, not
     * thrown, so callers treat every failure as a cache miss.
     */
    private Bitmap getCachedReceiptFullImage(final Context context, final String receiptCachePath) {
        try {
            File f = new File(receiptCachePath);

            if (f.exists()) {
                //a file older than lastModified is treated as stale
                if(lastModified != null) {
                    Date changed = new Date(f.lastModified());
                    if(changed.compareTo(lastModified) < 0) {
                        return null;
                    }
                }

                return BitmapFactory.decodeFile(f.getAbsolutePath());
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "failed to load receipt");
        }

        return null;
    }

    public Bitmap getCachedReceiptFullImage(final Context context, final ReceiptType receiptType) {
        return getCachedReceiptFullImage(context, getReceiptCachePath(context, receiptType));
    }

    /**
     * Draft receipts and receipts without a guid use their own stored path; others map to
     * cacheDir/type name/guid, e.g. guid abc gives cacheDir/thumb/abc for THUMBNAIL and
     * cacheDir/origin/abc for ORIGINAL.
     */
    public String getReceiptCachePath(Context context, ReceiptType receiptType) {
        if((receiptDbm != null && receiptDbm.isDraft()) || getGuid() == null) {
            return receiptDbm.getReceiptPath();
        }
        return context.getCacheDir() + "/" + receiptType.getName() + "/" + getGuid();
    }

    public ReceiptDbm getReceiptDbm() {
        return receiptDbm;
    }

    public void setReceiptDbm(ReceiptDbm receiptDbm) {
        this.receiptDbm = receiptDbm;
    }

    public String getGuid() {
        return receiptDbm != null ? receiptDbm.getGuid() : null;
    }

    /**
     * The replacement URL is passed on only when the receipt has a claim or claim item key;
     * otherwise null is used. Does nothing, and never calls back, when receiptDbm is null.
     */
    public void getFullImage(Context context, AsyncCallback<Bitmap> asyncCallback, String replacementUrl) {
        if (receiptDbm != null) {
            boolean isCcItem = receiptDbm.getClaimItemPk() != null;
            boolean isClaim = receiptDbm.getClaimPk() != null;
            String acceptableUrl = (isClaim || isCcItem) && replacementUrl != null ? replacementUrl : null;

            getFullImage(context, asyncCallback, isClaim, isCcItem, acceptableUrl);
        }
    }

    /**
     * A cache hit is delivered synchronously. On a miss the callback is recorded and, unless a
     * fetch is already running, a two-stage load starts: LoadAsyncFetchReceiptFullImage resolves
     * the path, then AsyncGetReceipt downloads the ORIGINAL image. Callers arriving during a fetch
     * replace the recorded callback, so only the latest one gets the bitmap.
     */
    public void getFullImage(final Context context, final AsyncCallback<Bitmap> asyncCallback, final boolean isClaim, final boolean isCcItem, final String replacementUrl) {
        Bitmap fullImageBmp = getCachedReceiptFullImage(context, ReceiptType.ORIGINAL);
        if (fullImageBmp != null) {
            asyncCallback.onResult(fullImageBmp);
            return;
        }

        lastOnFullImageLoadAsyncCallback = asyncCallback;

        if(isFetchingFullImageAsync) {
            //we already have an asynctask get the full image path
        } else {
            isFetchingFullImageAsync = true;
            final Receipt receipt = Receipt.this;

            loadAsyncFetchReceiptFullImage = new LoadAsyncFetchReceiptFullImage(path -> {
                // terminateFullImgTask may have cancelled the lookup; then no download starts.
                if (loadAsyncFetchReceiptFullImage.isCancelled()) {
                    loadAsyncFetchReceiptFullImage = null;
                    return;
                }
                asyncFullImageTask =
                        new AsyncGetReceipt(() -> context,
                                path,
                                receipt,
                                ReceiptType.ORIGINAL,
                                result -> {
                                    // State is reset before delivery, so the callback can itself
                                    // start another getFullImage.
                                    asyncFullImageTask = null;
                                    isFetchingFullImageAsync = false;
                                    if (!fullImageCanceled) {
                                        if(lastOnFullImageLoadAsyncCallback != null) {
                                            lastOnFullImageLoadAsyncCallback.onResult(result);
                                            lastOnFullImageLoadAsyncCallback = null;
                                        }
                                    }
                                });

                asyncFullImageTask.execute();

                // Cleared once the download has started, so later cancellation acts through
                // asyncFullImageTask.
                loadAsyncFetchReceiptFullImage = null;
            },
            isClaim, isCcItem, replacementUrl);

            loadAsyncFetchReceiptFullImage.execute(Receipt.this);
        }
    }


    /**
     * Acts only for map-overlay receipts; others never call back. A stored overlay is returned at
     * once, otherwise a snapshot for claimItemKey is fetched, kept when non-null and passed on
     * even when null, so a failed snapshot is fetched again on the next call.
     */
    public void getMapOverlay(final AsyncCallback<Bitmap> mapAsyncCallback, long claimItemKey) {
        if (isMapOverlay()) {
            if (hasOverlay()) {
                mapAsyncCallback.onResult(getOverlay());
            } else {
                AsyncGetMapSnapshot getSnapshot = new AsyncGetMapSnapshot(result -> {
                    if (result != null) {
                        overlay = result;
                    }
                    mapAsyncCallback.onResult(result);
                });
                getSnapshot.execute(claimItemKey);
            }
        }
    }

    /**
     * Resolves the full file URL without downloading the image. It shares the
     * loadAsyncFetchReceiptFullImage field with getFullImage, so terminateFullImgTask also cancels
     * a lookup started here while it is pending.
     */
    public void getFullFileUrl(final AsyncCallback<String> asyncCallback, String replacementUrl) {
        if(receiptDbm == null) {
            return;
        }
        boolean isCcItem = receiptDbm.getClaimItemPk() != null;
        boolean isClaim = receiptDbm.getClaimPk() != null;
        String acceptableUrl = (isClaim || isCcItem) && replacementUrl != null ? replacementUrl : null;

        loadAsyncFetchReceiptFullImage = new LoadAsyncFetchReceiptFullImage(result -> {
            asyncCallback.onResult(result);
            loadAsyncFetchReceiptFullImage = null;
        }, false, isCcItem, acceptableUrl);
        loadAsyncFetchReceiptFullImage.execute(Receipt.this);
    }

    public boolean isFullImageLoaded() {
        // A null flag counts as not loaded.
        return receiptDbm != null && receiptDbm.getFullImageLoaded() != null && receiptDbm.getFullImageLoaded();
    }

    public boolean isImage() {
        return receiptDbm != null && AmazonReceiptsUtil.checkReceiptIsImage(receiptDbm.getReceiptName());
    }

    public boolean isPdf() {
        // Trimmed and case-insensitive, so " Scan.Pdf " counts as a PDF.
        return receiptDbm != null && receiptDbm.getReceiptName() != null && receiptDbm.getReceiptName().trim().toUpperCase().endsWith(".PDF");
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public String getImageDataPath() {
        return imageDataPath;
    }

    public boolean isMapOverlay() {
        return mapOverlay;
    }

    /**
     * Subtracts 360 at most once from the step and once from the total, which keeps the angle in 0
     * to 360 for non-negative steps below 720; e.g. rotation 270 plus rotate(180) gives 450,
     * stored as 90. Every listener then gets the new absolute angle.
     */
    public void rotate(float rotate) {
        if(rotate >= 360) {
            rotate -= 360;
        }
        rotation += rotate;
        if(rotation >= 360) {
            rotation -= 360;
        }

        for(IOnRotationListener listener : onRotationListeners) {
            listener.rotate(rotation);
        }
    }

    public void addOnRotateListener(IOnRotationListener listener) {
        if(listener == null) {
            return;
        }

        // A new listener gets the current angle at once so it starts in sync; the same listener
        // can be added more than once.
        listener.rotate(rotation);
        onRotationListeners.add(listener);
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Sets the angle without notifying listeners.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isUseReceiptPathForFullUrl() {
        return useReceiptPathForFullUrl;
    }

    public void setUseReceiptPathForFullUrl(boolean useReceiptPathForFullUrl) {
        this.useReceiptPathForFullUrl = useReceiptPathForFullUrl;
    }
}
