/*
 * Runs WebOfficeDocEditorView on a BaseActivity through the same bridge helpers as
 * DocEditorViewTest. saveDoc and quitEditor call the page's doSave and doSaveQuit, and the page's
 * save and quit answers become listener commands or the quit prompt. A "progress dialog" fragment
 * shows along with the overlay until the page reports docloaded. open() builds a fresh activity
 * and editor for each test, and close() shuts the editor afterwards.
 */
package com.priratra.globallibs.doceditor;

import static com.priratra.globallibs.doceditor.DocEditorViewTest.PAGE;
import static com.priratra.globallibs.doceditor.DocEditorViewTest.cmd;
import static com.priratra.globallibs.doceditor.DocEditorViewTest.lastJs;
import static com.priratra.globallibs.doceditor.DocEditorViewTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.priratra.globallibs.R;
import com.priratra.globallibs.base.BaseActivity;
import com.priratra.globallibs.ui.dialog.Progress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.server.FileHost;

@RunWith(RobolectricTestRunner.class)
public class WebOfficeDocEditorViewTest {
    private BaseActivity activity;
    private WebOfficeDocEditorView editor;
    /**
     * Every map passed to onEditorCmd, in arrival order.
     */
    private final List<HashMap<String, String>> cmds = new ArrayList<>();
    /**
     * Number of onEditorClose calls.
     */
    private int closes;

    @Before
    public void open() {
        // One Progress shows at a time app-wide: close one another test left.
        Progress.hide();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        editor = new WebOfficeDocEditorView(activity);
        // init runs before the view is attached; the idle below then runs the work it posted, so
        // the progress fragment is in place when a test starts.
        editor.init(PAGE, "report.docx", new WebOfficeDocEditorView.EditorListener() {
            @Override
            public void onEditorCmd(HashMap<String, String> params) {
                cmds.add(params);
            }

            @Override
            public void onEditorClose() {
                closes++;
            }
        });
        screen.addView(editor);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        editor.closeEditor();
    }

    @Test
    public void showsProgressUntilTheDocumentHasLoaded() throws Exception {
        View loading = editor.findViewById(R.id.ll_global_center_loading);
        assertEquals(PAGE, shadowOf(editor).getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Besides the overlay inside the view, a dialog fragment tagged "progress dialog" covers
        // the activity while loading.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("progress dialog"));

        post(editor, "init", null);
        assertEquals(List.of(cmd(null, "init")), cmds);
        // docloaded, not the page finishing, is what removes both the overlay and the progress
        // fragment.
        post(editor, "docloaded", null);
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress dialog"));
    }

    @Test
    public void asksThePageToSaveAndPassesItsResults() throws Exception {
        editor.saveDoc();
        // saveDoc and quitEditor call the page's save functions without the js_ prefix, while
        // execJSMethod adds it.
        assertEquals("doSave()", lastJs(editor));
        editor.quitEditor();
        assertEquals("doSaveQuit()", lastJs(editor));
        editor.execJSMethod("undo");
        assertEquals("js_undo()", lastJs(editor));

        String url = FileHost.url("report.docx");
        post(editor, "save", url);
        // A save answer is forwarded to the listener as a command carrying the page's url.
        assertEquals(List.of(cmd(url, "save")), cmds);
    }

    @Test
    public void quitAsksWhetherToSaveOrClosesAtOnceWithNothingToSave() throws Exception {
        String url = FileHost.url("report.docx");
        post(editor, "quit", url);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing quit on the prompt dismisses it and forwards the quit command, but does not
        // close the editor.
        dialog.findViewById(R.id.quit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(cmd(url, "quit")), cmds);
        assertEquals(0, closes);

        post(editor, "quit", url);
        // Cancel closes without a command, and a quit with no url closes at once; the command from
        // the first quit stays the only one.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(1, closes);
        post(editor, "quit", null);
        assertEquals(2, closes);
        assertEquals(1, cmds.size());
    }

    @Test
    public void uploadsThePickedImageResized() throws Exception {
        Uri[][] picked = new Uri[1][];
        shadowOf(editor).getWebChromeClient().onShowFileChooser(editor, uris -> picked[0] = uris, null);
        // The request code is taken from the started chooser, so the result reaches the editor's
        // own callback.
        int request = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        editor.onActivityResultAboveL(request, Activity.RESULT_OK, new Intent().setData(DocEditorViewTest.photo(activity)));
        // The 1600x1200 photo comes back as 1000x750, as in DocEditorViewTest.
        assertEquals("1000x750", DocEditorViewTest.size(activity, picked[0][0]));

        // A cancelled pick answers the page with no file, so that its input opens again.
        shadowOf(editor).getWebChromeClient().onShowFileChooser(editor, uris -> picked[0] = uris, null);
        // Cancelling sets the slot to null, while it still held the earlier uris, so null proves
        // the callback ran.
        editor.onActivityResultAboveL(request, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
    }
}
