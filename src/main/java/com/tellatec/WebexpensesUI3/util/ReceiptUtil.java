/*
 * Loads, scales, stores and opens expense receipt files. Image reads go through getBitmapByPath or
 * getBitmapByInputStream, which first set the shared static target size with
 * setRequiredHeightWidth. getBitmapFromInputStreams then picks a power-of-two sample size from a
 * bounds-only decode and decodes a second copy of the same data. Byte-array helpers re-encode
 * those bitmaps as PNG for storage, while the save methods copy images into the public Pictures
 * folder, notify the media scanner and write ReceiptDbm rows through ReceiptDbDao or an async
 * repository task. verifyReceipts asks the web service to check receipts that have no Amazon path
 * and, on failure, deletes the unverified rows and copies non-gallery images to the gallery.
 */
package com.tellatec.WebexpensesUI3.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncTaskDelegate;
import com.tellatec.WebexpensesUI3.rewrite.dao.ReceiptBitMapDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.VerifyResult;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.LoadAsyncOfReceiptsUpdateRepository;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemReceiptWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.VerifiedReceipt;
import com.tellatec.WebexpensesUI3.ws.Constants;
import com.tellatec.WebexpensesUI3.ws.WsReceiptHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiptUtil {

    /**
     * Target size in pixels for sampled decodes. setRequiredHeightWidth writes it and
     * getBitmapFromInputStreams reads it, so each decode path sets it first, and the most recent
     * caller's choice applies to all later decodes.
     */
    private static int REQUIRED_WIDTH;
    private static int REQUIRED_HEIGHT;

    public ReceiptUtil() {
    }

    /**
     * Gets directory path for saving receipts
     *
     * @return full parent folder path
     */
    public static String getDirectoryPath(boolean isRepositoryFolder) {
        // Stays empty if reading the external storage directory throws, so callers get "" rather
        // than null on failure.
        String strDirectory = "";
        try {
            if (isRepositoryFolder) {
                // Both branches build Pictures/<folder>; the flag only picks the repository folder
                // name from Constants over the regular one.
                strDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + Constants.REPOSITORY_WEBEXPENSES_NAME;
            } else {
                strDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + Constants.WEBEXPENSES_NAME;
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "Receipt util get directory path error");
        }

        return strDirectory;
    }

    /**
     * Gets directory path for saving attached receipts in claimant Journey
     *
     * @return full parent folder path
     */
    public static String getDirectoryPathForClaimantJourney() {
        String strDirectory = "";
        try {
            // Resolves to the regular app picture folder plus an "auto" subfolder, which is the
            // directory cleared by deleteOldReceiptsForClaimantJourney.
            strDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + Constants.WEBEXPENSES_NAME + File.separator
                    + "auto";

        } catch (Exception e) {
            ErrorLogger.log(e, "Receipt util get directory path error");
        }
        return strDirectory;
    }

    /**
     * Deletes leftover auto receipts in the claimant journey directory
     */
    public static void deleteOldReceiptsForClaimantJourney() {
        String SUBFOLDER = getDirectoryPathForClaimantJourney();
        String RECEIPT_PREFIX = "IMG_AUTO_";

        try {
            File folder = new File(SUBFOLDER);
            // A missing folder, or a listing that comes back null, leaves nothing to delete.
            if (folder.exists()) {
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Matching is case-sensitive and covers only direct children whose names
                        // start with IMG_AUTO_ and end in ".jpg", so a name such as IMG_AUTO_1.JPG
                        // or anything inside a subfolder is kept; the result of delete is not
                        // checked.
                        if (file.getName().endsWith(".jpg") && file.getName().startsWith(RECEIPT_PREFIX)) {
                            file.delete();
                        }
                    }

                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "Receipt util delete old receipts error");
        }
    }

    /**
     * Gets Bitmap Image by path
     *
     * @param receiptPath  String image path
     * @param isForThumBtn boolean discriminator for type of display metrics (thumbnail or image fullscreen)
     * @return Bitmap image
     */
    public static Bitmap getBitmapByPath(String receiptPath, boolean isForThumBtn) {
        // Defaults to the two-decoding path, which samples the image down toward the requested
        // size.
        return getBitmapByPath(receiptPath, isForThumBtn, true);
    }

    /**
     * Gets Bitmap Image by path
     *
     * @param receiptPath     String image path
     * @param isForThumBtn    boolean discriminator for type of display metrics (thumbnail or image fullscreen)
     * @param useTwoDecodings boolean discriminator setter for loading bitmap by path with one or two bitmap decodings
     * @return Bitmap image
     */
    public static Bitmap getBitmapByPath(String receiptPath, boolean isForThumBtn, boolean useTwoDecodings) {
        Bitmap bitmap = null;
        try {
            // Sets the shared target size before either branch runs, although only the
            // two-decoding branch reads it.
            setRequiredHeightWidth(isForThumBtn);
            if (useTwoDecodings) {
                // Two independent streams over the same file are needed because the bounds-only
                // decode consumes the first one; the second is then decoded with the computed
                // sample size.
                try (InputStream inputStream1 = new FileInputStream(new File(receiptPath));
                     InputStream inputStream2 = new FileInputStream(new File(receiptPath))) {
                    bitmap = getBitmapFromInputStreams(inputStream1, inputStream2);
                }
            } else {
                // This stream is closed when decoding ends.
                try (InputStream inputStream = new FileInputStream(new File(receiptPath))) {
                    // Decodes at full resolution with no sampling.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            }
        } catch (FileNotFoundException e) {
            ErrorLogger.log(e, "Receipt util get bitmap by path file not found error");
        } catch (IOException e) {
            ErrorLogger.log(e, "Receipt util get bitmap by path IO error");
        }
        // Null when the file is missing, cannot be read or cannot be decoded, since each failure
        // is logged and swallowed.
        return bitmap;
    }

    /**
     * Gets Bitmap array Image by input stream
     *
     * @param in           InputStream for original receipt image
     * @param isForThumBtn boolean discriminator for type of display metrics (thumbnail or image fullscreen)
     * @return Bitmap array image
     */
    public static Bitmap[] getBitmapByInputStream(InputStream in, boolean isForThumBtn) {
        // Passes no receipt, so no orientation is read.
        return getBitmapByInputStream(in, null, isForThumBtn);
    }

    /**
     * Gets Bitmap array Image by input stream
     *
     * @param in           InputStream for original receipt image
     * @param receipt      ReceiptDbm  (setter for receipt orientation)
     * @param isForThumBtn boolean discriminator for type of display metrics (thumbnail or image fullscreen)
     * @return Bitmap array image
     */
    public static Bitmap[] getBitmapByInputStream(InputStream in, ReceiptDbm receipt, boolean isForThumBtn) {
        Bitmap bitmap = null;

        Bitmap imageOriginalAR = null;

        Bitmap[] bitmapArr = null;

        InputStream inSteam1 = null;
        InputStream inSteam2 = null;

        ByteArrayOutputStream bas = null;
        try {

            // A null stream yields a null array rather than an exception.
            if (in != null) {

                // Buffers the whole input in memory so the same bytes can feed the orientation
                // read, the bounds decode, the sampled decode and the full decode. The caller's
                // stream is read to its end but is not closed here; only the streams created below
                // are closed in the finally block.
                bas = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int s = -1;
                while ((s = in.read(buffer)) > -1) {
                    bas.write(buffer, 0, s);
                }
                // Input stream buffer is completely now in "bas".  Flush
                // bas and create final input stream that holds the same
                // data.
                bas.flush();
                // Each ByteArrayInputStream copy has its own read position, so consuming one does
                // not move the other.
                inSteam1 = new ByteArrayInputStream(bas.toByteArray());
                inSteam2 = new ByteArrayInputStream(bas.toByteArray());
                if (receipt != null) {
                    // Orientation is read from the same copy that the bounds decode uses later, so
                    // reset() rewinds it to position 0 (the default mark) before that decode.
                    receipt.setReceiptOrientation(ReceiptBitMapDao.getImageOrientation(inSteam1));
                    inSteam1.reset();

                }

                // Must run before getBitmapFromInputStreams, which reads the target size from the
                // static fields.
                setRequiredHeightWidth(isForThumBtn);

                byte[] b = bas.toByteArray();
                // Full-resolution decode from the buffered bytes; this bitmap is not sampled.
                bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                imageOriginalAR = getBitmapFromInputStreams(inSteam1, inSteam2);
                // Index 0 holds the sampled image and index 1 the full-size one;
                // getByteArrayByImageStream relies on index 0.
                bitmapArr = new Bitmap[]{imageOriginalAR, bitmap};
            }

        } catch (IOException e) {
            ErrorLogger.log(e, "Receipt util get bitmap by input stream IO error");

        } finally {
            // finished with the streams so close them
            try {
                if (inSteam1 != null) {
                    inSteam1.close();
                }
                if (inSteam2 != null) {
                    inSteam2.close();
                }
                if (bas != null) {
                    bas.close();
                }
            } catch (IOException e) {
                ErrorLogger.log(e, "Receipt util get bitmap by input stream IO error closing streams");
            }
        }
        // Null on a null input or an IOException while buffering; a decode failure instead leaves
        // a null element inside the array.
        return bitmapArr;
    }

    // Reads the stream into memory to set the receipt orientation; always returns null
    public static Bitmap getBitmapFromInputStream(InputStream in, ReceiptDbm dbmReceipt) {

        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        try {

            byte[] buffer = new byte[1024];
            int s = -1;
            while ((s = in.read(buffer)) > -1) {
                bas.write(buffer, 0, s);
            }
            // Input stream buffer is completely now in "bas".  Flush
            // bas and create final input stream that holds the same
            // data.
            bas.flush();
            // The buffered copy supports reset(), which getBitmapFromResettableInputStream needs
            // after the orientation read; that helper closes the copy, and the bitmap it returns
            // is discarded here.
            InputStream inSteam = new ByteArrayInputStream(bas.toByteArray());
            getBitmapFromResettableInputStream(inSteam, dbmReceipt);
        } catch (Exception e) {
            ErrorLogger.log(e, "Receipt util get bitmap from input stream error");
        } finally {
            // finished with the stream so close it
            try {
                if (bas != null) {
                    bas.close();
                }
            } catch (IOException e) {
                ErrorLogger.log(e, "Receipt util get bitmap by input stream IO error closing streams");
            }

        }

        return null;
    }

    //second call implement in getBitmapFromInputStream method
    public static Bitmap getBitmapFromResettableInputStream(InputStream in, ReceiptDbm receipt) {

        Bitmap imageOriginalARBitmap = null;
        try {

            // After the orientation read, reset() must rewind the stream to its start; an
            // exception from either call is logged and leaves the result null.
            if (receipt != null) {
                receipt.setReceiptOrientation(ReceiptBitMapDao.getImageOrientation(in));
                in.reset();
            }
            // Decodes at full resolution with default options; the result is null when the data is
            // not a decodable image.
            imageOriginalARBitmap = BitmapFactory.decodeStream(in, null, new BitmapFactory.Options());

        } catch (Exception e) {
            ErrorLogger.log(e, "Receipt util get bitmap from input stream error");
        } finally {
            // finished with the stream so close it
            try {
                // The stream is closed here whether or not decoding succeeded, so callers must not
                // read it again.
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                ErrorLogger.log(e, "Receipt util get bitmap by input stream IO error closing streams");
            }
        }
        return imageOriginalARBitmap;
    }

    /**
     * Reads the stream to its end into a byte array without closing it; returns null, not a
     * partial array, if a read fails.
     */
    public static byte[] getReceiptBytesFromInputStream(InputStream input) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n = 0;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }

            return output.toByteArray();
        } catch (IOException e) {
            ErrorLogger.log(e, "Receipt util get bytes from input stream IO error");
            return null;
        }
    }

    /**
     * Requires two streams over identical image data and REQUIRED_WIDTH and REQUIRED_HEIGHT set
     * beforehand; returns null if decoding throws or the data is not an image.
     */
    private static Bitmap getBitmapFromInputStreams(InputStream in1, InputStream in2) {

        Bitmap bitmap = null;
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, and it
            // consumes in1.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in1, null, o);
            int scale = 1;
            // Doubles the sample size while half the sampled size still reaches the target in
            // either dimension. Example with the 96-pixel thumbnail target and a 1000x800 image:
            // scale 1 gives halves of 500 and 400, scale 2 gives 250, scale 4 gives 125, all at
            // least 96; at scale 8 the halves are 62 and 50, so the loop stops and the image
            // decodes at 125x100.
            while (o.outWidth / scale / 2 >= REQUIRED_WIDTH
                    || o.outHeight / scale / 2 >= REQUIRED_HEIGHT || o.outWidth / scale / 2 >= REQUIRED_WIDTH * 2
                    || o.outHeight / scale / 2 >= REQUIRED_HEIGHT) {
                scale *= 2;
            }

            // An image that is already small is still halved: for a 100x100 image with the
            // 96-pixel target the loop never runs because half is 50, so this sets scale to 2 and
            // the decode gives 50x50.
            if (scale == 1 && (o.outWidth / scale / 2 <= REQUIRED_WIDTH || o.outHeight / scale / 2 <= REQUIRED_HEIGHT)) {
                scale = 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // Decodes the real pixels from in2 at 1/scale of each dimension.
            bitmap = BitmapFactory.decodeStream(in2, null, o2);
        } catch (Exception e) {
            ErrorLogger.log(e, "Receipt util get bitmap from input stream error");
        }
        return bitmap;
    }

    /**
     * Gets receipt image as byte array by receipt path
     *
     * @param receiptPath  String image path
     * @param isForThumBtn boolean discriminator for type of display metrics (thumbnail or image fullscreen)
     * @return byte array image
     */
    public static byte[] getByteArrayByPath(String receiptPath, boolean isForThumBtn) {
        // Decodes a sampled copy with the chosen target, then re-encodes it as PNG; null if the
        // file cannot be decoded.
        Bitmap bitmap = getBitmapByPath(receiptPath, isForThumBtn);
        if (bitmap == null)
            return null;
        return getByteArrayByBitmap(bitmap);

    }

    /**
     * Gets receipt image as byte array by input stream
     *
     * @param in           input stream of receipt
     * @param isForThumBtn boolean discriminator for type of display metrics (thumbnail or image fullscreen)
     * @return byte array image
     */
    public static byte[] getByteArrayByImageStream(InputStream in, boolean isForThumBtn) {
        Bitmap[] bitmaps = getBitmapByInputStream(in, isForThumBtn);
        if (bitmaps == null)
            return null;
        // Uses the sampled bitmap, not the full-resolution one at index 1; null when buffering
        // failed or the sampled decode gave nothing.
        Bitmap bitmap = bitmaps[0];
        if (bitmap == null)
            return null;
        return getByteArrayByBitmap(bitmap);

    }

    /**
     * Gets receipt image as byte array by Bitmap image
     *
     * @param bitmap receipt image
     * @return byte array image
     */
    public static byte[] getByteArrayByBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100 for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();

    }


    /**
     * Gets receipt image as byte array by Input Stream
     *
     * @param in input stream of receipt
     * @return byte array image
     */
    public static byte[] getByteArrayByInputStream(InputStream in) {
        byte[] bytes = null;
        try {


            byte[] buffer = new byte[1024];
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            int s;
            // Reads until read returns -1; returns null if a read fails and does not close the
            // stream.
            while (true) {
                s = in.read(buffer);
                if (s == -1) {
                    break;
                }
                os.write(buffer, 0, s);
            }
            bytes = os.toByteArray();


        } catch (IOException e) {
            ErrorLogger.log(e, "Receipt util get byte array by input stream IO error");
        }
        return bytes;

    }

    /**
     * Sets width and height metrics for bitmap image creation
     *
     * @param thumbnail boolean discriminator for type of display metrics (thumbnail or image fullscreen)
     */
    private static void setRequiredHeightWidth(boolean thumbnail) {
        // Thumbnails target 96x96 pixels; full-screen views target the device display size, taken
        // from the application's resources at the time of the call.
        if (thumbnail) {
            REQUIRED_WIDTH = 96;
            REQUIRED_HEIGHT = 96;
        } else {
            REQUIRED_WIDTH = SubApp.getApp().getResources().getDisplayMetrics().widthPixels;
            REQUIRED_HEIGHT = SubApp.getApp().getResources().getDisplayMetrics().heightPixels;

        }

    }

    /**
     * Gets default thumbnail size
     *
     * @param bitmap Image
     * @return Image
     */

    public static Bitmap getThumbnailBitmap(Bitmap bitmap) {
        Bitmap photo = null;
        try {
            if (bitmap != null) {
                // Stretches to exactly 96x96 regardless of aspect ratio, without filtering; the
                // result is null for a null input or when scaling throws.
                photo = Bitmap.createScaledBitmap(bitmap, 96, 96, false);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "Receipt util get thumbnail bitmap image error");
        }
        return photo;
    }

    /**
     * Gets default thumbnail size
     *
     * @param bitmap Image
     * @return Image as byteArray
     */
    public static byte[] getThumbnailBitmapImage(Bitmap bitmap) {
        Bitmap photo = null;
        byte[] byteArray = null;
        try {
            if (bitmap != null) {
                // Same 96x96 stretch as getThumbnailBitmap, followed by PNG encoding through
                // getByteArrayByBitmap; null on a null input or any exception.
                photo = Bitmap.createScaledBitmap(bitmap, 96, 96, false);
                if (photo != null) {
                    byteArray = ReceiptUtil.getByteArrayByBitmap(photo);
                }

            }
        } catch (Exception e) {
            ErrorLogger.log(e, "Receipt util get thumbnail bitmap image error");

        }
        return byteArray;
    }

    /**
     * Copies the image as JPEG at quality 80 into the app's picture folder under its original file
     * name. Returns false when the image cannot be decoded or writing fails.
     */
    private static boolean moveImageToGallery(String receiptPath) {

        // Decodes with the full-screen target, so the copy is sampled down toward the display size
        // rather than copied byte for byte.
        Bitmap receipt = getBitmapByPath(receiptPath, false);
        if (receipt != null) {
            // Takes the text after the last slash; a path with no slash is used whole as the file
            // name.
            String receiptName = receiptPath.substring(receiptPath.lastIndexOf("/") + 1, receiptPath.length());

            File UserDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Constants.WEBEXPENSES_NAME);

            // mkdir creates only the last folder level and its result is not checked; a failure
            // shows up as an IOException when the output file is opened.
            if (!UserDir.exists()) {
                UserDir.mkdir();
            }

            Log.d("Receipt Util", "file " + (receiptName));
            File file = new File(UserDir.getPath() + File.separator + receiptName);

            OutputStream fOut;
            try {
                // An existing file with the same name in the app picture folder is overwritten.
                fOut = new FileOutputStream(file);
                receipt.compress(Bitmap.CompressFormat.JPEG, 80, fOut);

                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                ErrorLogger.log(e, "Receipt util save gallery image compress error");
                return false;
            }
            // tell the media scanner about the new file so that it is
            // immediately available to the user.

            MediaScannerConnection.scanFile(SubApp.getApp(),
                    new String[]{file.getAbsolutePath()}, null,
                    (path, uri) -> {
                        // The scan runs asynchronously; this callback only logs the scanned path
                        // and its content URI.
                        Log.d("ExternalStorage", "scanned image path " + path);
                        Log.d("ExternalStorage", "Scanned " + path + ":");
                        Log.d("ExternalStorage", "-> uri=" + uri);
                    });

            return true;
        }
        return false;

    }

    /**
     * Copies a picked gallery image into the app picture folder and stores a ReceiptDbm for it
     * with a PNG thumbnail. claimId goes into the claim key when isClaim is true and into the
     * claim item key otherwise, and receipt, when given, supplies the recognised fields for the
     * new row. An error text is returned only when the source cannot be decoded; otherwise the
     * result is null.
     */
    public static String saveGalleryImage(String receiptPath, boolean isClaim, long claimId, ReceiptDbm receipt) {

        String error = null;

        // Defaults kept when MediaStore has no row for the path: no receipt id (0 is skipped
        // below), an empty date and orientation 0.
        int imageId = 0;
        String strDateTaken = "";
        int intOrientation = 0;

        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
        String selection = MediaStore.Images.ImageColumns.DATA + "=?";
        String[] selectionArgs = {receiptPath};
        String sortOrder = null;
        ContentResolver content = SubApp.getApp().getContentResolver();
        // Looks up the image by its file path in the DATA column to read its MediaStore id, date
        // taken and orientation.
        Cursor imagecursor = content.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);

        if (imagecursor != null && imagecursor.moveToFirst()) {
            imageId = imagecursor.getInt(imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            strDateTaken = imagecursor.getString(imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
            intOrientation = imagecursor.getInt(imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));

        }

        if (imagecursor != null) {
            imagecursor.close();
        }

        // decode the original photo from the gallery
        Bitmap receiptBitmap = getBitmapByPath(receiptPath, false);

        if (receiptBitmap != null) {
            // Takes the text after the last slash as the copy's file name; a path with no slash is
            // used whole.
            String receiptName = receiptPath.substring(receiptPath.lastIndexOf("/") + 1, receiptPath.length());

            File UserDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Constants.WEBEXPENSES_NAME);

            if (!UserDir.exists()) {
                UserDir.mkdir();
            }

            Log.d("Receipt Util", "file " + (receiptName));
            File receiptFile = new File(UserDir.getPath() + File.separator + receiptName);

            OutputStream fOut;
            try {
                fOut = new FileOutputStream(receiptFile);
                // JPEG at quality 80 from a screen-size sampled decode, so the copy is re-encoded;
                // a write failure is only logged and the method carries on.
                receiptBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);

                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                ErrorLogger.log(e, "Receipt util save gallery image compress error");
            }
            byte[] receiptByteArray = null;
            // The thumbnail is read back from the written copy with the 96-pixel target; if the
            // copy cannot be decoded this is null and no database row is created.
            receiptByteArray = getByteArrayByPath(receiptFile.getAbsolutePath(), true);
            // tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(SubApp.getApp(),
                    new String[]{receiptFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("ExternalStorage", "scanned image path " + path);
                            Log.d("ExternalStorage", "Scanned " + path + ":");
                            Log.d("ExternalStorage", "-> uri=" + uri);
                        }
                    });
            if (receiptByteArray != null) {

                ReceiptDbDao dbDaoReceipt = new ReceiptDbDao();
                ReceiptDbm receiptDbm = new ReceiptDbm();
                if (isClaim) {
                    receiptDbm.setClaimPk(String.valueOf(claimId));
                } else {
                    receiptDbm.setClaimItemPk(String.valueOf(claimId));
                }

                // A value of 0 means the cursor found no row, so no receipt id is set.
                if (imageId > 0)
                    receiptDbm.setReceiptId(String.valueOf(imageId));
                if (receiptFile.getAbsolutePath() != null)
                    receiptDbm.setReceiptPath(receiptFile.getAbsolutePath());
                receiptDbm.setReceiptName(receiptName);
                if (receiptByteArray != null)
                    receiptDbm.setReceiptImage(receiptByteArray);
                // getString can return null for a missing date, which is skipped; the empty
                // default from a failed lookup is still stored.
                if (strDateTaken != null)
                    receiptDbm.setReceiptDateTaken(strDateTaken);
                // Only negative orientations are skipped, so the default 0 is stored when no
                // MediaStore row matched.
                if (intOrientation >= 0)
                    receiptDbm.setReceiptOrientation(intOrientation);
                // Copies the recognised amount, date, description, category, currency, logo data,
                // payment method and guid from the given receipt onto the new row.
                if (receipt != null) {
                    receiptDbm.setAcrAmount(receipt.getAcrAmount());
                    receiptDbm.setAcrDate(receipt.getAcrDate());
                    receiptDbm.setAcrDescription(receipt.getAcrDescription());
                    receiptDbm.setAcrData(receipt.getAcrData());
                    receiptDbm.setPaymentMethod(receipt.getPaymentMethod());
                    receiptDbm.setReceiptDescription(receipt.getReceiptDescription());
                    receiptDbm.setGuid(receipt.getGuid());
                    receiptDbm.setAcrLogoDescription(receipt.getAcrLogoDescription());
                    receiptDbm.setAcrLogoConfidence(receipt.getAcrLogoConfidence());
                    receiptDbm.setAcrCategory(receipt.getAcrCategory());
                    receiptDbm.setAcrCurrency(receipt.getAcrCurrency());
                }
                // Marked as a local gallery receipt with a local resource root before insertion.
                receiptDbm.setReceiptType(ReceiptSourceType.LOCAL);
                receiptDbm.setResourceRootType(ReceiptSourceType.LOCAL);
                receiptDbm.setGalleryImage(true);
                dbDaoReceipt.createReceipt(receiptDbm);

            }
        } else {
            error = "The selected image is corrupted. Please select another image";
        }

        return error;


    }

    /**
     * Links an existing receipt model to a claim (isClaim true) or a claim item using claimId,
     * drops its full-size image bytes and inserts it as a local, non-gallery receipt. The passed
     * object is modified in place, and its resource root type is left as it was.
     */
    public static void saveCloudImage(ReceiptDbm receiptDbm, boolean isClaim, long claimId) {

        ReceiptDbDao dbDaoReceipt = new ReceiptDbDao();
        if (isClaim) {
            receiptDbm.setClaimPk(String.valueOf(claimId));
        } else {
            receiptDbm.setClaimItemPk(String.valueOf(claimId));
        }

        receiptDbm.setReceiptFullImage(null);
        receiptDbm.setReceiptType(ReceiptSourceType.LOCAL);
        receiptDbm.setGalleryImage(false);

        dbDaoReceipt.createReceipt(receiptDbm);

    }

    public static boolean isReceiptImageFile(String fullResourcePath) {
        // Null or blank paths are never images.
        if (fullResourcePath == null || fullResourcePath.trim().equals("")) {
            return false;
        }
        // The extension comes from getExtension and is compared against imageExtensions with exact
        // matching.
        String fileExt = getExtension(fullResourcePath);
        for (String imageExtension : imageExtensions) {
            if (imageExtension.equals(fileExt)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: "Scan.PDF?v=2" is lowercased, cut at the last "?" to "scan.pdf", cut to ".pdf" at
     * the last dot, and returned as "pdf". A name with no dot is returned whole in lower case, and
     * null or blank input gives null.
     */
    public static String getExtension(String fullResourcePath) {
        if (fullResourcePath == null || fullResourcePath.trim().equals("")) {
            return null;
        }
        String extension = fullResourcePath.toLowerCase();
        if (extension.contains("?")) {
            // remove query string, if we have it
            extension = extension.substring(0, extension.lastIndexOf("?"));
        }
        if (extension.contains(".")) {
            extension = extension.substring(extension.lastIndexOf("."));
        }
        if (extension.contains(".")) {
            extension = extension.replace(".", "");
        }
        return extension;
    }

    /**
     * Extensions that isReceiptImageFile treats as images.
     */
    private static final String[] imageExtensions = new String[]{"jpeg", "JPEG", "jpg", "JPG", "png", "PNG", "bmp", "BMP", "gif", "GIF", "tif", "TIF", "tiff", "TIFF"};

    /**
     * Opens a stored non-image receipt in another app through a FileProvider content URI.
     * fullResourcePath is used only for the content type, and that lookup compares the whole
     * string, so it must be a bare extension such as "pdf"; anything else shows the no-application
     * toast. A null stored path or a missing file does nothing.
     */
    public static void openNonImageReceipt(ReceiptDbm receiptDbm, String fullResourcePath, Activity context) {

        String strPdfStoragePath = receiptDbm.getReceiptPath();
        // Full paths are used as stored; only a path kept relative to the storage root, such as
        // "/Webexpenses/a.pdf", is resolved.
        if (strPdfStoragePath != null && strPdfStoragePath.startsWith("/Webexpenses")) {
            strPdfStoragePath = Environment.getExternalStorageDirectory().getPath() + strPdfStoragePath;
        }

        Log.d("Receipt Util", "strPdfStoragePath " + strPdfStoragePath);
        if (strPdfStoragePath != null) {

            File file = new File(strPdfStoragePath);

            if (file.exists()) {
                // The authority is the package name plus ".provider", which must match a
                // FileProvider declared for the app; getUriForFile throws otherwise.
                Uri path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

                Intent objIntent = new Intent(Intent.ACTION_VIEW);
                String type = null;

                type = setContentTypeForReceipt(fullResourcePath);

                if (type != null) {

                    objIntent.setDataAndType(path, type);

                    objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The read grant lets the receiving app open the content URI; without it the
                    // viewer could not read the file.
                    objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // When no installed app handles the type, the exception is turned into the
                        // same toast as an unknown type.
                        context.startActivity(objIntent);
                    } catch (ActivityNotFoundException e) {
                        String message = "No application available to view file";
                        ToastUtil.showToast(context, message, Toast.LENGTH_SHORT);
                    }
                } else {
                    String message = "No application available to view file";
                    ToastUtil.showToast(context, message, Toast.LENGTH_SHORT);
                }

            }
        }

    }

    /**
     * Maps an extension, case-insensitively, to a MIME type; unknown, empty or null input gives
     * null. The whole argument is compared, so a full file name also gives null.
     */
    private static String setContentTypeForReceipt(String strPdfStoragePath) {
        String type = null;
        if (strPdfStoragePath != null && !strPdfStoragePath.equalsIgnoreCase("")) {
            if (strPdfStoragePath.equalsIgnoreCase("pdf")) {
                type = "application/pdf";
            } else if (strPdfStoragePath.equalsIgnoreCase("csv")) {
                type = "text/csv";
            } else if (strPdfStoragePath.equalsIgnoreCase("txt")) {
                type = "text/plain";
            } else if (strPdfStoragePath.equalsIgnoreCase("html") || strPdfStoragePath.equalsIgnoreCase("htm")) {
                type = "text/html";
            } else if (strPdfStoragePath.equalsIgnoreCase("eps") || strPdfStoragePath.equalsIgnoreCase("ps")) {
                type = "application/postscript";
            } else if (strPdfStoragePath.equalsIgnoreCase("mpg")) {
                type = "video/mpeg";
            } else if (strPdfStoragePath.equalsIgnoreCase("doc")) {
                type = "application/msword";
            } else if (strPdfStoragePath.equalsIgnoreCase("docx")) {
                type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            } else if (strPdfStoragePath.equalsIgnoreCase("rtf")) {
                type = "application/rtf";
            } else if (strPdfStoragePath.equalsIgnoreCase("psd")) {
                type = "image/vnd.adobe.photoshop";
            } else if (strPdfStoragePath.equalsIgnoreCase("wpd")) {
                type = "application/wordperfect";
            } else if (strPdfStoragePath.equalsIgnoreCase("sxg")) {
                type = "application/vnd.sun.xml.writer.global";
            } else if (strPdfStoragePath.equalsIgnoreCase("sxw")) {
                type = "application/vnd.sun.xml.writer";
            } else if (strPdfStoragePath.equalsIgnoreCase("xls")) {
                type = "application/vnd.ms-excel";
            } else if (strPdfStoragePath.equalsIgnoreCase("xlsx")) {
                type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            } else if (strPdfStoragePath.equalsIgnoreCase("msg")) {
                type = "application/vnd.ms-outlook";
            }
        }
        return type;
    }

    /**
     * Save Bitmap Image (local)
     *
     * @param context    Activity context
     * @param receiptPk  Receipt PK
     * @param strurl     Receipt file path
     * @param finalImage Bitmap Image
     * @return boolean result
     */
    public static boolean saveBitmapImage(
            Context context,
            String receiptPk,
            String strurl,
            Bitmap finalImage) {

        // Returns false only for a null bitmap or a failed write; every other case returns true.
        if (finalImage == null) {
            return false;
        }

        File photo = new File(strurl); //Provide whatever the path is.
        FileOutputStream fos = null;
        // Only an existing file is overwritten, at full JPEG quality; a missing file is not
        // created, yet the scan and thumbnail update below still run.
        if (photo.exists()) {
            try {
                fos = new FileOutputStream(photo);

                finalImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            } catch (Exception e) {
                return false;
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    // nothing
                }
            }
        }
        // Registers the file with the media scanner so galleries see the new content; no
        // completion callback is used.
        MediaScannerConnection.scanFile(
                context,
                new String[]{photo.getPath()},
                new String[]{"image/jpg"},
                null);

        // Builds a receipt that carries only a fresh thumbnail from the saved file and applies it
        // as an UPDATE to the row with receiptPk.
        final byte[] receiptBlob = ReceiptBitMapDao.getbitmapByte(photo.getPath(), Constants.THUMBNAIL_SIZE);
        final ReceiptDbm receipt = new ReceiptDbm();
        receipt.setReceiptImage(receiptBlob);

        final ReceiptDbDao receiptDao = new ReceiptDbDao();
        receiptDao.manipulateReceipt(receipt, receiptPk, CrudOperation.UPDATE, null, null, null, null);

        return true;
    }

    /**
     * Save Bitmap Image (local)
     *
     * @param imageUri   Uri
     * @param finalImage Bitmap
     * @return boolean result
     */

    public static boolean saveBitmapImage(Uri imageUri, Bitmap finalImage) {

        // Returns false for a null bitmap or a failed write, and true otherwise, including when
        // the file does not exist and nothing was written.
        if (finalImage == null) {
            return false;
        }

        // The URI's path is used directly as a file system path, so this expects a file URI.
        File photo = new File(imageUri.getPath()); //Provide whatever the path is.
        FileOutputStream fileOutputStream = null;
        if (photo.exists()) {
            try {
                fileOutputStream = new FileOutputStream(photo);
                finalImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

            } catch (Exception e) {
                return false;
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    // nothing
                }
            }
        }
        return true;
    }

    /**
     * Compress Receipt Image
     *
     * @param receiptImage  Receipt Image
     * @param format        Compress format
     * @param withQualityOf Quality when compressing image
     */

    public static byte[] compressBitmap(Bitmap receiptImage, Bitmap.CompressFormat format, int withQualityOf) {
        // Encodes the whole bitmap into memory with the given format and a quality from 0 to 100.
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        receiptImage.compress(format, withQualityOf, blob);
        return blob.toByteArray();
    }


    public static boolean saveRemoteBitmapImage(
            final Activity activity,
            final ReceiptDbm receiptDbm,
            final String strurl,
            final boolean isWeb,
            final Bitmap croppedImage) {

        // Keeps a copy of the previous full image so the failure callback can restore it;
        // getReceiptFullImage() must be non-null here. The new bytes are JPEG at quality 100 from
        // the cropped bitmap.
        final byte[] temp = receiptDbm.getReceiptFullImage().clone();
        receiptDbm.setReceiptFullImage(ReceiptUtil.compressBitmap(croppedImage, Bitmap.CompressFormat.JPEG, 100));

        final ArrayList<ReceiptDbm> receiptDbmList = new ArrayList<>();
        receiptDbmList.add(receiptDbm);
        // The task saves the one receipt in the list; it gets the activity through the supplier
        // and reports back through the delegate.
        final LoadAsyncOfReceiptsUpdateRepository
                loadAsyncOfReceiptsUpdateRepository =
                new LoadAsyncOfReceiptsUpdateRepository(
                        () -> activity,
                        receiptDbmList,
                        new AsyncTaskDelegate<Activity, Activity>() {
                            @Override
                            public void onAsyncTaskSuccess(Activity result) {
                                // On success the activity returned by the task reports RESULT_OK
                                // and closes.
                                result.setResult(Activity.RESULT_OK);
                                result.finish();
                            }

                            @Override
                            public void onAsyncTaskFail(Activity result) {
                                ToastUtil.showToast(
                                        activity.getApplicationContext(),
                                        SubApp.getApp().getString(R.string.error_saving_remote),
                                        Toast.LENGTH_LONG);
                                // On failure a toast is shown and the in-memory model goes back to
                                // the previous image bytes.
                                receiptDbm.setReceiptFullImage(temp);
                            }
                        });

        loadAsyncOfReceiptsUpdateRepository.execute();

        // Returns true as soon as the task is started; the real outcome only reaches the delegate.
        return true;
    }

    public static boolean saveBitmapAttached(
            final Activity activity,
            final ReceiptDbm receiptDbm,
            final String url,
            final boolean isWeb,
            final Bitmap croppedImage) {

        // Saves a cropped image for a receipt attached to a claim or claim item. The full image is
        // replaced before the owner lookup, so a false return below still leaves the new bytes on
        // the model.
        receiptDbm.setReceiptFullImage(ReceiptUtil.compressBitmap(croppedImage, Bitmap.CompressFormat.JPEG, 100));
        final ArrayList<ReceiptDbm> receiptDbmList = new ArrayList<>();
        receiptDbmList.add(receiptDbm);

        String docId = null;

        boolean isClaim = false;
        // Exactly one owner key must be set. Both set, neither set, or an owner missing from the
        // local database leave docId null; otherwise docId is the owner's server id and isClaim
        // says which kind it is.
        if (receiptDbm.getClaimPk() == null && receiptDbm.getClaimItemPk() != null) {
            ClaimItemDbDao claimItemDbDao = new ClaimItemDbDao();
            ClaimItemDbm claimItemDbm = claimItemDbDao.getAClaimItemByClaimItemId(receiptDbm.getClaimItemPk());
            if (claimItemDbm != null) {
                docId = claimItemDbm.getClaimItemId();
            }
        } else if (receiptDbm.getClaimPk() != null && receiptDbm.getClaimItemPk() == null) {
            ClaimDbDao claimDbDao = new ClaimDbDao();
            ClaimDbm claimDbm = claimDbDao.getAClaim(receiptDbm.getClaimPk());
            if (claimDbm != null) {
                docId = claimDbm.getClaimId();
                isClaim = true;
            }
        }

        // Without an owner id the save is refused with a toast and no task is started.
        if (docId == null) {
            ToastUtil.showToast(
                    activity.getApplicationContext(),
                    SubApp.getApp().getString(R.string.receipt_corrupt),
                    Toast.LENGTH_LONG);

            return false;
        }

        final LoadAsyncOfReceiptsUpdateRepository loadAsyncOfReceiptsUpdateRepository =
                new LoadAsyncOfReceiptsUpdateRepository(
                        () -> activity,
                        receiptDbmList,
                        docId,
                        isClaim,
                        new AsyncTaskDelegate<Activity, Activity>() {
                            @Override
                            public void onAsyncTaskSuccess(Activity result) {
                                result.setResult(Activity.RESULT_OK);
                                result.finish();
                            }

                            @Override
                            public void onAsyncTaskFail(Activity result) {

                            }
                        });

        // Returns true once the task is started; on success the activity finishes with RESULT_OK.
        loadAsyncOfReceiptsUpdateRepository.execute();

        return true;
    }

    /**
     * With null or empty claimReceipts the default VerifyResult is returned without a service
     * call.
     */
    public static VerifyResult verifyReceipts(Long claimItemId, List<ReceiptDbm> claimReceipts, int errorCode) {
        VerifyResult result = new VerifyResult();
        if (claimReceipts != null && claimReceipts.size() > 0) {
            ClaimItemReceiptWsm uploadModel = new ClaimItemReceiptWsm();
            uploadModel.setReceipts(new ArrayList<>());

            for (ReceiptDbm individualReceipt : claimReceipts) {

                // Only receipts without an Amazon path are sent; each entry carries the name and
                // row id, and saveOnError is true for receipts not picked from the gallery.
                if (individualReceipt.getReceiptAmazonPath() == null || individualReceipt.getReceiptAmazonPath().isEmpty()) {

                    VerifiedReceipt individualVerifiedReceipt = new VerifiedReceipt();
                    individualVerifiedReceipt.setName(individualReceipt.getReceiptName());
                    // Row ids must be numeric strings; a non-numeric one makes parseInt throw
                    // NumberFormatException out of this method.
                    individualVerifiedReceipt.setRowId(Integer.parseInt(individualReceipt.getRowId()));
                    individualVerifiedReceipt.setSaveOnError(!individualReceipt.getGalleryImage());

                    uploadModel.getReceipts().add(individualVerifiedReceipt);
                }
            }

            uploadModel.setClaimItemId(claimItemId);

            ClaimItemReceiptWsm uploadResultModel;
            try {
                // Any exception from the service call marks the result failed with the
                // verification error text and returns before any local change is made.
                uploadResultModel = new WsReceiptHelper().verifyAttachment(uploadModel);
            } catch (Exception ex) {
                result.setFailed(true);
                ReceiptUploadErrorHelper receiptUploadErrorHelper = new ReceiptUploadErrorHelper();
                String friendlyError = receiptUploadErrorHelper.getVerificationErrorMessage();
                result.setErrorMessage(friendlyError);
                return result;
            }

            if (!uploadResultModel.isVerified()) {
                result.setFailed(true);

                // Verification failed: delete the unverified receipts locally and
                // move those that are not gallery images to the gallery.
                ReceiptUploadErrorHelper receiptUploadErrorHelper = new ReceiptUploadErrorHelper();
                // A positive errorCode picks a status-specific message; zero or a negative value
                // uses the default message.
                String friendlyError = errorCode > 0 ? receiptUploadErrorHelper.getErrorMessageForStatusCode(errorCode) : receiptUploadErrorHelper.getDefaultErrorMessage();
                result.setErrorMessage(friendlyError);

                // Set when any copy to the gallery succeeds, so the error message can mention the
                // gallery.
                boolean atLeastOneGalleryImageSaved = false;

                // Keyed by receipt name of the receipts sent for verification. With duplicate names
                // the later receipt replaces the earlier one, so only that one can be deleted or
                // copied below.
                Map<String, ReceiptDbm> claimReceiptMap = new HashMap<>();
                for (ReceiptDbm claimReceipt : claimReceipts) {
                    if (claimReceipt.getReceiptAmazonPath() == null || claimReceipt.getReceiptAmazonPath().isEmpty()) {
                        claimReceiptMap.put(claimReceipt.getReceiptName(), claimReceipt);
                    }
                }

                ReceiptDbm receipt;
                ReceiptDbDao receiptDbDao = new ReceiptDbDao();
                // Walks the entries sent in the request. For each one not flagged as
                // upload-verified, it deletes the local row and, when saveOnError is set, copies
                // the image file to the gallery.
                for (VerifiedReceipt individualVerifiedReceipt : uploadModel.getReceipts()) {
                    if (!individualVerifiedReceipt.isUploadVerified()) {
                        receipt = claimReceiptMap.get(individualVerifiedReceipt.getName());
                        // A name with no matching entry in the map is skipped.
                        if (receipt == null) {
                            continue;
                        }

                        // The row is deleted before the copy, which reads the image from the
                        // receipt's file path rather than from the database.
                        receiptDbDao.deleteReceipt(receipt.getRowId());

                        if (individualVerifiedReceipt.isSaveOnError()) {
                            boolean moveSuccess = ReceiptUtil.moveImageToGallery(receipt.getReceiptPath());
                            if (moveSuccess) {
                                atLeastOneGalleryImageSaved = true;
                            }
                        }
                    }
                }

                // The gallery label is appended once, and only if at least one copy succeeded.
                if (atLeastOneGalleryImageSaved) {
                    result.setErrorMessage(receiptUploadErrorHelper.appendGalleryLabel(result.getErrorMessage()));
                }
            } else {
                // Set dates of all records updated in WS so local records can be updated as well
                result.setDateClaimModified(uploadResultModel.getDateClaimModified());
                // On success only the modification dates returned by the service are passed on, so
                // callers can bring local claim and claim item records in line.
                result.setDateClaimItemModified(uploadResultModel.getDateClaimItemModified());
            }
        }
        return result;
    }

}
