/*
 * Downloads a receipt image from the URL given to the constructor, decodes it into a Bitmap and,
 * if the receipt cache accepts it, returns the cached copy instead. doInBackground opens the
 * connection and buffers the whole body in memory before decoding. Between steps it polls
 * handleCancellation, which disconnects when the task has been cancelled. The connection and the
 * connectionOpen flag are shared by both methods so the finally block disconnects only if no
 * earlier step already has. onPostExecute hands the bitmap, null on any failure, to the callback.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.rewrite.cache.ReceiptCache;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.models.ReceiptType;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The String varargs passed to execute are ignored; only the URL given to the constructor is used.
 */
public class AsyncGetReceipt extends AsyncTask<String, Void, Bitmap> {
    private final String receiptURL;
    private final Receipt receipt;
    private final ReceiptType receiptType;
    private final IAsyncContextProvider asyncContextProvider;
    private final AsyncCallback<Bitmap> asyncCallback;
    /**
     * Kept as a field so handleCancellation can disconnect it mid-download; connectionOpen records
     * whether a disconnect is still owed.
     */
    private HttpURLConnection connection;
    private boolean connectionOpen = false;

    public AsyncGetReceipt(IAsyncContextProvider asyncContextProvider, String receiptURL, Receipt receipt, ReceiptType receiptType, AsyncCallback<Bitmap> callback) {
        this.receiptURL = receiptURL;
        this.receipt = receipt;
        this.asyncCallback = callback;
        this.asyncContextProvider = asyncContextProvider;
        this.receiptType = receiptType;
    }
    @Override
    protected Bitmap doInBackground(String... strings) {
        InputStream is = null;
        Bitmap bitmap = null;
        ByteArrayOutputStream out = null;
        try {
            // open an HTTP connection to the image
            URL url = new URL(this.receiptURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // Set right after connect so the catch and finally blocks know a disconnect is needed.
            connectionOpen = true;
            if (handleCancellation()) return null;
            is = connection.getInputStream();
        } catch (IOException e) {
            // A failure while opening or connecting returns null at once, and the second try block
            // never runs.
            ErrorLogger.log(e, "failed to download receipt");
            if (connectionOpen) {
                connectionOpen = false;
                connection.disconnect();
            }
            return null;
        }
        try {
            if (handleCancellation()) return null;
            if (is != null) {
                out = new ByteArrayOutputStream();
                // Reads in 1 KB chunks; for example, a 2,500-byte body takes reads of 1024, 1024
                // and 452 bytes before read returns -1.
                byte[] bytesData = new byte[1024];
                int sizeCurrent = -1;
                while ((sizeCurrent = is.read(bytesData)) > -1) {
                    out.write(bytesData, 0, sizeCurrent);
                    // Checking after every chunk lets a cancelled task stop a large download
                    // promptly; the finally block still closes both streams.
                    if (handleCancellation()) return null;
                }
                if (handleCancellation()) return null;
                out.flush();
                connectionOpen = false;
                connection.disconnect();
                // ByteArrayInputStream supports mark and reset, so the decoder gets a stream over
                // the full body that it can rewind.
                ByteArrayInputStream tempStream = new ByteArrayInputStream(out.toByteArray());
                // The byte count of the downloaded body is passed to the cache as the image size.
                int size = out.size();
                try {
                    is.close();
                    is = null;
                } catch (IOException e) {
                    ErrorLogger.log(e, "Receipt util get bitmap by input stream IO error closing streams");
                }
                try {
                    out.close();
                    out = null;
                } catch (IOException e) {
                    // log error
                    ErrorLogger.log(e, "Receipt util get bitmap by input stream IO error closing streams");
                }
                // receipt must be non-null here, because its database model is passed to the
                // decoder.
                bitmap = ReceiptUtil.getBitmapFromResettableInputStream(tempStream, receipt.getReceiptDbm());
                // When caching succeeds, the decoded bitmap is recycled and the image is reloaded
                // from the receipt's cached full image, so the caller gets the cached copy. The gc
                // call asks the runtime to reclaim the released memory before that second load. If
                // caching returns false, the freshly decoded bitmap is returned unchanged.
                if (bitmap != null && ReceiptCache.cacheReceipt(asyncContextProvider.getContext(), receipt, receiptType, bitmap, size)) {
                    bitmap.recycle();
                    Runtime.getRuntime().gc();
                    bitmap = receipt.getCachedReceiptFullImage(asyncContextProvider.getContext(), receiptType);
                }
            }
            else{
                // With no input stream there is nothing to read, but the connection still has to
                // be closed.
                connectionOpen = false;
                connection.disconnect();
            }
        } catch (IOException e) {
            ErrorLogger.log(e, "failed to download receipt");
        } finally {
            // Streams closed above were set to null, so they are not closed again here; after an
            // early return or an IOException they are still open and are closed here.
            if (connectionOpen) {
                connectionOpen = false;
                connection.disconnect();
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ErrorLogger.log(e, "Receipt util get bitmap by input stream IO error closing streams");
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ErrorLogger.log(e, "Receipt util get bitmap by input stream IO error closing streams");
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns true when the task has been cancelled, first disconnecting if the connection is
     * still open; every caller then returns null at once.
     */
    private boolean handleCancellation() {
        if (isCancelled()) {
            if (connection != null && connectionOpen) {
                connection.disconnect();
                connectionOpen = false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // asyncCallback must be non-null; it receives null after any download or decode failure.
        asyncCallback.onResult(bitmap);
    }
}
