/*
 * Each showDialog call builds and shows a new non-cancelable binding dialog. The user enters a
 * phone number, requests an SMS code, ticks the agreement box and submits. The code request and
 * the bind go to MainMgr, whose callbacks pass their UI work to AppUtil.run. A 60-second
 * CountDownTimer locks the code button between requests, and dismissing the dialog cancels that
 * timer.
 */
package com.priratra.globallibs.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.view.LayoutInflater;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.R;
import com.priratra.globallibs.business.MainMgr;
import com.priratra.globallibs.databinding.PhoneLoginDialogBinding;
import com.priratra.globallibs.listener.IDialogListener;
import com.priratra.globallibs.listener.IGetDataListener;
import com.priratra.globallibs.ui.UIUtil;

/**
 * Binds a phone number to the current account: SMS code, then MainMgr.bindPhone. The listener
 * gets onOK when bound, onCancel when closed, and onFailed with the reason when binding fails.
 */
public class PhoneBindDialog {
    private static final int CODE_WAIT_SECONDS = 60;
    private static PhoneBindDialog self = null;

    /**
     * Creates the one shared instance on the first call. The object holds no fields of its own, so
     * all dialog state lives in the locals of showDialog.
     */
    public static PhoneBindDialog getInstance() {
        if (self == null) {
            self = new PhoneBindDialog();
        }
        return self;
    }

    public void showDialog(Activity currentActivity, IDialogListener listener) {
        PhoneLoginDialogBinding b = PhoneLoginDialogBinding.inflate(LayoutInflater.from(currentActivity));
        AlertDialog dialog = new AlertDialog.Builder(currentActivity, R.style.MyDialog)
                .setView(b.getRoot())
                .setCancelable(false)
                .create();

        // The code button shows the seconds left until another code may be requested.
        CharSequence codeText = b.btnGetvcode.getText();
        // Counts down 60 s in 1 s ticks, and onTick shows the whole seconds left, so 59000 ms
        // gives "59s". The button was disabled when the request was sent and is re-enabled only in
        // onFinish.
        CountDownTimer timer = new CountDownTimer(CODE_WAIT_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                b.btnGetvcode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                b.btnGetvcode.setText(codeText);
                b.btnGetvcode.setEnabled(true);
            }
        };
        // Every dismissal, including the close button and both bind outcomes, stops the countdown,
        // so its ticks stop writing to this dialog's views.
        dialog.setOnDismissListener(d -> timer.cancel());

        // Binding is possible only after agreeing to the user agreement and privacy policy.
        b.btnLogin.setEnabled(b.rbLoginPage.isChecked());
        b.rbLoginPage.setOnCheckedChangeListener((v, checked) -> b.btnLogin.setEnabled(checked));
        b.tvPrivacyPolicy.setOnClickListener(v -> H5Dialog.getInstance().showPrivacy(currentActivity));
        b.tvUserAgreement.setOnClickListener(v -> H5Dialog.getInstance().showAgreement(currentActivity));

        // Closing dismisses first, which also cancels the countdown, and then reports onCancel.
        b.closebtn.setOnClickListener(v -> {
            UIUtil.closeDialog(dialog);
            listener.onCancel();
        });

        b.btnGetvcode.setOnClickListener(v -> {
            String phone = b.editPhone.getText().toString().trim();
            if (phone.isEmpty()) {
                b.editPhone.requestFocus();
                return;
            }
            // Disabled while the request is in flight, so a second tap cannot ask for another
            // code. Failure re-enables it; success leaves it off until the countdown ends.
            b.btnGetvcode.setEnabled(false);
            MainMgr.getInstance().requestSMSCode(phone, new IGetDataListener<String>() {
                @Override
                public void onSuccess(String data) {
                    AppUtil.run(() -> {
                        timer.start();
                        UIUtil.focusEditText(b.editVcode);
                    });
                }

                @Override
                public void onFailure(Object reasonObj) {
                    AppUtil.run(() -> b.btnGetvcode.setEnabled(true));
                    Tips.tip(currentActivity, R.string.sys_failed);
                }
            });
        });

        b.btnLogin.setOnClickListener(v -> {
            String phone = b.editPhone.getText().toString().trim();
            String code = b.editVcode.getText().toString().trim();
            if (phone.isEmpty()) {
                b.editPhone.requestFocus();
                return;
            }
            if (code.isEmpty()) {
                b.editVcode.requestFocus();
                return;
            }
            // Disabled so one tap sends one bind request. Both outcomes close the dialog, so the
            // button is never re-enabled.
            b.btnLogin.setEnabled(false);
            MainMgr.getInstance().bindPhone(phone, code, new IGetDataListener<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    AppUtil.run(() -> {
                        UIUtil.closeDialog(dialog);
                        listener.onOK();
                    });
                }

                @Override
                public void onFailure(Object reasonObj) {
                    AppUtil.run(() -> {
                        // A failed bind also closes the dialog, and the listener gets the reason
                        // object as received.
                        UIUtil.closeDialog(dialog);
                        listener.onFailed(reasonObj);
                    });
                }
            });
        });

        dialog.show();
    }
}
