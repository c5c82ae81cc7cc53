/*
 * Drives the RichEditor view through ReactHost commands: set_text and get_text must each emit the
 * current text as a GetText event, and out_dent must add and then remove a leading-margin span
 * without changing the text.
 */
package com.velritec.scanner;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RichEditorViewTest {
    private static final String VIEW = "RichEditor";

    @Test
    public void setsSendsAndIndentsTheText() {
        ReactHost host = new ReactHost();
        View view = host.view(VIEW);
        host.command(VIEW, view, "set_text", "abc");
        verify(host.events).emit("GetText", "abc");
        host.command(VIEW, view, "get_text");
        // times(2) counts the emit from set_text plus this one from get_text, because verify
        // counts every call made with these arguments.
        verify(host.events, times(2)).emit("GetText", "abc");

        EditText editor = view.findViewById(R.id.my_editor);
        // With true, exactly one LeadingMarginSpan must cover the three characters; false must
        // remove it again.
        host.command(VIEW, view, "out_dent", true);
        assertEquals(1, editor.getText().getSpans(0, 3, LeadingMarginSpan.class).length);
        host.command(VIEW, view, "out_dent", false);
        assertEquals(0, editor.getText().getSpans(0, 3, LeadingMarginSpan.class).length);
        assertEquals("abc", editor.getText().toString());
    }
}
