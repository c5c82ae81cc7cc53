/*
 * Builds AlertDialogs through a lazily created singleton: two non-cancelable OK/cancel confirms
 * that close the dialog before calling the listener, and a title-only alert. The confirms differ
 * only in listener type, and one of them also sends an event.
 */
package com.priratra.globallibs.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.constant.Sys_Event;
import com.priratra.globallibs.event.AppEvent;
import com.priratra.globallibs.listener.IDialogListener;
import com.priratra.globallibs.listener.IPrivacyDialogListener;
import com.priratra.globallibs.ui.UIUtil;

public class CommonConfirm {
    private static CommonConfirm instance;
    /**
     * Creates the instance on first call; the object holds no per-dialog state, so one instance
     * serves every dialog.
     */
    public static CommonConfirm getInstance() {
        if (instance == null) {
            instance = new CommonConfirm();
        }

        return instance;
    }

    /**
     * Confirm dialog that cannot be dismissed outside its buttons. Unlike the IDialogListener
     * overload, it also sends Sys_Event.SYS_PRIVACY_AGREED when the user accepts.
     */
    public void showDialog(Activity currentActivity, String title, String okbtn, String cancel, IPrivacyDialogListener listener){

           AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
           builder.setTitle(title);
           // Back presses and outside taps are ignored, so the listener hears back only through
           // the two buttons.
           builder.setCancelable(false);
           builder.setPositiveButton(okbtn, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   // The event is sent before the dialog closes and before onOK runs.
                   AppEvent.getInstance().send(Sys_Event.SYS_PRIVACY_AGREED); //同意隐私政策
                   // closeDialog logs any dismiss failure, so onOK is still reached.
                   UIUtil.closeDialog(dialog);
                   listener.onOK();
               }
           });

           builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int id) {
                   UIUtil.closeDialog(dialog);
                   listener.onCancel();
               }
           });
           builder.show();

    }

    public void showDialog(Activity currentActivity, String title, String okbtn,String cancelbtn, IDialogListener listener){

           AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
           builder.setTitle(title);
           // Non-cancelable like the privacy overload, but no event is sent on OK.
           builder.setCancelable(false);
           builder.setPositiveButton(okbtn, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   // The dialog is closed first, then the listener is called.
                   UIUtil.closeDialog(dialog);
                   listener.onOK();
               }
           });
           builder.setNegativeButton(cancelbtn, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   UIUtil.closeDialog(dialog);
                   listener.onCancel();
               }
           });

           builder.show();


    }

    /**
     * No buttons are set and cancelable stays at the AlertDialog default, so the user closes it
     * with back or an outside tap.
     */
    public void showAlert(Activity currentActivity, String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setTitle(title);
        // show() is passed to AppUtil.run instead of being called directly; the builder is
        // configured on the caller's thread.
        AppUtil.run(()->{
            builder.show();
        });
    }
}
