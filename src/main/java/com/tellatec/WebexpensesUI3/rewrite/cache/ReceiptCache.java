package com.tellatec.WebexpensesUI3.rewrite.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.models.ReceiptType;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This class handles storing and deleting cached receipts on the device.
 * Receipt's are saved to {@link android.content.Context#getCacheDir()} where they can be deleted if the device runs out of internal space.
 * A receipt consist of a {@link ReceiptType} and a {@link Receipt}
 */
public class ReceiptCache {

    /**
     * A boolean to know if this task has been triggered, since there is no point in running multiple tasks at once, mainly when deleting cache
     */
    private static boolean isRunning = false;

    /**
     * This function will delete all cached receipts that is older than 7 days
     *
     * @param context Anything that extends the context class
     */
    public static void clearCache(final Context context) {
        /**
         * Return since a task is already running
         */
        if (isRunning) return;
        // The flag is set on the calling thread and cleared in onPostExecute. Calls made while a
        // clear is running return without doing anything.
        isRunning = true;
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // clear catches its own exceptions, so onPostExecute still runs and resets the
                // flag.
                clear(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                isRunning = false;
            }
        }.execute();
    }


    private static void clear(Context context) {
        /**
         * Return since we need a context to proceed the operation
         */
        if (context == null) return;
        try {
            @SuppressWarnings("ConstantConditions") final File cacheDir = context.getCacheDir();
            ReceiptType[] values = ReceiptType.values();
            Date today = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(today);
            // Adding -7 to DAY_OF_WEEK moves the date back seven days. Files last modified before
            // this instant are deleted.
            c.add(Calendar.DAY_OF_WEEK, -7);
            Date weekAgo = c.getTime();
            /**
             * For all receipts types, try to delete receipt of that type that is older than 7 days
             */
            for (ReceiptType v : values) {
                List<File> files = new ArrayList<>();
                // One directory per receipt type name, matching the layout written by
                // cacheReceipt.
                File directory = new File(cacheDir + "/" + v.getName());
                if (!directory.exists())
                    continue;
                files.add(directory);
                // Breadth-first walk using the list as a queue. Directories are expanded and never
                // deleted; only old files are removed.
                while (files.size() != 0) {
                    File file = files.get(0);
                    if (file.isDirectory())
                        files.addAll(Arrays.asList(file.listFiles()));
                    else if (new Date(file.lastModified()).before(weekAgo))
                        file.delete();
                    // The head is removed only after its children are appended to the end of the
                    // queue.
                    files.remove(0);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "failed to delete cached items");
        }
    }

    /**
     * Creates a file where the receiptBitmap is stored.
     * On devices below Android N the bitmap is scaled down to fit within 4000x4000 bounds.
     * Creates a directory first before saving the file if a directory with that type of receipt doesn't exist
     *
     * @param context       The context
     * @param receipt       The receipt to be cached
     * @param receiptType   The type of the receipt
     * @param receiptBitmap receiptBitmap of the image
     * @param size          of the file with quality of 100
     * @return true for original receipts that were written, otherwise true only if the bitmap was resized
     */
    public static boolean cacheReceipt(Context context, Receipt receipt, ReceiptType receiptType, Bitmap receiptBitmap, int size) {
        // Nothing is written for a null bitmap.
        if (receiptBitmap == null) return false;
        FileOutputStream out = null;
        boolean isBitmapResized = false;
        try {
            // mkdir creates a single level under the cache dir. If it fails, the IOException path
            // returns false, because no resize has happened yet.
            final File dir = new File(context.getCacheDir() + "/" + receiptType.getName());
            // Make sure that all directories exists
            if (!dir.exists() && !dir.mkdir())
                throw new IOException();
            // The file is named by the receipt guid, so caching the same receipt and type again
            // overwrites it.
            File outputFile = new File(context.getCacheDir() + "/" + receiptType.getName() + "/" + receipt.getGuid());
            out = new FileOutputStream(outputFile);
        /* If the height and width are larger than 4000 scale the picture down*/
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && (receiptBitmap.getHeight() > 4000 || receiptBitmap.getWidth() > 4000)) {
                try {
                    Bitmap scaledBitmap;
                    if (receiptBitmap.getHeight() > receiptBitmap.getWidth()) {
                        float coff = 4000f / receiptBitmap.getHeight();
                        scaledBitmap = Bitmap.createScaledBitmap(receiptBitmap, (int) (receiptBitmap.getWidth() * coff), 4000, true);
                    } else {
                        float coff = 4000f / receiptBitmap.getWidth();
                        scaledBitmap = Bitmap.createScaledBitmap(receiptBitmap, 4000, (int) (receiptBitmap.getHeight() * coff), true);
                    }
                    // The caller's bitmap is recycled once scaling succeeds and must not be used
                    // afterwards. If scaling throws, the original is kept and written.
                    receiptBitmap.recycle();
                    receiptBitmap = scaledBitmap;
                    isBitmapResized = true;
                } catch (Exception e) {
                    /* Resizing failed, the original bitmap is written instead */
                    ErrorLogger.log(e, "Error resizing image on compat SDK");
                }
            }
            /* Original receipts are written as JPEG, with lower quality for larger files */
            if (receiptType == ReceiptType.ORIGINAL) {
                // The quality comes from the caller-supplied size, not from the bitmap. Above
                // 2,000,000 it uses 40, above 1,000,000 it uses 75, otherwise 90.
                if (size > 2000000)
                    receiptBitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                else if (size > 1000000)
                    receiptBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                else
                    receiptBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // Originals return true whether or not they were resized. The finally block closes
                // the stream before the return completes.
                return true;
            } else {
                // Other receipt types are written as lossless PNG
                receiptBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            ErrorLogger.log(e, "failed to write receipt to cache");
            // The result reports whether a resize happened, not whether the write succeeded.
            return isBitmapResized;
        } finally {
            try {
                // Make sure to close the streams
                if (out != null)
                    out.close();
            } catch (IOException e) {
                ErrorLogger.log(e, "failed to close file output stream");
            }
        }
        // Non-original types return true only if the bitmap was resized.
        return isBitmapResized;
    }
}
