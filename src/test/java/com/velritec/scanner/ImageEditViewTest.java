/*
 * Checks the ImageEditView component's commands through ReactHost: setting the source image by
 * path or base64, configuring the brush, adding and editing text through TextEditorDialogFragment,
 * undo and redo, and saving. The dialog helpers walk the fragment's view tree by child position
 * (input at 0, colour row at 1, done button at 2), so a layout change there breaks them. Save
 * results are read from Image_Draw_Result events on the mocked emitter, and drawResult waits until
 * a new one arrives.
 */
package com.velritec.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockingDetails;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velritec.scanner.draw.TextEditorDialogFragment;
import com.velritec.scanner.tool.Base64BitmapUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ja.burhanrashid52.photoeditor.DrawingView;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class ImageEditViewTest {
    private static final String VIEW = "ImageEditView";
    private final ReactHost host = new ReactHost();
    private final View view = host.view(VIEW);
    /**
     * The PhotoEditorView inside the component, whose source image, drawing view and text children
     * the tests inspect directly.
     */
    private final PhotoEditorView editor = view.findViewById(R.id.photoEditorView);

    @Test
    public void setsTheImageAndTheBrush() throws Exception {
        host.command(VIEW, view, "set_edit_image_path", ReactHost.imageFile(40, 30));
        // The 40x30 file sets a drawable 40 wide, and the base64 bitmap then replaces it with one
        // 30 wide.
        assertEquals(40, editor.getSource().getDrawable().getIntrinsicWidth());
        host.command(VIEW, view, "set_edit_image_base64", Base64BitmapUtil.bitmapToBase64(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
        assertEquals(30, editor.getSource().getDrawable().getIntrinsicWidth());

        host.command(VIEW, view, "set_brush_draw", true);
        host.command(VIEW, view, "set_shape_size", 20);
        host.command(VIEW, view, "set_shape_color", "#FF0000");
        // An internal accessor of the photoeditor library, callable from Java under this suffixed
        // name.
        DrawingView drawing = editor.getDrawingView$photoeditor_release();
        assertTrue(drawing.isDrawingEnabled());
        assertEquals(20f, drawing.getCurrentShapeBuilder().getShapeSize(), 0);
        // "#FF0000" parses to Color.RED.
        assertEquals(Color.RED, drawing.getCurrentShapeBuilder().getShapeColor());

        // Another view's brush, sized before it is switched on, is its own.
        host.command(VIEW, host.view(VIEW), "set_shape_size", 5);
        // The second view's size of 5 leaves this view's brush at 20, so brush settings belong to
        // each view.
        assertEquals(20f, drawing.getCurrentShapeBuilder().getShapeSize(), 0);
    }

    @Test
    public void addsTextAndEditsItWhenHeld() {
        // Swatch 2 is red.
        addText("hello", 2);
        TextView text = texts().get(0);
        assertEquals("hello", text.getText().toString());
        assertEquals(Color.RED, text.getCurrentTextColor());

        // Holding a press for 2 seconds of looper time on the text's frame, two parents up, opens
        // the editor dialog filled with the current text and colour.
        long now = SystemClock.uptimeMillis();
        ((View) text.getParent().getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        EditText input = dialogInput();
        assertEquals("hello", input.getText().toString());
        assertEquals(Color.RED, input.getCurrentTextColor());
        input.setText("world");
        done();
        // Editing replaces the text in place instead of adding a second one.
        assertEquals(1, texts().size());
        assertEquals("world", texts().get(0).getText().toString());
    }

    @Test
    public void undoAfterRedoRemovesTheTextAgain() {
        // Swatch 0 (black); the colour plays no part in this test.
        addText("hello", 0);
        host.command(VIEW, view, "brush_undo");
        assertEquals(0, texts().size());
        host.command(VIEW, view, "brush_redo");
        assertEquals(1, texts().size());
        // The redone text must be removable again, so the undo after the redo leaves zero.
        host.command(VIEW, view, "brush_undo");
        assertEquals(0, texts().size());
    }

    @Test
    public void savesTheImageOrSendsNullOnFailure() throws Exception {
        // Grants the storage permission that the save path needs in order to proceed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.command(VIEW, view, "set_edit_image_path", ReactHost.imageFile(40, 30));
        // Lays the view out at the image's 40x30, the width and height the result must report.
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 30);
        // A temp file in a directory that exists, so this save can succeed.
        String path = File.createTempFile("edit", ".png").getPath();
        host.command(VIEW, view, "save_edit_image", path);
        JSONObject result = new JSONObject((String) drawResult());
        assertEquals(path, result.getString("filePath"));
        assertEquals(40, result.getInt("width"));
        assertEquals(30, result.getInt("height"));

        // A directory that does not exist makes the save fail, which arrives as a null payload.
        host.command(VIEW, view, "save_edit_image", "/no/such/dir/edit.png");
        assertNull(drawResult());
    }

    @Test
    public void saveWithoutStoragePermissionSendsNull() throws Exception {
        // With the permission denied, the only event within the 2 seconds must carry null.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.command(VIEW, view, "save_edit_image", File.createTempFile("edit", ".png").getPath());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // singletonList(null) demands exactly one event, and that its payload is null.
        assertEquals(Collections.singletonList(null), emitted());
    }

    /** set_edit_text, then the user types the text, picks a colour (0 black, 2 red) and taps OK. */
    private void addText(String text, int swatch) {
        host.command(VIEW, view, "set_edit_text");
        EditText input = dialogInput();
        // The colour row is the input's sibling at index 1, and swatch picks the child to click.
        input.setText(text);
        ((ViewGroup) ((ViewGroup) input.getParent()).getChildAt(1)).getChildAt(swatch).performClick();
        done();
    }

    private EditText dialogInput() {
        // Lets the dialog's pending fragment transaction run so the fragment can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        TextEditorDialogFragment dialog = (TextEditorDialogFragment) host.activity.getSupportFragmentManager()
                .findFragmentByTag(TextEditorDialogFragment.TAG);
        // The input is the first child of the dialog's root view.
        return (EditText) ((ViewGroup) dialog.getView()).getChildAt(0);
    }

    private void done() {
        ViewGroup root = (ViewGroup) dialogInput().getParent();
        // Child 2 of the dialog root is the done button; idling afterwards lets the editor apply
        // the result.
        root.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text views that PhotoEditor added over the image. */
    private List<TextView> texts() {
        List<TextView> texts = new ArrayList<>();
        for (int i = 0; i < editor.getChildCount(); i++) {
            // Only children that hold PhotoEditor's text view id are counted; every other child is
            // skipped.
            TextView text = editor.getChildAt(i).findViewById(ja.burhanrashid52.photoeditor.R.id.tvPhotoEditorText);
            if (text != null) {
                texts.add(text);
            }
        }
        return texts;
    }

    /** The payload of the latest Image_Draw_Result, once one more arrived. */
    private Object drawResult() {
        // Counts before waiting, so a payload from an earlier save is not mistaken for this one.
        int before = emitted().size();
        Wait.until(() -> emitted().size() > before);
        List<Object> all = emitted();
        return all.get(all.size() - 1);
    }

    private List<Object> emitted() {
        List<Object> payloads = new ArrayList<>();
        // Reads raw invocations instead of verifying, which keeps null payloads and their order.
        mockingDetails(host.events).getInvocations().stream()
                .filter(i -> "Image_Draw_Result".equals(i.getArgument(0)))
                .forEach(i -> payloads.add(i.getArgument(1)));
        return payloads;
    }
}
