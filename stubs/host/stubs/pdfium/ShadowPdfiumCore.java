/*
 * Stand-in for the native half of the PDF viewer's PDFium binding (com.shockwave.pdfium), which
 * exists only as Android libraries: opens the document with PDFBox and renders its pages into the
 * viewer's bitmaps, as the device's library does. Registered for every test in
 * src/test/resources/robolectric.properties.
 */
package stubs.pdfium;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(PdfiumCore.class)
public class ShadowPdfiumCore {

    private static final Map<Long, PDDocument> documents = new ConcurrentHashMap<>();
    /** Page handle -> {document handle, page index}. */
    private static final Map<Long, long[]> pages = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong();

    @RealObject
    private PdfiumCore core;

    /** The device reads the file through its descriptor; here its bytes are read and opened from memory. */
    @Implementation
    protected PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        byte[] data;
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            data = in.readAllBytes();
        }
        PdfDocument document = core.newDocument(data, password);
        ReflectionHelpers.setField(document, "parcelFileDescriptor", fd);
        return document;
    }

    @Implementation
    protected long nativeOpenMemDocument(byte[] data, String password) throws IOException {
        long handle = handles.incrementAndGet();
        documents.put(handle, PDDocument.load(data, password));
        return handle;
    }

    @Implementation
    protected void nativeCloseDocument(long doc) throws IOException {
        PDDocument document = documents.remove(doc);
        if (document != null) document.close();
    }

    @Implementation
    protected int nativeGetPageCount(long doc) {
        return documents.get(doc).getNumberOfPages();
    }

    @Implementation
    protected long nativeLoadPage(long doc, int index) {
        long handle = handles.incrementAndGet();
        pages.put(handle, new long[]{doc, index});
        return handle;
    }

    @Implementation
    protected void nativeClosePage(long page) {
        pages.remove(page);
    }

    @Implementation
    protected Size nativeGetPageSizeByIndex(long doc, int index, int dpi) {
        PDRectangle box = documents.get(doc).getPage(index).getMediaBox();
        return new Size((int) (box.getWidth() * dpi / 72), (int) (box.getHeight() * dpi / 72));
    }

    /** Draws the page, white, scaled to drawSizeHor x drawSizeVer with its corner at (startX, startY) of the bitmap. */
    @Implementation
    protected void nativeRenderPageBitmap(long page, Bitmap bitmap, int dpi, int startX, int startY, int drawSizeHor, int drawSizeVer, boolean annotations) throws IOException {
        long[] p = pages.get(page);
        PDDocument document = documents.get(p[0]);
        PDRectangle box = document.getPage((int) p[1]).getMediaBox();
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.translate(startX, startY);
        // PDFBox clears the page's area with the background colour first.
        g.setBackground(Color.WHITE);
        synchronized (document) {
            new PDFRenderer(document).renderPageToGraphics((int) p[1], g, drawSizeHor / box.getWidth(), drawSizeVer / box.getHeight());
        }
        g.dispose();
        bitmap.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
    }
}
