/*
 * Callbacks for a dialog's outcome: onOK and onCancel are required, and onFailed defaults to a
 * no-op.
 */
package com.priratra.globallibs.listener;

public interface IDialogListener {
    void onOK();

    void onCancel();

    default void onFailed(Object reasonObj) {

    }
}
