/*
 * Robolectric tests for ShareUtil and HelperFunc. Each test first uploads some content through
 * JobMgr to get a URL, then fetches, downloads or shares it. The results are checked through
 * Wait.Answer callbacks, the files written to disk and the intents the activity starts. A share
 * shows up as a chooser intent that wraps an ACTION_SEND intent, whose stream is read back through
 * the content resolver. Every test starts from a new session and a new activity set up by the
 * @Before method.
 */
package com.priratra.globallibs.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;


import com.priratra.globallibs.base.BaseActivity;
import com.priratra.globallibs.business.JobMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.FileHost;
import testutil.Session;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class ShareDownloadTest {
    private BaseActivity activity;

    @Before
    public void signedIn() throws Exception {
        Session.newUser();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * Uploads the content and returns the callback's value, which the tests use as the URL of that
     * content. Its last path segment is the name that a download without a given name saves under,
     * as filesAreDownloaded checks. The test fails at once if the upload reports failure.
     */
    private static String uploaded(String content) {
        Session.Upload upload = new Session.Upload();
        JobMgr.getInstance().uploadContent(content, upload);
        assertTrue(upload.ok());
        return upload.value();
    }

    /** The intent shared through the system share sheet, once it has been started. */
    private Intent shared() {
        // Waits until an activity start has been recorded. peekNextStartedActivity leaves it
        // queued and getNextStartedActivity then removes it, so each call consumes exactly one
        // share, and a second share in the same test sees its own intent.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT, and that inner intent
        // holds the type and extras the tests check.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static String read(Uri uri) throws Exception {
        // Reads the shared stream through the application's content resolver, as a receiving app
        // would. It decodes as UTF-8 so the non-ASCII test texts compare equal, and
        // try-with-resources closes the stream.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void shareTextAndFileOpenTheShareSheetWithTheirType() throws Exception {
        // Plain text is shared as text/plain, with the string itself in EXTRA_TEXT.
        ShareUtil.shareText(activity, "扫描结果");
        Intent text = shared();
        assertEquals("text/plain", text.getType());
        assertEquals("扫描结果", text.getStringExtra(Intent.EXTRA_TEXT));

        File pdf = new File(activity.getCacheDir(), "scan.pdf");
        // A cache file with a .pdf name whose content is only a short marker, enough to compare
        // after reading it back.
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        ShareUtil.shareFile(activity, pdf.getPath());
        Intent file = shared();
        assertEquals("application/pdf", file.getType());
        // The read grant has to be set, or a receiving app could not open the content URI in
        // EXTRA_STREAM.
        assertTrue((file.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("%PDF-1.4", read(file.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void shareURLDownloadsToTheCacheThenSharesTheFile() throws Exception {
        // shareURL is expected to download into the cache as name plus extension, here
        // minutes.txt, and then share that file as text/plain.
        ShareUtil.shareURL(activity, uploaded("会议纪要"), "minutes", "txt");
        Intent file = shared();
        assertEquals("text/plain", file.getType());
        assertEquals("会议纪要", read(file.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertTrue(new File(activity.getCacheDir(), "minutes.txt").exists());
    }

    @Test
    public void textAndJsonAreFetched() throws Exception {
        Wait.Answer<String> text = new Wait.Answer<>();
        HelperFunc.getURLTxt(uploaded("你好"), text);
        assertTrue(text.ok());
        assertEquals("你好", text.value());

        Wait.Answer<JSONObject> object = new Wait.Answer<>();
        HelperFunc.getURLJson(uploaded("{\"pages\": 3}"), object);
        assertTrue(object.ok());
        assertEquals(3, object.<JSONObject>value().getInt("pages"));

        Wait.Answer<JSONArray> array = new Wait.Answer<>();
        // The getURLJson overload with an extra int, here 0, yields a JSONArray, while the
        // overload without it yields a JSONObject.
        HelperFunc.getURLJson(uploaded("[1, 2]"), 0, array);
        assertTrue(array.ok());
        assertEquals(2, array.<JSONArray>value().length());
    }

    @Test
    public void filesAreDownloaded() throws Exception {
        String url = uploaded("第一页");
        // The part after the last slash, which downloadFile without a name is expected to save
        // under in the cache dir.
        String name = url.substring(url.lastIndexOf('/') + 1);
        Wait.Answer<String> byName = new Wait.Answer<>();
        HelperFunc.downloadFile(url, byName);
        assertTrue(byName.ok());
        assertEquals(activity.getCacheDir() + "/" + name, byName.value());
        assertEquals("第一页", Files.readString(new File(byName.<String>value()).toPath()));

        Wait.Answer<String> renamed = new Wait.Answer<>();
        // With a name and an extension given, the file goes to cacheDir/page.md instead.
        HelperFunc.downloadFile(url, "page", "md", renamed);
        assertTrue(renamed.ok());
        assertEquals(activity.getCacheDir() + "/page.md", renamed.value());

        File target = new File(activity.getFilesDir(), "page1.txt");
        Wait.Answer<String> toFile = new Wait.Answer<>();
        // Downloading to a given File reports success with a null value, and the content ends up
        // in the target.
        HelperFunc.downloadFile(url, target, toFile);
        assertTrue(toFile.ok());
        assertNull(toFile.value());
        assertEquals("第一页", Files.readString(target.toPath()));

        File safe = new File(activity.getFilesDir(), "page2.txt");
        Wait.Answer<String> safely = new Wait.Answer<>();
        HelperFunc.safedownload(url, safe.getPath(), safely);
        assertTrue(safely.ok());
        assertEquals("第一页", Files.readString(safe.toPath()));

        Wait.Answer<String> missing = new Wait.Answer<>();
        // A failed safedownload leaves the earlier file at the same path untouched, still holding
        // the first download.
        HelperFunc.safedownload(FileHost.url("gone.txt"), safe.getPath(), missing);
        assertFalse(missing.ok());
        assertEquals("第一页", Files.readString(safe.toPath()));
        Wait.Answer<String> notFound = new Wait.Answer<>();
        HelperFunc.downloadFile(FileHost.url("gone.txt"), notFound);
        assertFalse(notFound.ok());
        Wait.Answer<String> unwritable = new Wait.Answer<>();
        // The parent directories of this target do not exist, and the download has to report
        // failure.
        HelperFunc.downloadFile(url, new File(activity.getFilesDir(), "no/such/dir/page.txt"), unwritable);
        assertFalse(unwritable.ok());
    }
}
