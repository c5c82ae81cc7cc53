/*
 * Exercises PdfTool's PDF builders with a callback that keeps only its first argument, then opens
 * the written file to count pages and image XObjects or to check text and page geometry. A success
 * answers the output path, while a failure answers an empty string and leaves no file. That is why
 * setUp deletes out.pdf before each test. Input images are blank 300x400 JPEGs in the cache
 * directory.
 */
package com.velritec.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.velritec.scanner.tool.PdfTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** PdfTool's jobs as JS calls them, each PDF read back with pdfbox-android. */
@RunWith(RobolectricTestRunner.class)
public class PdfToolTest {
    private PdfTool tool;
    private File dir;
    private String out;

    @Before
    public void setUp() {
        // A new ReactHost per test supplies this test's PdfTool instance.
        tool = new ReactHost().module("PdfTool");
        dir = RuntimeEnvironment.getApplication().getCacheDir();
        out = new File(dir, "out.pdf").getPath();
        // Deleted so that the final exists() check only sees files written by this test.
        new File(out).delete();
    }

    private static byte[] jpeg(int w, int h) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank bitmap at quality 90; only its size and the fact that it decodes matter.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    private String image(String name) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            // 300x400 gives the 3:4 ratio that the page-geometry check relies on.
            os.write(jpeg(300, 400));
        }
        return f.getPath();
    }

    /** What the callback got. */
    private static String call(Consumer<Callback> job) {
        AtomicReference<Object> got = new AtomicReference<>();
        // If the job never calls back the result is null, which fails the callers' equality
        // checks.
        job.accept(args -> got.set(args[0]));
        return (String) got.get();
    }

    private static int images(PDPage page) throws IOException {
        int n = 0;
        for (COSName name : page.getResources().getXObjectNames()) {
            // Counts only image XObjects under the page's resource names, skipping other XObject
            // kinds.
            n += page.getResources().getXObject(name) instanceof PDImageXObject ? 1 : 0;
        }
        return n;
    }

    @Test
    public void textPathAndBase64MakeOnePage() throws Exception {
        // The callback answers the output path on success.
        assertEquals(out, call(cb -> tool.createPDFWithText("Scanned text", out, cb)));
        try (PDDocument doc = PDDocument.load(new File(out))) {
            assertEquals(1, doc.getNumberOfPages());
            // Extracting the string shows it was written as text.
            assertTrue(new PDFTextStripper().getText(doc).contains("Scanned text"));
        }
        String path = image("a.jpg");
        assertEquals(out, call(cb -> tool.createPDFWithPath(path, out, cb)));
        try (PDDocument doc = PDDocument.load(new File(out))) {
            assertEquals(1, doc.getNumberOfPages());
            assertEquals(1, images(doc.getPage(0)));
        }
        String base64 = Base64.encodeToString(jpeg(300, 400), Base64.DEFAULT);
        assertEquals(out, call(cb -> tool.createPDFWithBase64(base64, out, cb)));
        try (PDDocument doc = PDDocument.load(new File(out))) {
            assertEquals(1, doc.getNumberOfPages());
            assertEquals(1, images(doc.getPage(0)));
            // on an A4 page, as wide as the page at the image's 3:4
            assertEquals("595.0x842.0", doc.getPage(0).getMediaBox().getWidth() + "x" + doc.getPage(0).getMediaBox().getHeight());
            String content = new String(doc.getPage(0).getContents().readAllBytes(), StandardCharsets.US_ASCII);
            // The content stream opens with q and a cm matrix scaling the image to 595 wide and
            // 595 × 400 / 300 = 793.3333 tall.
            assertTrue(content, content.startsWith("q\n595 0 0 793.3333"));
        }
    }

    @Test
    public void textIdentifyPutsOneImagePerPage() throws Exception {
        JSONArray paths = new JSONArray();
        // Three entries under pathArray, each an object holding a filePath.
        for (int i = 0; i < 3; i++) {
            paths.put(new JSONObject().put("filePath", image("t" + i + ".jpg")));
        }
        String json = new JSONObject().put("pathArray", paths).toString();
        assertEquals(out, call(cb -> tool.textIdentifyMultiplePagePDF(json, out, cb)));
        try (PDDocument doc = PDDocument.load(new File(out))) {
            assertEquals(3, doc.getNumberOfPages());
            for (PDPage page : doc.getPages()) {
                assertEquals(1, images(page));
            }
        }
    }

    /** Seven images grouped as JS groups them for each spliceType: 1, 2, 2, 3, 4, 6, 6 a page. */
    @Test
    public void eachSpliceTypeGivesItsPageCount() throws Exception {
        String path = image("d.jpg");
        // Images per page for spliceType 0 to 6; the array's length sets how many types are tried.
        int[] perPage = {1, 2, 2, 3, 4, 6, 6};
        for (int type = 0; type < perPage.length; type++) {
            JSONArray pages = new JSONArray();
            for (int i = 0; i < 7; i++) {
                // Opens a new page group every perPage images, so with 4 a page the groups hold 4
                // and 3.
                if (i % perPage[type] == 0) {
                    pages.put(new JSONArray());
                }
                pages.getJSONArray(pages.length() - 1)
                        .put(new JSONObject().put("filePath", path).put("width", 300).put("height", 400));
            }
            String json = new JSONObject().put("picInfo", pages).toString();
            // An effectively final copy for the lambda.
            int spliceType = type;
            assertEquals(out, call(cb -> tool.documentIdentifyMultiplePagePDF(spliceType, json, out, cb)));
            try (PDDocument doc = PDDocument.load(new File(out))) {
                // Ceiling of 7 / perPage gives 7, 4, 4, 3, 2, 2 and 2 pages.
                assertEquals("spliceType " + type, (7 + perPage[type] - 1) / perPage[type], doc.getNumberOfPages());
                for (int p = 0; p < doc.getNumberOfPages(); p++) {
                    // Each page is full except possibly the last; with 3 a page they hold 3, 3 and
                    // 1.
                    assertEquals("spliceType " + type, Math.min(perPage[type], 7 - p * perPage[type]),
                            images(doc.getPage(p)));
                }
            }
        }
    }

    @Test
    public void unreadableImagePathCallsBackEmpty() throws Exception {
        // Makes Robolectric's BitmapFactory return null for data it cannot decode, so the missing
        // and bogus images fail to load.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String json = new JSONObject().put("pathArray", new JSONArray()
                .put(new JSONObject().put("filePath", new File(dir, "missing.jpg").getPath()))).toString();
        assertEquals("", call(cb -> tool.textIdentifyMultiplePagePDF(json, out, cb)));
        assertEquals("", call(cb -> tool.createPDFWithPath(new File(dir, "missing.jpg").getPath(), out, cb)));
        assertEquals("", call(cb -> tool.createPDFWithBase64(Base64.encodeToString("not an image".getBytes(), Base64.DEFAULT), out, cb)));
        // Input that is not base64 also answers empty, rather than throwing out of the call.
        assertEquals("", call(cb -> tool.createPDFWithBase64("not base64 at all!", out, cb)));
        // None of the failures leaves an output file.
        assertFalse(new File(out).exists());
    }
}
