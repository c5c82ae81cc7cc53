/*
 * Drives DocEditorView inside a Robolectric AppCompatActivity and plays the web page's side by
 * calling the bridge object the view registers. It then checks the scripts the view runs back, the
 * listener's commands and closes, the saved file and the stored session. Each test gets a fresh
 * activity, a Screen content frame, a random save path and an editor set up in open(), and close()
 * shuts the editor afterwards. The static helpers post, lastJs, cmd, photo and size are shared
 * with WebOfficeDocEditorViewTest.
 */
package com.priratra.globallibs.doceditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.priratra.globallibs.R;
import com.priratra.globallibs.file.FilePathUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.server.FileHost;
import testutil.Wait;

/** The editor on a real activity; the tests play the page at the ReactNativeWebView bridge. */
@RunWith(RobolectricTestRunner.class)
public class DocEditorViewTest {
    /**
     * Page address given to init; the loaded url, the stored session and the listener checks
     * compare against it verbatim.
     */
    static final String PAGE = "https://office.docsvc.example/6.3.1-32/web-apps/apps/documenteditor/mobile/index.html";

    /** The activity's content; its visible frame loses the keyboard's height, as the window manager reports it. */
    static class Screen extends FrameLayout {
        /**
         * Keyboard height in pixels; tests set it and then request a layout so the editor re-reads
         * the changed frame.
         */
        int keyboard;

        Screen(Context context) {
            super(context);
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect outRect) {
            super.getWindowVisibleDisplayFrame(outRect);
            // Lowering the bottom edge mimics an open soft keyboard: keyboard = 400 makes the
            // visible frame 400 px shorter, and 0 restores the full frame.
            outRect.bottom -= keyboard;
        }
    }

    private AppCompatActivity activity;
    private Screen screen;
    private DocEditorView editor;
    private File saved;
    /**
     * Every map passed to onEditorCmd, in arrival order, so a test can compare the whole sequence
     * with one List.of(...).
     */
    private final List<HashMap<String, String>> cmds = new ArrayList<>();
    /**
     * Number of onEditorClose calls; the quit tests check that it rises by exactly one per close.
     */
    private int closes;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        screen = new Screen(activity);
        activity.setContentView(screen);
        editor = new DocEditorView(activity);
        screen.addView(editor);
        // A random name under the files dir keeps runs apart, and the file cannot exist until the
        // editor downloads into it, which aFailedSaveShowsTheFailureToast relies on.
        saved = new File(activity.getFilesDir(), UUID.randomUUID() + ".docx");
        editor.init(PAGE, "report.docx", saved.getPath(), new DocEditorView.EditorListener() {
            @Override
            public void onEditorClose() {
                closes++;
            }

            @Override
            public void onEditorCmd(HashMap<String, String> map) {
                cmds.add(map);
            }
        });
    }

    @After
    public void close() {
        editor.closeEditor();
    }

    /** What the page posts to window.ReactNativeWebView, on a thread of the WebView's as a page's posts come. */
    static void post(WebView view, String action, String url) throws Exception {
        // Fetches the object the view registered under the name ReactNativeWebView, the same
        // object the page's script would call.
        Object bridge = shadowOf(view).getJavascriptInterface("ReactNativeWebView");
        String msg = new JSONObject().put("action", action).put("url", url).toString();
        // postMessage is called on a separate thread, as a page's posts arrive, so the view's
        // hand-off to the main thread is exercised.
        Thread page = new Thread(() -> {
            // One helper serves both editors, so the bridge is cast to whichever WebViewBridge
            // class the view registered.
            if (bridge instanceof DocEditorView.WebViewBridge) {
                ((DocEditorView.WebViewBridge) bridge).postMessage(msg);
            } else {
                ((WebOfficeDocEditorView.WebViewBridge) bridge).postMessage(msg);
            }
        });
        page.start();
        // join waits for postMessage to return, and idling the main looper then runs whatever it
        // posted, so callers can assert as soon as post returns.
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last script the view ran on its page, or null. */
    static String lastJs(WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        // Strips the 11-character "javascript:" prefix and URL-decodes the rest, so
        // "javascript:js_undo()" gives "js_undo()"; a plain page load gives null.
        return url.startsWith("javascript:") ? URLDecoder.decode(url.substring(11), StandardCharsets.UTF_8) : null;
    }

    /**
     * Expected shape of a listener command: saveurl from the page (null for init), the file name
     * report.docx given to init, and the action.
     */
    static HashMap<String, String> cmd(String saveurl, String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put("saveurl", saveurl);
        map.put("filename", "report.docx");
        map.put("action", action);
        return map;
    }

    /** Runs the main looper and its clock (the toast comes a second after the download) until a toast shows. */
    private static String toast() {
        Wait.until(() -> {
            // Each round moves the looper clock 200 ms and runs what is due, so the one-second
            // delay is covered in about five rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowToast.getLatestToast() != null;
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** A 1600x1200 photo, as the gallery's content uri. */
    static Uri photo(Context context) throws Exception {
        File file = new File(context.getCacheDir(), "photo.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; only the 1600x1200 dimensions matter to the resize checks.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The uri comes from FilePathUtil.file2Uri and is handed to the editor as a picker's
        // result data.
        return FilePathUtil.file2Uri(file);
    }

    static String size(Context context, Uri image) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without decoding pixels; decodeStream
        // then returns null, which is ignored.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(image)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options.outWidth + "x" + options.outHeight;
    }

    @Test
    public void loadsThePageAndKeepsTheSessionOfAChange() throws Exception {
        View loading = editor.findViewById(R.id.ll_global_center_loading);
        assertEquals(PAGE, shadowOf(editor).getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Finishing the page load through the view's own WebViewClient hides the overlay.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, PAGE);
        assertEquals(View.GONE, loading.getVisibility());

        // init is forwarded to the listener at once, with no save url, before any document has
        // loaded.
        post(editor, "init", null);
        assertEquals(List.of(cmd(null, "init")), cmds);
        post(editor, "docloaded", null);
        post(editor, "changed", null);
        // After docloaded and changed, the session holds the page, the file name and the save
        // path, the three values init received.
        assertArrayEquals(new String[]{PAGE, "report.docx", saved.getPath()}, DocEditorView.getLastSession());
        long expires = activity.getSharedPreferences("priratra_storage_expire", 0).getLong("DocEditorView_SESSION", 0);
        // Expiry is one hour ahead (3600_000 ms), checked within 10_000 ms to allow for the time
        // the test takes.
        assertEquals(System.currentTimeMillis() + 3600_000, expires, 10_000);
        DocEditorView.clearSession();
        assertNull(DocEditorView.getLastSession());
    }

    @Test
    public void saveDownloadsThePagesFileToSavePath() throws Exception {
        byte[] doc = "docx bytes".getBytes(StandardCharsets.UTF_8);
        String url = FileHost.put(UUID.randomUUID() + "/report.docx", doc);
        editor.saveDoc();
        // Before docloaded, saveDoc runs no script at all, so the last loaded url is still the
        // page and lastJs gives null.
        assertNull("nothing loaded, nothing to save", lastJs(editor));
        post(editor, "docloaded", null);
        post(editor, "changed", null);
        editor.saveDoc();
        // After a change, saveDoc asks the page for its file with argument 0; the test then plays
        // the page's save answer carrying the url.
        assertEquals("js_startDownload(0)", lastJs(editor));

        post(editor, "save", url);
        assertEquals(List.of(cmd(url, "save")), cmds);
        // The success toast comes only after the download, so toast() pumps the looper and its
        // clock until it appears.
        assertEquals(activity.getString(R.string.doc_saved_success), toast());
        // The bytes hosted at url now sit at the save path given to init.
        assertArrayEquals(doc, Files.readAllBytes(saved.toPath()));
        // A completed save drops the stored session.
        assertNull(DocEditorView.getLastSession());
    }

    @Test
    public void aFailedSaveShowsTheFailureToast() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there, so the download is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // No docloaded is needed: a save message alone starts the download.
        post(editor, "save", "http://127.0.0.1:" + closedPort + "/report.docx");
        assertEquals(activity.getString(R.string.sys_failed), toast());
        // A failed download leaves no file at the save path.
        assertFalse(saved.exists());
    }

    @Test
    public void quitAsksWhetherToSaveThenSavesAndCloses() throws Exception {
        byte[] doc = "docx bytes".getBytes(StandardCharsets.UTF_8);
        String url = FileHost.put(UUID.randomUUID() + "/report.docx", doc);
        post(editor, "docloaded", null);
        post(editor, "changed", null);
        editor.quitEditor();
        // With unsaved changes, quitEditor asks for the file with argument 1 where saveDoc passed
        // 0, instead of closing.
        assertEquals("js_startDownload(1)", lastJs(editor));

        post(editor, "quit", url);
        // The page's quit answer with a url opens the save prompt, whose tip reads SAVE_HINT.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.SAVE_HINT), ((TextView) dialog.findViewById(R.id.tip)).getText().toString());
        // Confirming forwards the quit command, downloads to the save path, closes once, releases
        // the page's editor and drops the session.
        dialog.findViewById(R.id.determine).performClick();
        assertEquals(List.of(cmd(url, "quit")), cmds);
        assertEquals(activity.getString(R.string.doc_saved_success), toast());
        assertArrayEquals(doc, Files.readAllBytes(saved.toPath()));
        assertEquals(1, closes);
        assertEquals("js_releaseEditor()", lastJs(editor));
        assertNull(DocEditorView.getLastSession());
    }

    @Test
    public void quitWithNoChangesOrNoSaveClosesAtOnce() throws Exception {
        post(editor, "docloaded", null);
        // With a loaded but unchanged document, quitEditor closes straight away and releases the
        // page's editor without asking for the file.
        editor.quitEditor();
        assertEquals(1, closes);
        assertEquals("js_releaseEditor()", lastJs(editor));
        // A quit answer with no url also closes, and no dialog is shown.
        post(editor, "quit", null);
        assertEquals(2, closes);
        assertNull(ShadowDialog.getLatestDialog());

        // A quit with a url brings the prompt; cancel closes without saving, so no command reaches
        // the listener.
        post(editor, "quit", FileHost.url("unsaved.docx"));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(3, closes);
        assertTrue(cmds.isEmpty());
    }

    @Test
    public void closingTheKeyboardHidesThePageInput() {
        // execJSMethod prefixes the name with js_ and calls it with no arguments.
        editor.execJSMethod("undo");
        assertEquals("js_undo()", lastJs(editor));
        screen.keyboard = 400;
        screen.requestLayout();
        // The looper clock moves 100 ms so the layout pass and anything it posts get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Opening the keyboard, with the frame 400 px shorter, runs no script.
        assertEquals("js_undo()", lastJs(editor));
        screen.keyboard = 0;
        screen.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Only the frame growing back, when the keyboard closes, makes the editor call
        // js_inputHide on the page.
        assertEquals("js_inputHide()", lastJs(editor));
    }

    @Test
    public void savesByItselfAfterTwentyQuietSeconds() throws Exception {
        post(editor, "docloaded", null);
        post(editor, "changed", null);
        // The change counts as input: the check 20 s after init lets it pass, the one at 40 s saves.
        Thread.sleep(35_000);
        // This is real time, so the test takes at least 35 s; idling then shows that no save has
        // run by that point.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lastJs(editor));
        // Polls until the later check has run the automatic save with argument 0.
        Wait.until(() -> "js_startDownload(0)".equals(lastJs(editor)));
    }

    @Test
    public void aShorterLeaveTimeTakesEffectAtOnce() {
        AtomicBoolean left = new AtomicBoolean();
        // Built on the same activity as the editor; only onUserLeave matters here.
        ActivityTouchListener touch = new ActivityTouchListener(activity, new ActivityTouchListener.OnUserEventListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean opened) {
            }

            @Override
            public void onUserLeave() {
                left.set(true);
            }
        });
        // A leave time of 1 set after construction applies to the wait already running, so
        // onUserLeave fires with no further input.
        touch.setUserLeaveTime(1);
        Wait.until(left::get);
        // Stops the listener so it does not outlive the test.
        touch.close();
    }

    @Test
    public void uploadsThePickedImageResized() throws Exception {
        // A one-slot array lets the lambda keep the uris that the page's callback receives.
        Uri[][] picked = new Uri[1][];
        // Returning true tells the WebView that the view will answer the callback itself.
        assertTrue(shadowOf(editor).getWebChromeClient().onShowFileChooser(editor, uris -> picked[0] = uris, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The started chooser wraps the actual pick intent in EXTRA_INTENT, and that intent asks
        // for images through ACTION_PICK.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK + " image/*", pick.getAction() + " " + pick.getType());

        // The result carries the chooser's own request code, as the activity would route it back.
        editor.onActivityResultAboveL(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(photo(activity)));
        assertEquals(1, picked[0].length);
        // The 1600x1200 photo comes back as 1000x750: the longer side is cut to 1000 and the
        // height follows by the same factor, 1200 × 1000/1600 = 750.
        assertEquals("1000x750", size(activity, picked[0][0]));

        // A cancelled pick answers the page with no file, so that its input opens again.
        picked[0] = new Uri[0];
        // The slot was reset to an empty array first, so a null afterwards can only have come from
        // the callback.
        shadowOf(editor).getWebChromeClient().onShowFileChooser(editor, uris -> picked[0] = uris, null);
        editor.onActivityResultAboveL(chooser.requestCode, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
    }
}
