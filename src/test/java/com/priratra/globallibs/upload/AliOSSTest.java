/*
 * Drives JobMgr's uploads end to end against the OSS stub server under Robolectric. Each test
 * signs in a new user, writes random bytes to a cache file, uploads it through a listener and
 * fetches the returned URL to compare bytes. Session.Upload collects each result and progress
 * value, while uploadFiles completes a CompletableFuture that Wait.until polls. The last test
 * builds its own OSSClient whose signer signs altered content, and expects the server to refuse
 * the request.
 */
package com.priratra.globallibs.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.priratra.globallibs.business.JobMgr;
import com.priratra.globallibs.file.FileUtil;
import com.priratra.globallibs.listener.IMultipleUploadListener;
import com.priratra.globallibs.service.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import stubs.server.OssServer;
import testutil.Session;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class AliOSSTest {
    /**
     * Shared singleton that every test drives uploads through.
     */
    private final JobMgr jobs = JobMgr.getInstance();
    /**
     * Set before each test by signedIn, and embedded in upload keys, as the URL assertions check.
     */
    private int uid;

    @Before
    public void signedIn() {
        // Signs in a new user through Session and keeps its id for the key checks.
        uid = Session.newUser();
    }

    private static File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Random content, so a byte match on fetch can only come from the uploaded data.
        new Random().nextBytes(bytes);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static void assertServes(File file, String url) throws Exception {
        // Compares the local file byte for byte with the body the URL serves.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Session.fetch(url));
    }

    @Test
    public void uploadedFileIsServedBackWithProgressAsAFraction() throws Exception {
        // 300,000 bytes, and the progress check below requires at least one value strictly between
        // 0 and 1.
        File file = file("scan.pdf", 300_000);
        Session.Upload upload = new Session.Upload();
        jobs.uploadTempFile(file.getPath(), upload);
        assertTrue(upload.ok());
        String url = upload.value();
        // Key layout: bucket scanner-files, then scanner/temp_files/scanner/<uid>/, then the base
        // name and a dash, so scan.pdf lands under .../<uid>/scan-.
        assertTrue(url, url.startsWith(OssServer.get().url() + "/scanner-files/scanner/temp_files/scanner/" + uid + "/scan-"));
        assertServes(file, url);
        // Progress is a fraction, not a percent: some value lies strictly between 0 and 1, and the
        // last one is exactly 1.
        assertTrue(upload.progress.toString(), upload.progress.stream().anyMatch(p -> p > 0 && p < 1));
        assertEquals(1f, upload.progress.get(upload.progress.size() - 1), 0f);
    }

    @Test
    public void uriAndContentUploadsAreServedBack() throws Exception {
        File file = file("voice memo.m4a", 2000);
        Session.Upload byUri = new Session.Upload();
        jobs.uploadFile(Uri.fromFile(file), byUri);
        assertTrue(byUri.ok());
        assertServes(file, byUri.value());

        Session.Upload temp = new Session.Upload();
        jobs.uploadTempFile(Uri.fromFile(file), temp);
        assertTrue(temp.ok());
        // The space in "voice memo" appears as '+' in the URL, followed by a dash.
        assertTrue(temp.<String>value().contains("/temp_files/scanner/" + uid + "/voice+memo-"));
        assertServes(file, temp.value());

        Session.Upload content = new Session.Upload();
        jobs.uploadContent("识别结果：你好", content);
        assertTrue(content.ok());
        // Content uploads end with the user's id plus .txt, and the body is decoded as UTF-8 so
        // the Chinese text must survive the round trip.
        assertTrue(content.<String>value().endsWith(uid + ".txt"));
        assertEquals("识别结果：你好", new String(Session.fetch(content.value()), StandardCharsets.UTF_8));
    }

    @Test
    public void uploadFilesGivesEachFilesURL() throws Exception {
        File a = file("a1.jpg", 1000);
        File b = file("b1.jpg", 1500);
        List<Uri> uris = Arrays.asList(Uri.fromFile(a), Uri.fromFile(b));
        // Completes with the Uri-to-URL map, or fails with the listener's reason wrapped in an
        // AssertionError that join then surfaces.
        CompletableFuture<HashMap<Uri, String>> urls = new CompletableFuture<>();
        jobs.uploadFiles(uris, Arrays.asList(FileUtil.getFileInfo(uris.get(0)), FileUtil.getFileInfo(uris.get(1))),
                new IMultipleUploadListener() {
                    @Override
                    public void onSuccess(HashMap<Uri, String> result) {
                        urls.complete(result);
                    }

                    @Override
                    public void onFailure(Object reason) {
                        urls.completeExceptionally(new AssertionError(reason));
                    }
                });
        // Returns once the listener has fired, whether it succeeded or failed.
        Wait.until(urls::isDone);
        assertServes(a, urls.join().get(uris.get(0)));
        assertServes(b, urls.join().get(uris.get(1)));
    }

    @Test
    public void cancelledUploadReportsNoSuccess() throws Exception {
        Session.Upload upload = new Session.Upload();
        // A 5,000,000-byte file, cancelled right after the call; ok() must then be false, so a
        // cancelled job never reports success.
        jobs.uploadTempFile(file("big.pdf", 5_000_000).getPath(), upload);
        jobs.cancelUpload();
        assertFalse(upload.ok());
    }

    @Test
    public void uploadWithABadSignatureIsRefused() throws Exception {
        // Signed by the app server, but for another request than the one sent.
        OSSClient oss = new OSSClient(RuntimeEnvironment.getApplication(), OssServer.get().url(), new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                // Gets a genuine signature from the signing service, but over the content plus an
                // extra "x", so it matches a different string-to-sign.
                return MainService.getInstance().signOSSContent(content + "x").signature;
            }
        });
        try {
            oss.putObject(new PutObjectRequest("scanner-files", "scanner/forged.txt", new byte[]{1}));
            // Reached only if putObject returned without a ServiceException.
            throw new AssertionError("accepted");
        } catch (ServiceException e) {
            // The refusal is HTTP 403 with error code SignatureDoesNotMatch.
            assertEquals(403, e.getStatusCode());
            assertEquals("SignatureDoesNotMatch", e.getErrorCode());
        }
    }
}
