/*
 * Shows a full-width dialog anchored to the bottom of the screen, held in one static instance,
 * with allow and close controls. The allow image and button call onOK and the close button calls
 * onCancel on the listener set by show. None of them closes the dialog, so the caller must call
 * hide. ImageGif drives the allow image with two drawables and two delays.
 */
package com.priratra.globallibs.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.R;
import com.priratra.globallibs.listener.IDialogListener;
import com.priratra.globallibs.ui.ImageGif;
import com.priratra.globallibs.ui.UIUtil;

import java.util.Arrays;
import java.util.List;

public class ScopeStorageDialog extends DialogFragment {
    /**
     * Set by show and cleared by hide or onDestroy; while it is set, further show calls are
     * ignored.
     */
    static ScopeStorageDialog instance;
    ImageGif imggif;
    IDialogListener listener;

    @Override
    public void onStart() {
        super.onStart();

        // The dialog and its window exist by onStart, so the window layout is changed here.
        Window window = getDialog().getWindow();
        //去除dialog的边框
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        //宽度与屏幕相等
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        //高度自适应
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Dialog);
        // The back key cannot close it; only hide, or the fragment being destroyed, removes it.
        setCancelable(false);
        UIUtil.closeIfRecreated(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One the system takes down with its activity no longer blocks the next show.
        if (instance == this) instance = null;
    }

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_scopestorage, null);

        // show sets the listener before the fragment is shown, so it is in place when a click
        // arrives.
        view.findViewById(R.id.img_allow).setOnClickListener(e -> listener.onOK());
        view.findViewById(R.id.btn_allow).setOnClickListener(e -> listener.onOK());
        view.findViewById(R.id.closebtn).setOnClickListener(e -> listener.onCancel());

        imggif = new ImageGif();
        // The delays and drawable ids are passed as two lists of two, in matching order.
        List<Integer> delays = Arrays.asList(1000, 3000);
        List<Integer> ids = Arrays.asList(R.drawable.scopestoragedialog_btn_close, R.drawable.scopestoragedialog_btn_open);
        imggif.start(this, view.findViewById(R.id.img_allow), delays, ids);

        return view;
    }

    void setListener(IDialogListener l) {
        listener = l;
    }

    /**
     * Ignored while an earlier dialog is still set, so the first caller's listener stays in
     * effect.
     */
    public static void show(AppCompatActivity activity, IDialogListener l) {
        if (instance != null) {
            return;
        }
        instance = new ScopeStorageDialog();
        instance.setListener(l);
        instance.show(activity.getSupportFragmentManager(), "scopestorage dialog");
    }

    public static void hide() {
        if (instance == null) {
            return;
        }

        // Allowed after the state is saved. One from before a re-creation has no fragment manager
        // and throws; it is cleared all the same.
        try {
            instance.dismissAllowingStateLoss();
        } catch (IllegalStateException e) {
            AppUtil.e(e);
        }

        instance = null;
    }
}
