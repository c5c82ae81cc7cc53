/*
 * Shows and dismisses dialog fragments, doing nothing for a null dialog, a null activity or a
 * destroyed activity. Both directions allow state loss, so calls made after the activity has saved
 * its state do not throw.
 */
package com.priratra.globallibs.base;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.priratra.globallibs.listener.IDialogListener;

public class BaseFragmentDialog extends DialogFragment {
    protected IDialogListener listener;
    public static void safeShow(AppCompatActivity act, BaseFragmentDialog frag) {
        if(frag == null) {
            return;
        }

        if(act == null) {
            return;
        }

        if(act.isDestroyed()) {
            return;
        }

        // A dialog that is already added is removed and added again in the same transaction. Every
        // dialog uses the same tag.
        FragmentTransaction fragTran = act.getSupportFragmentManager().beginTransaction();
        if (frag.isAdded()) {
            fragTran.remove(frag);
        }
        fragTran.add(frag, "BaseFragmentDialog");
        fragTran.commitAllowingStateLoss();
    }

    public static void safeHide(BaseFragmentDialog frag) {
        if(frag == null) {
            return;
        }

        frag.dismissAllowingStateLoss();
    }

    public void close() {
        safeHide(this);
    }

    /**
     * The cast requires an AppCompatActivity; any other Activity throws ClassCastException.
     */
    public void pop(Activity act) {
        safeShow( (AppCompatActivity) act, this);
    }

    public void pop(Activity act, IDialogListener listener) {
        // Set before showing so subclasses can read it once the dialog is displayed.
        this.listener = listener;
        safeShow( (AppCompatActivity) act, this);
    }
}
