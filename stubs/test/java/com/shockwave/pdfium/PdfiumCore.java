/*
 * Reads PDFs through pdfbox-android for page counts and sizes. Unlike pdfium, page handles here
 * are just page indexes, and renderPageBitmap only paints the bitmap white.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.io.FileInputStream;
import java.io.IOException;

/** Stand-in for pdfium's PdfiumCore (Android-only natives): pdfbox-android reads the document, pages are drawn plain white. */
public class PdfiumCore {
    private final int mCurrentDpi;

    private static class PdfBoxDocument extends PdfDocument {
        final PDDocument pdf;

        PdfBoxDocument(PDDocument pdf) {
            this.pdf = pdf;
        }
    }

    public PdfiumCore(Context ctx) {
        mCurrentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        PdfDocument document = new PdfBoxDocument(PDDocument.load(new FileInputStream(fd.getFileDescriptor()), password));
        document.parcelFileDescriptor = fd;
        return document;
    }

    public int getPageCount(PdfDocument doc) {
        return ((PdfBoxDocument) doc).pdf.getNumberOfPages();
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        doc.mNativePagesPtr.put(pageIndex, (long) pageIndex);
        return pageIndex;
    }

    /** The page's media box in pixels at the screen's dpi, as pdfium gives it. */
    public Size getPageSize(PdfDocument doc, int index) {
        PDRectangle box = ((PdfBoxDocument) doc).pdf.getPage(index).getMediaBox();
        return new Size((int) (box.getWidth() * mCurrentDpi / 72), (int) (box.getHeight() * mCurrentDpi / 72));
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    public void closeDocument(PdfDocument doc) {
        doc.mNativePagesPtr.clear();
        try {
            ((PdfBoxDocument) doc).pdf.close();
            doc.parcelFileDescriptor.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
