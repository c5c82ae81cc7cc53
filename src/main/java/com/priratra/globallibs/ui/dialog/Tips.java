/*
 * Shows a long, centered toast from a string or a string resource and switches to the UI thread
 * through the activity. Only one toast is kept: any previous one is cancelled before a new one is
 * created.
 */
package com.priratra.globallibs.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class Tips {
    private static Toast mToast;

    public static void tip(final Activity context, String msg) {
        context.runOnUiThread(() -> showToast(context, msg));
    }

    public static void tip(final Activity context, int resid) {
        tip(context, context.getResources().getString(resid));
    }

    public static void showToast(Context context, String text) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        } else {
            // Cancelling first replaces the message on screen instead of letting both queue one
            // after the other.
            mToast.cancel();
            mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
