package com.tellatec.WebexpensesUI3.claimantJourney;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Finds a receipt-like rectangle in a photo for the initial crop.
 */
public class OcvService {

    /**
     * Minimum size of the detected edges as a percentage of the image width and height
     */
    public static final float ALLOWED_AUTO_CROP_WIDTH = 40f;
    public static final float ALLOWED_AUTO_CROP_HEIGHT = 40f;

    /**
     * Get the rectangular (horizontal and vertical) edges, if any
     * @param bitmap the image to detect edges in
     * @return A Rect object containing values from 0 up to the image width & height or null
     */

    public Rect calculateEdges(Bitmap bitmap) {
        Mat src = new Mat();

        Utils.bitmapToMat(bitmap, src);

        // scale the image to a height of 800
        double ratio = src.size().height / 800;
        double h, w;
        w = Double.valueOf(src.size().width / ratio).intValue();
        h = Double.valueOf(src.size().height / ratio).intValue();

        Mat resize = new Mat();
        Size size = new Size(w, h);

        Imgproc.resize(src, resize, size);
        // Each Mat is released as soon as it is consumed, because its native memory is not freed
        // by garbage collection.
        src.release();
        Mat gray = new Mat();

        Imgproc.cvtColor(resize, gray, Imgproc.COLOR_BGR2GRAY);
        resize.release();
        Mat c_thresh = new Mat();
        // OpenCV requires the block size 121 and the median blur size 11 to be odd.
        Imgproc.adaptiveThreshold(gray, c_thresh, 255.0, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 121, 2.0);
        gray.release();
        Mat m_blur = new Mat();
        Imgproc.medianBlur(c_thresh, m_blur, 11);
        c_thresh.release();

        Mat canny = new Mat();
        Imgproc.Canny(m_blur, canny, 170.0, 250.0);
        m_blur.release();

        List<MatOfPoint> contours = new ArrayList<>();
        Mat hierarchy = new Mat();
        Imgproc.findContours(canny, contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_TC89_L1);

        hierarchy.release();
        canny.release();

        double max_area = 0;
        Rect best = new Rect();

        // keep the largest bounding box that is smaller than the whole image
        for (MatOfPoint contour : contours) {
            Point[] points = contour.toArray();

            double min_x = w, min_y = h, max_x = 0, max_y = 0;

            for (Point pt : points) {
                if (pt.x < min_x) {
                    min_x = pt.x;
                }

                if (pt.x > max_x) {
                    max_x = pt.x;
                }

                if (pt.y < min_y) {
                    min_y = pt.y;
                }

                if (pt.y > max_y) {
                    max_y = pt.y;
                }
            }

            Rect r = new Rect((int) (min_x), (int) (min_y), (int) (max_x - min_x), (int) (max_y - min_y));

            // A box that spans the whole image in both directions is never picked. Since max_area
            // starts at 0, empty boxes are never picked either.
            if (r.area() > max_area) {
                if (r.width < w || r.height < h) {
                    max_area = r.area();
                    best = r;
                }
            }
            contour.release();
        }

        // The box must cover at least 40% of each dimension, for example 240 of 600 and 320 of
        // 800. With no contour, best stays empty and null is returned.
        if ((best.width < (int) (w * (ALLOWED_AUTO_CROP_WIDTH / 100))) || (best.height < (int) (h * (ALLOWED_AUTO_CROP_HEIGHT / 100)))) return null;

        // The box is scaled back to source pixels. This is an OpenCV rect of x, y, width and
        // height, not left, top, right and bottom. With ratio 3, (10,20,300,400) becomes
        // (30,60,900,1200).
        int x = (int)(best.x * ratio);
        int y = (int)(best.y * ratio);
        int width = (int) (best.width * ratio);
        int height = (int) (best.height * ratio);

        return new Rect(x, y, width, height);
    }
}
