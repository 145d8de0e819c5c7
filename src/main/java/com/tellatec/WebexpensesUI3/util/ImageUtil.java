package com.tellatec.WebexpensesUI3.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.exifinterface.media.ExifInterface;

import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.dao.ReceiptBitMapDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap and URI helpers for receipt images. Where a method takes a recycle flag, the source
 * bitmap is recycled once a new bitmap has been made from it.
 */
public class ImageUtil {

    /**
     * Longest side a decoded image may keep on screen; larger images are sampled down.
     */
    private static final int MAX_DISPLAY_SIDE = 2048;
    /**
     * Side length limit passed to ReceiptBitMapDao when a new receipt file is scaled down.
     */
    private static final int RECEIPT_SIDE_LIMIT = 1024;

    /**
     * Takes an ExifInterface orientation constant or a clockwise angle of 90, 180 or 270 degrees.
     * Any other value gives the bitmap back unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case 90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case 180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case 270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A receipt orientation of 90, 180 or 270 degrees is the clockwise turn that shows the image
     * upright; anything else, including null and -1, gives 0.
     */
    public static int orientationToUprightDegreee(Integer orientation) {
        if (orientation != null && (orientation == 90 || orientation == 180 || orientation == 270)) {
            return orientation;
        }
        return 0;
    }

    /**
     * The rect is clipped to the bitmap first; a rect wholly outside it leaves the bitmap as it is.
     */
    public static Bitmap crop(Bitmap bitmap, Rect rect, boolean recycle) {
        Rect bounds = new Rect(rect);
        if (!bounds.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return bitmap;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(), bounds.height());
        recycleSource(bitmap, cropped, recycle);
        return cropped;
    }

    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap toGrayScale(Bitmap bitmap, boolean recycle) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return applyColorMatrix(bitmap, matrix, recycle);
    }

    /**
     * Adds the brightness to each colour channel (0 to 255), so -50 darkens and 50 lightens.
     */
    public static Bitmap brightenBitmap(Bitmap bitmap, float brightness, boolean recycle) {
        ColorMatrix matrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0});
        return applyColorMatrix(bitmap, matrix, recycle);
    }

    /**
     * Contrast 0 leaves the image as it is; the channels are scaled by 1 + contrast around mid
     * grey, so -0.9 flattens the image and 4 gives five times the contrast.
     */
    public static Bitmap contrastBitmap(Bitmap bitmap, float contrast, boolean recycle) {
        float scale = 1 + contrast;
        float translate = (1 - scale) * 127.5f;
        ColorMatrix matrix = new ColorMatrix(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0});
        return applyColorMatrix(bitmap, matrix, recycle);
    }

    private static Bitmap applyColorMatrix(Bitmap bitmap, ColorMatrix matrix, boolean recycle) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        recycleSource(bitmap, result, recycle);
        return result;
    }

    private static void recycleSource(Bitmap source, Bitmap result, boolean recycle) {
        if (recycle && source != result && !source.isRecycled()) {
            source.recycle();
        }
    }

    /**
     * Power-of-two sample size that keeps both sides of the decoded image within
     * MAX_DISPLAY_SIDE. Gives 1 when the bounds cannot be read.
     */
    public static Integer calculateInSampleSize(Uri uri, ContentResolver contentResolver) {
        int sampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = contentResolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            ErrorLogger.log(e, "Image util calculate sample size error");
            return sampleSize;
        }
        while (options.outWidth / sampleSize > MAX_DISPLAY_SIDE || options.outHeight / sampleSize > MAX_DISPLAY_SIDE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Decodes the image at the given sample size. Returns null when it cannot be read.
     */
    public static Bitmap getImageFromUriHalfSize(Uri uri, ContentResolver contentResolver, Integer inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize == null ? 1 : inSampleSize;
        try (InputStream in = contentResolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            ErrorLogger.log(e, "Image util get image from uri error");
            return null;
        }
    }

    /**
     * Null when the file does not exist.
     */
    public static Uri handleLocalImageToUri(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    /**
     * Writes the downloaded image to the app cache and returns a file URI for it, or null when
     * there are no bytes or the write fails.
     */
    public static Uri handleRemoteImageToUri(byte[] image, Context context) {
        if (image == null || image.length == 0) {
            return null;
        }
        File file = new File(context.getCacheDir(), "remote_receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        } catch (IOException e) {
            ErrorLogger.log(e, "Image util save remote image error");
            return null;
        }
        return Uri.fromFile(file);
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Rewrites a new local receipt file scaled down and turned upright, then resets the receipt
     * orientation to 0. A missing receipt or file, or one that is not an image, is left as it is.
     */
    public static void rotateAndScaleReceiptDbmFile(ReceiptDbm receipt) {
        if (receipt == null || receipt.getReceiptPath() == null || !new File(receipt.getReceiptPath()).exists()) {
            return;
        }
        Bitmap scaled = ReceiptBitMapDao.getbitmap(receipt.getReceiptPath(), RECEIPT_SIDE_LIMIT);
        if (scaled == null) {
            return;
        }
        Bitmap upright = rotateBitmap(scaled, orientationToUprightDegreee(receipt.getReceiptOrientation()));
        try (FileOutputStream out = new FileOutputStream(receipt.getReceiptPath())) {
            upright.compress(Bitmap.CompressFormat.JPEG, 100, out);
            receipt.setReceiptOrientation(0);
        } catch (IOException e) {
            ErrorLogger.log(e, "Image util rotate and scale receipt error");
        } finally {
            recycleSource(scaled, upright, true);
            upright.recycle();
        }
    }

    /**
     * Width of a swipe button: the icon's intrinsic width times the given factor.
     */
    public static int getIntrinsicWidth(int drawableResId, int factor) {
        Drawable drawable = ResourcesCompat.getDrawable(SubApp.getApp().getResources(), drawableResId, null);
        return drawable == null ? 0 : drawable.getIntrinsicWidth() * factor;
    }

    /**
     * Receipt thumbnails fill their square and are cropped to it.
     */
    public static ImageView.ScaleType getScaleType() {
        return ImageView.ScaleType.CENTER_CROP;
    }
}
