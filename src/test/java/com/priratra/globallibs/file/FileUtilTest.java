/*
 * Checks the file helpers against files written into the app's files folder and rows inserted
 * through the media stub. FileUtil reads names, types, sizes and times from media rows, file Uris
 * and paths, and copies, renames and decodes files. FileSearcher, AlbumUtil and DocsUtil query
 * those rows newest first, and FileMIME maps types, extensions and icons. setUp installs the media
 * provider before each test so the mediaRow inserts have a provider to land in.
 */
package com.priratra.globallibs.file;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.priratra.globallibs.R;
import com.priratra.globallibs.constant.FileMIME;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import stubs.host.MediaProvider;
import stubs.host.StorageDocsProvider;

/** File facts, copies and lookups: FileUtil, FileSearcher, AlbumUtil, DocsUtil and FileMIME. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    private final TestHost host = Robolectric.buildActivity(TestHost.class).setup().get();
    private final Uri files = MediaStore.Files.getContentUri("external");
    private File dir;

    @Before
    public void setUp() {
        // Must run before any mediaRow call; without it the MediaStore inserts have no provider.
        MediaProvider.install();
        dir = host.getFilesDir();
    }

    @Test
    public void getFileInfoReadsMediaRowsFileUrisAndPaths() throws Exception {
        File minutes = TestHost.file(dir, "minutes.txt", "hello", 5000_000);
        FileInfo row = FileUtil.getFileInfo(host.mediaRow(files, minutes, "text/plain", 1700000000));
        // A media row's mtime is DATE_MODIFIED in seconds, so 1700000000 comes back as given. The
        // size 5 is the byte length of "hello".
        assertEquals("minutes txt text/plain 5 1700000000", row.fileName + " " + row.fileExt + " " + row.mimeType + " " + row.fileSize + " " + row.mtime);

        FileInfo file = FileUtil.getFileInfo(Uri.fromFile(minutes));
        assertEquals("minutes.txt", file.getFullName());
        // A plain file Uri yields the name but no MIME type.
        assertNull(file.mimeType);

        FileInfo path = FileUtil.getFileInfo(minutes.getPath());
        // When read from a path, mtime is the file's last-modified time in milliseconds, so the
        // 5000_000 set on the file reads 5000000.
        assertEquals(dir.getPath() + " minutes.txt 5000000", path.fileDir + " " + path.getFullName() + " " + path.mtime);

        FileInfo noRow = FileUtil.getFileInfo(ContentUris.withAppendedId(files, 999_999));
        // An id with no row still yields a FileInfo, named unknown.
        assertEquals("unknown", noRow.fileName);
    }

    @Test
    public void audioDurationComesFromTheMediaPlayer() throws Exception {
        File song = TestHost.file(dir, "song.mp3", "ID3", 0);
        // The shadow player reports 4200 ms for this path and throws IOException for the missing
        // one, which getAudioDuration must turn into -1.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(4200, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource("/missing.mp3"), new IOException("no file"));
        assertEquals(4200, FileUtil.getAudioDuration(song.getPath()));
        assertEquals(-1, FileUtil.getAudioDuration("/missing.mp3"));

        Uri row = host.mediaRow(files, song, "audio/mpeg", 0);
        // For a content Uri the shadow player is keyed by context and Uri, and getFileInfo is
        // expected to fill duration from it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.getApplicationContext(), row), new ShadowMediaPlayer.MediaInfo(3100, 0));
        assertEquals(3100, FileUtil.getFileInfo(row).duration);
    }

    @Test
    public void renameKeepsTheExtension() throws Exception {
        File draft = TestHost.file(dir, "draft.pdf", "%PDF", 0);
        File renamed = FileUtil.rename(draft, "final");
        assertEquals(new File(dir, "final.pdf"), renamed);
        assertTrue(renamed.exists() && !draft.exists());
        // A name without an extension gets none added: NOTES renamed to README stays README.
        assertEquals(new File(dir, "README"), FileUtil.rename(TestHost.file(dir, "NOTES", "x", 0), "README"));
    }

    @Test
    public void copiesSaveAndDecodeFiles() throws Exception {
        // The chain runs saveTmp, then a copy to copy.txt, then a copy to copy2.txt, and must keep
        // the four bytes intact.
        Uri tmp = FileUtil.saveTmp(host, "scan".getBytes(), "txt");
        File copy = new File(dir, "copy.txt");
        assertTrue(FileUtil.copyUri2File(host, tmp, copy));
        assertTrue(FileUtil.copyFile(copy, dir + "/copy2.txt"));
        assertEquals("scan", Files.readString(new File(dir, "copy2.txt").toPath()));

        File decoded = FileUtil.base64ToFile("aGVsbG8=", dir + "/hello.txt");
        assertEquals("hello", Files.readString(decoded.toPath()));
        // path2Uri is expected to give null for this path rather than throw.
        assertNull(FileUtil.path2Uri(host, "/proc/version"));
    }

    @Test
    public void checkOpenFromExternalTakesViewAndSendIntents() {
        Uri doc = Uri.parse("content://other.app/doc.pdf");
        // A VIEW intent counts only with both data and type; the type-less VIEW below gives null.
        assertEquals(doc, FileUtil.checkOpenFromExternal(new Intent(Intent.ACTION_VIEW).setDataAndType(doc, "application/pdf")));
        // For SEND the Uri is taken from EXTRA_STREAM, with the type set on the intent.
        assertEquals(doc, FileUtil.checkOpenFromExternal(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, doc)));
        assertNull(FileUtil.checkOpenFromExternal(new Intent(Intent.ACTION_VIEW).setData(doc)));
        // EDIT gives null even with data and type.
        assertNull(FileUtil.checkOpenFromExternal(new Intent(Intent.ACTION_EDIT).setDataAndType(doc, "application/pdf")));
    }

    @Test
    public void getFileSizeUsesUnits() {
        assertEquals("0", FileUtil.getFileSize(0));
        // 1536 / 1024 = 1.5, so one decimal is kept; an exact 5 MB drops it, and zero has no unit.
        assertEquals("1.5 KB", FileUtil.getFileSize(1536));
        assertEquals("5 MB", FileUtil.getFileSize(5 * 1024 * 1024));
    }

    @Test
    public void fileSearcherFindsByExtensionNewestFirst() throws Exception {
        host.mediaRow(files, TestHost.file(dir, "old.pdf", "1", 0), "application/pdf", 100);
        host.mediaRow(files, TestHost.file(dir, "new.pdf", "2", 0), "application/pdf", 200);
        host.mediaRow(files, TestHost.file(dir, "song.mp3", "3", 0), "audio/mpeg", 300);
        // Rows are matched by extension and sorted by DATE_MODIFIED descending, so 200 comes
        // before 100; the mp3 row is left out.
        assertEquals(List.of("new.pdf", "old.pdf"), TestHost.names(FileSearcher.getDocumentFiles(new String[]{"pdf"})));

        StorageDocsProvider.install();
        File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        TestHost.file(docs, "plan.pdf", "1", 1000_000);
        TestHost.file(docs, "later.pdf", "2", 9000_000);
        TestHost.file(docs, "notes.txt", "3", 5000_000);
        // Without an extension list every file in the folder is returned, pdf and txt alike.
        assertEquals(3, FileSearcher.getDocumentFiles("/Docs/").length);
        List<FileInfo> pdfs = FileSearcher.getDocumentFiles(new String[]{"pdf"}, "/Docs/");
        assertEquals(List.of("later.pdf", "plan.pdf"), TestHost.names(pdfs));
        // This path reports mtime in seconds: the 1000_000 ms set on plan.pdf reads 1000, unlike
        // getFileInfo(path) above. later.pdf at 9000 s sorts before plan.pdf at 1000 s.
        assertEquals(1000, pdfs.get(1).mtime);
    }

    @Test
    public void scanFilesByExtScansImageOrDocumentFolders() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        FileSearcher.scanFilesByExt(new String[]{"pdf", "png"}, result -> { });
        // With png in the list, the image folders dcim and pictures are expected among the scanned
        // paths.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(Set.of(root + "/dcim", root + "/pictures")));
        FileSearcher.scanFilesByExt(new String[]{"pdf"}, result -> { });
        // With pdf alone, documents and download are expected. containsAll checks membership only,
        // not that no other folder was scanned.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(Set.of(root + "/documents", root + "/download")));
    }

    @Test
    public void albumAndDocListsNeedStorageAccess() throws Exception {
        Uri older = host.mediaRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, TestHost.file(dir, "older.png", "1", 0), "image/png", 100);
        Uri newer = host.mediaRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, TestHost.file(dir, "newer.jpg", "2", 0), "image/jpeg", 200);
        host.mediaRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, TestHost.file(dir, "moving.gif", "3", 0), "image/gif", 300);
        Uri sheet = host.mediaRow(files, TestHost.file(dir, "sheet.xlsx", "4", 0), FileMIME.XLSX, 50);
        // Without a storage grant both lists come back empty rather than failing.
        assertTrue(AlbumUtil.getImgList(5).isEmpty());
        assertTrue(DocsUtil.getDocList(5, null, new String[]{FileMIME.XLSX}).isEmpty());

        host.grant(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // Images come newest first by DATE_MODIFIED, 200 then 100, and the gif row is not
        // returned. A limit of 1 keeps just the newest.
        assertEquals(List.of(newer, older), AlbumUtil.getImgList(5));
        assertEquals(List.of(newer), AlbumUtil.getImgList(1));
        // Only the xlsx row matches; adding PDF to the filter finds nothing more because no PDF
        // row exists.
        assertEquals(List.of(sheet), DocsUtil.getDocList(5, null, new String[]{FileMIME.XLSX, FileMIME.PDF}));
        assertTrue(DocsUtil.isWord("dotx") && DocsUtil.isExcel("csv") && DocsUtil.isPPT("pptx"));
        // The checks are case-sensitive, so uppercase DOCX is not Word.
        assertFalse(DocsUtil.isWord("DOCX") || DocsUtil.isExcel("pdf") || DocsUtil.isPPT("key"));
    }

    @Test
    public void fileMimeLooksUpTypesIconsAndWildcards() {
        // The asserted arrays pin down what these index sets map to in FileMIME, so changing its
        // tables breaks these lines.
        assertArrayEquals(new String[]{FileMIME.DOC, FileMIME.DOCX, FileMIME.PDF}, FileMIME.getMimeTypes(new int[]{1, 4}));
        assertArrayEquals(new String[]{"pdf"}, FileMIME.getExts(new int[]{0, 4}));
        assertEquals(R.drawable.file_icon_csv, FileMIME.getIconId(FileMIME.CSV));
        // Looked up by extension, csv gives the Excel icon, while the CSV MIME type above has an
        // icon of its own.
        assertEquals(R.drawable.file_icon_excel, FileMIME.getIconByName("csv"));
        assertEquals(R.drawable.file_icon_m4a, FileMIME.getAudioIcon("memo.m4a"));
        // Expected true for a list holding jpeg alongside pdf.
        assertTrue(FileMIME.isImageByExt(new String[]{"pdf", "jpeg"}));

        assertTrue(FileMIME.isMatch("audio/mpeg", "audio/*"));
        assertTrue(FileMIME.isMatch("image/png", new String[]{FileMIME.PDF, "image/png"}));
        assertFalse(FileMIME.isMatch("video/mp4", "audio/*"));
        assertFalse(FileMIME.isMatch("image/png", "image/jpeg"));
    }
}
