/*
 * Saves a receipt image rotation to the server and, once the server accepts it, rewrites the
 * locally cached full image and thumbnail rotated by the same amount. saveRotatedReceiptImage
 * checks connectivity and its arguments, then hands off to saveImageRotationToServer. That method
 * starts AsyncSaveReceiptImageRotation, whose success callback calls rotateCachedReceipts before
 * signalling the caller's completion delegate. When the work ends synchronously instead, because
 * there is no connection or the arguments are invalid, the entry method signals completion itself.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncSaveReceiptImageRotation;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncTaskDelegate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextActivityProvider;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncTaskCompleteDelegate;
import com.tellatec.WebexpensesUI3.rewrite.cache.ReceiptCache;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.models.ReceiptType;
import com.tellatec.WebexpensesUI3.util.ImageUtil;

public class ReceiptImageService {

    public void saveRotatedReceiptImage(final IAsyncContextActivityProvider activityProvider,
                                        final Receipt receipt, final int imageRotation,
                                        final IAsyncTaskCompleteDelegate asyncTaskCompleteDelegate) {
        // Marks the paths that end without starting the async task, so completion is signalled
        // here; once the task starts, its callbacks signal completion instead.
        boolean taskFinished = false;

        if (BaseActivity.checkInternetConnection()) {
            // Rotation must be positive and the receipt must be an image. For example, rotation 0
            // or a non-image receipt completes at once without contacting the server.
            if (activityProvider != null && activityProvider.getActivity() != null && receipt != null &&
                    imageRotation > 0 && receipt.isImage()) {

                saveImageRotationToServer(activityProvider, receipt, imageRotation,
                        asyncTaskCompleteDelegate);
            } else {
                taskFinished = true;
            }
        } else {
            // Completion is still signalled after the alert, so the caller is not left waiting.
            BaseActivity.displayAlertForAbsenceOfInternetConnection();
            taskFinished = true;
        }

        if (taskFinished) {
            asyncTaskCompleteDelegate.onAsyncTaskComplete();
        }
    }

    /**
     * A null bitmap gives null, which the cache callbacks below use to skip caching.
     */
    public Bitmap rotateReceiptImage(final Bitmap receiptImage, final int imageRotation) {
        if (receiptImage != null) {
            return ImageUtil.rotateBitmap(receiptImage, imageRotation);
        }
        return null;
    }

    private void saveImageRotationToServer(final IAsyncContextActivityProvider activityProvider,
                                           final Receipt receipt, final int imageRotation,
                                           final IAsyncTaskCompleteDelegate asyncTaskCompleteDelegate) {
        // The isImage check is done only by the caller; these guards are repeated here.
        if (activityProvider != null && activityProvider.getActivity() != null && receipt != null &&
                imageRotation > 0) {
            try {
                AsyncSaveReceiptImageRotation asyncTask = new AsyncSaveReceiptImageRotation(
                        activityProvider, receipt.getGuid(), imageRotation, new AsyncTaskDelegate() {
                            @Override
                            public void onAsyncTaskFail(Object response) {
                                // On failure the cached images are left unrotated, but the caller
                                // still gets completion.
                                asyncTaskCompleteDelegate.onAsyncTaskComplete();
                            }

                            @Override
                            public void onAsyncTaskSuccess(Object response) {
                                // The cache is rotated only after the server confirms.
                                // rotateCachedReceipts returns once the image requests are issued,
                                // so whether the cache writes finish before completion depends on
                                // when getFullImage and getThumbnail run their callbacks.
                                rotateCachedReceipts(activityProvider.getActivity(), receipt, imageRotation);
                                asyncTaskCompleteDelegate.onAsyncTaskComplete();
                            }
                        });
                asyncTask.execute();

            } catch (Exception e) {
                // Exceptions while building or starting the task are only logged.
                ErrorLogger.log(e, "SIP activity save image rotation error");
            }
        }
    }

    private void rotateCachedReceipts(final Activity activity, final Receipt receipt, final int imageRotation) {
        if (activity != null && receipt != null && imageRotation > 0) {
            // Loads the full image, rotates it and stores it as the ORIGINAL cache entry.
            receipt.getFullImage(activity, (fullImage) -> {
                Bitmap newFullImage = rotateReceiptImage(fullImage, imageRotation);

                if (newFullImage != null) {
                    ReceiptCache.cacheReceipt(activity.getApplicationContext(), receipt,
                            ReceiptType.ORIGINAL, newFullImage, 0);
                    // recycle frees the bitmap's pixels, so it must not be touched after caching.
                    newFullImage.recycle();
                }
            }, false, false, null);

            // The thumbnail goes through the same rotate, cache and recycle steps under THUMBNAIL.
            receipt.getThumbnail(activity, (thumbnail) -> {
                Bitmap newThumbnail = rotateReceiptImage(thumbnail, imageRotation);

                if (newThumbnail != null) {
                    ReceiptCache.cacheReceipt(activity.getApplicationContext(), receipt,
                            ReceiptType.THUMBNAIL, newThumbnail, 0);
                    newThumbnail.recycle();
                }
            });
        }
    }
}
