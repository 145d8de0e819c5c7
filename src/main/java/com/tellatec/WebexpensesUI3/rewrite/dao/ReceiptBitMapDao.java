/*
 * Loads receipt images from file paths as downscaled or full-size Bitmaps, encodes them as JPEG
 * bytes, reads their EXIF rotation, and asks the system media scanner to index a path. The scaled
 * loaders decode twice: a bounds-only pass fills outWidth and outHeight, a power-of-two sample
 * size is chosen from those values, and a second pass decodes with it. All three loaders decode
 * through decodeFile, which opens and closes the stream; a missing file is logged and comes back
 * as a null Bitmap.
 */
package com.tellatec.WebexpensesUI3.rewrite.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ReceiptBitMapDao {

    /**
     * Degree values returned by getImageOrientation; -1 is used there when the orientation is
     * unknown.
     */
    public static final int ORIENTATION_0_DEGREES = 0;
    public static final int ORIENTATION_90_DEGREES = 90;
    public static final int ORIENTATION_180_DEGREES = 180;
    public static final int ORIENTATION_270_DEGREES = 270;

    /**
     * Keeps doubling while both halved sides stay at least sideLengthLimit, so sampling stops
     * before either side would fall below the limit. E.g. 4000x3000 with limit 1000: at size 1 the
     * halves are 2000x1500, both ≥ 1000, so the size becomes 2. At size 2 the height half is 750,
     * so decoding uses 2 and yields about 2000x1500. sideLengthLimit must be positive for the loop
     * to end.
     */
    public static Bitmap getbitmap(String bitmapPath, int sideLengthLimit) {

        Bitmap bitmap = null;
        try {

            int sampleSize = 1;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, no pixels are allocated; only the dimension fields of
            // opts are filled.
            decodeFile(bitmapPath, opts);
            while (opts.outWidth / sampleSize / 2 >= sideLengthLimit
                    && opts.outHeight / sampleSize / 2 >= sideLengthLimit) {
                sampleSize = sampleSize * 2;
            }
            // A fresh Options object clears inJustDecodeBounds, so this pass returns real pixels.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;
            bitmap = decodeFile(bitmapPath, opts);

        } catch (FileNotFoundException e) {
            ErrorLogger.log(e,"Receipt bitmap DAO get bitmap file not found error");
        }
        return bitmap;
    }

    /**
     * Unlike getbitmap, sampling continues while either halved side is still at least the screen
     * size in that dimension. E.g. with a 1080x1920 screen and a 4000x3000 image: at size 1, 2000
     * ≥ 1080, so the size becomes 2. Then 1000 and 750 are both under the limits, so the image
     * decodes at about 2000x1500.
     */
    public static Bitmap getbitmapGeneral(String bitmapPath) {

        Bitmap bitmap = null;
        try {

            int sampleSize = 1;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            decodeFile(bitmapPath, opts);
            int widthLimit = SubApp.getApp().getResources().getDisplayMetrics().widthPixels;
            int heightLimit = SubApp.getApp().getResources().getDisplayMetrics().heightPixels;
            while (opts.outWidth / sampleSize / 2 >= widthLimit ||
                   opts.outHeight / sampleSize / 2 >= heightLimit ||
                   opts.outWidth / sampleSize / 2 >= widthLimit * 2) {
                sampleSize = sampleSize * 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;
            bitmap = decodeFile(bitmapPath, opts);

        } catch (FileNotFoundException e) {
            ErrorLogger.log(e,"Receipt bitmap DAO get bitmap general file not found error");
        }
        return bitmap;
    }

    /**
     * Decodes at full resolution with default options, which can use far more memory than the
     * sampled loaders.
     */
    public static Bitmap getbitmapOriginalSize(String bitmapPath) {

        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();

            bitmap = decodeFile(bitmapPath, opts);

        } catch (FileNotFoundException e) {
            ErrorLogger.log(e,"Receipt bitmap DAO get bitmap general file not found error");
        }
        return bitmap;
    }

    /**
     * The stream is closed in finally whether decoding succeeds or throws, and a failure to close
     * is ignored. A FileNotFoundException from opening the file is passed to the caller.
     */
    private static Bitmap decodeFile(String bitmapPath, BitmapFactory.Options opts)
            throws FileNotFoundException {
        FileInputStream in = new FileInputStream(new File(bitmapPath));
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns null when the file can't be decoded; otherwise the pixels are re-encoded as JPEG at
     * quality 100, even if the source was already a JPEG.
     */
    public static byte[] getbitmapByte(String bitmapPath, int sideLengthLimit) {

        Bitmap bitmap = getbitmap(bitmapPath, sideLengthLimit);
        if (bitmap == null){
            return  null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Returns -1 when the file doesn't exist, when the EXIF tag is missing or holds a flip or
     * transpose value, or when reading fails.
     */
    public static int getImageOrientation(String imagePath){
        int orientation = -1;
        try {
            File file = new File(imagePath);
            if (file.exists()) {
                ExifInterface exif = new ExifInterface(
                        imagePath);
                int exifOrientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);

                switch (exifOrientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        orientation = ORIENTATION_0_DEGREES;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation = ORIENTATION_90_DEGREES;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation = ORIENTATION_180_DEGREES;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation = ORIENTATION_270_DEGREES;
                        break;

                    default:
                        break;
                }
            }

        }catch (IOException e) {
            ErrorLogger.log(e,"Receipt bitmap DAO get image orientation IO error");
        }

        return orientation;
    }

    /**
     * Unlike the path version, a missing tag counts as normal and every unlisted value maps to 0,
     * so -1 comes back only on IOException. The stream is read but not closed here; the caller
     * keeps ownership.
     */
    public static int getImageOrientation(InputStream imageInpuStream){
        int orientation = -1;
        try {
            ExifInterface exif = new ExifInterface(
                    imageInpuStream);
            int exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = ORIENTATION_0_DEGREES;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = ORIENTATION_90_DEGREES;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = ORIENTATION_180_DEGREES;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = ORIENTATION_270_DEGREES;
                    break;

                default:
                    orientation = ORIENTATION_0_DEGREES;
                    break;
            }
        }catch (IOException e) {
            ErrorLogger.log(e,"Receipt bitmap DAO get image orientation IO error");
        }

        return orientation;
    }

    /**
     * The scanner is an inner class, so an outer instance is created just to construct it;
     * construction starts the connection and the callbacks finish the work.
     */
    public static void mediaScanningFolder(String path) {
        new ReceiptBitMapDao().new SingleMediaScanner(SubApp.getApp().getApplicationContext(), path);
    }

    /**
     * Connects in the constructor, scans once connected, and disconnects once the scan reports
     * completion; path is held until that callback runs.
     */
    private class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private final MediaScannerConnection mMs;
        private final String path;

        public SingleMediaScanner(Context context, String path) {
            this.path = path;
            mMs = new MediaScannerConnection(context,this);
            mMs.connect();
        }
        @Override
        public void onMediaScannerConnected() {
            mMs.scanFile(path, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // When scan is completed this code is executed
            mMs.disconnect();
            // MediaScanner disconnection
        }
    }
}
