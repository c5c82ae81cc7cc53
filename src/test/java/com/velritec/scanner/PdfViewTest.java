/*
 * Builds a three-page PDF with pdfbox-android and hands its path to the PdfView component's
 * set_pdf_uri command. It then waits until the embedded PDFView reports pages and expects exactly
 * three.
 */
package com.velritec.scanner;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import testutil.Wait;

/** PdfView's set_pdf_uri command, rendered through the pdfium stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewTest {
    @Test
    public void setPdfUriLoadsEveryPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "three.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                doc.addPage(new PDPage());
            }
            doc.save(file);
        }
        ReactHost host = new ReactHost();
        View root = host.view("PdfView");
        // An exact 1080x1920 layout gives the PDFView a size to render into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        host.command("PdfView", root, "set_pdf_uri", file.getPath());

        PDFView pdfView = root.findViewById(R.id.pdfView);
        // The page count stays 0 until loading completes, so it is polled before checking for all
        // three.
        Wait.until(() -> pdfView.getPageCount() > 0);
        assertEquals(3, pdfView.getPageCount());
    }
}
