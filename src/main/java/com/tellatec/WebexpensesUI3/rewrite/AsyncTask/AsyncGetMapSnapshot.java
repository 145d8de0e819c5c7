/*
 * Resolves the map snapshot URL for one claim item id from the server, downloads that image over
 * HTTP and decodes it into a Bitmap for a callback. No dialog is shown. A lookup exception, a null
 * URL, cancellation after the lookup, or an IOException during the download each yield a null
 * bitmap, so the callback must accept null.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncGetMapSnapshot extends AsyncTask<Long, Void, Bitmap> {

    private final AsyncCallback<Bitmap> callback;

    public AsyncGetMapSnapshot(AsyncCallback<Bitmap> callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Long... params) {
        //1) Verify params
        if (params == null || params.length != 1) {
            throw new IllegalArgumentException("The AsyncGetMapSnapshot class expects a claim item id parameter.");
        }

        //2) Get the map snapshot URL from server
        Long claimItemId = params[0];
        String mapUrl = null;
        try {
            mapUrl = new WSFetchAndUploadHelper().fetchMapSnapshotUrl(claimItemId);
        } catch (Exception e) {
            ErrorLogger.log(e, "Failed to get map snapshot URL");
            mapUrl = null;
        }
        if (mapUrl == null) {
            return null;
        }

        //Is this task still live?
        if (isCancelled()) {
            return null;
        }

        //3) Download the image from the server.
        HttpURLConnection connection = null;
        InputStream stream = null;
        Bitmap bitmap = null;
        try {
            connection = (HttpURLConnection) new URL(mapUrl).openConnection();
            connection.setDoInput(true);
            connection.connect();
            stream = connection.getInputStream();
            if (stream != null) {
                // decodeStream returns null when the bytes are not a decodable image, which also
                // reaches the callback as null.
                bitmap = BitmapFactory.decodeStream(stream);
            }
        } catch (IOException ex) {
            ErrorLogger.log(ex, "Failed to download map snapshot");
            bitmap = null;
        } finally {
            closeStream(stream);
            closeConnection(connection);
        }

        return bitmap;
    }

    /**
     * Not invoked after cancellation, so the callback is skipped then; the callback itself must be
     * non-null.
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        this.callback.onResult(result);
    }

    /**
     * A close failure is logged rather than thrown, so it cannot replace an already decoded
     * bitmap.
     */
    private void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
                ErrorLogger.log(ex, "Failed to close map snapshot input stream");
            }
        }
    }

    private void closeConnection(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

}
