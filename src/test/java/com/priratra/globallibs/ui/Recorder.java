/*
 * Test double for both dialog listener interfaces: each callback appends a tag to calls, so a test
 * can read back which callbacks fired and in what order. The two link callbacks also return
 * whatever handled holds at that moment. The static helpers read a TextView's text by id and drain
 * Robolectric's main looper, either at once or across a span of clock time.
 */
package com.priratra.globallibs.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.priratra.globallibs.listener.IPrivacyDialogListener;
import com.priratra.globallibs.listener.ISelectListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Records the dialog callbacks it gets, in order; the link callbacks answer `handled`. Also the dialog tests' small helpers. */
class Recorder implements IPrivacyDialogListener, ISelectListener<String> {
    /**
     * Holds "ok", "ok:<text>", "cancel", "privacy" or "agreement", appended in call order.
     */
    final List<String> calls = new ArrayList<>();
    /**
     * False unless a test sets it, so the link callbacks report unhandled by default.
     */
    boolean handled;

    @Override
    public void onOK() {
        calls.add("ok");
    }

    @Override
    public void onOK(String text) {
        calls.add("ok:" + text);
    }

    @Override
    public void onCancel() {
        calls.add("cancel");
    }

    @Override
    public boolean onPrivacy() {
        calls.add("privacy");
        return handled;
    }

    @Override
    public boolean onAgreement() {
        calls.add("agreement");
        return handled;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the id is not found.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving the clock, so posted dialog
        // work is done before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // Moves Robolectric's clock forward by ms and runs each task that comes due, which covers
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
