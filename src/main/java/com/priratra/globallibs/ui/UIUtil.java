/*
 * Static helpers for closing dialogs, raising the soft keyboard, toggling the login loading
 * indicator and building OSS thumbnail URLs.
 */
package com.priratra.globallibs.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.base.BaseActivity;
import com.priratra.globallibs.business.MainMgr;
import com.priratra.globallibs.ui.dialog.Loading;

public class UIUtil {

    /**
     * A dialog the system re-creates after a rotation or restore has lost what its caller gave it
     * (its listener, its texts, the static instance that hide closes): it closes. Called from
     * onCreate.
     */
    public static void closeIfRecreated(DialogFragment dialog, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    public static void closeDialog(DialogInterface dialog){
        // A null dialog is ignored, and a failing dismiss is logged rather than thrown, so code
        // after the call still runs.
        if(dialog == null) return;
        try{
            dialog.dismiss();
        }catch (Exception e){
            AppUtil.e(e);
        }
    }

    public static void focusEditText(EditText edit){
        // Focus and the keyboard request run 100 ms later through AppUtil.runDelay, using the
        // application context to get the input method service.
        AppUtil.runDelay(100, () ->{
            edit.requestFocus();
            InputMethodManager inputManager = (InputMethodManager)
                    AppInfo.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    public static void showLoginLoading(BaseActivity activity){
        // Show and hide use the same needAutoLogin check, so they pair up only if that flag stays
        // the same between the two calls.
        if(MainMgr.getInstance().needAutoLogin){
            Loading.show(activity);
        }
    }

    public static void hideLoginLoading(){
        if(MainMgr.getInstance().needAutoLogin){
            Loading.hide();
        }
    }
    /**
     * Expects a URL with no query string, because the style parameter is appended starting with
     * "?".
     */
    public static String makeThumb3(String imgurl){
        // 生成3倍缩小的图片
        // 使用OSS的图片处理功能
        return imgurl + "?x-oss-process=style/img_0.33";
    }
    public static String makeThumb2(String imgurl){
        // 生成2倍缩小的图片
        // 使用OSS的图片处理功能
        return imgurl + "?x-oss-process=style/img_0.5";
    }
}
