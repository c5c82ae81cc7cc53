package com.priratra.globallibs.listener;

public interface IPrivacyDialogListener extends IDialogListener {
    /**
     * Link taps: return true when handled, false to open the built-in page.
     */
    boolean onPrivacy();

    boolean onAgreement();
}
