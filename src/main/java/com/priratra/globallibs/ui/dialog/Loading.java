/*
 * Shows one non-cancelable loading spinner as a DialogFragment, with the static instance keeping
 * it to one at a time. show adds it through a fragment transaction and hide dismisses it, both
 * allowing state loss. The delayed variants schedule the same calls through AppUtil.runDelay.
 */
package com.priratra.globallibs.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.R;

public class Loading extends DialogFragment {
    /**
     * Non-null from show until hide; while set, further show calls do nothing.
     */
    static Loading instance;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.loading_dialog);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //加载布局文件
        View rootview = inflater.inflate(R.layout.dialog_loading, null);
        // The spinner view is drawn on a hardware layer.
        rootview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        return rootview;
    }

    /**
     * 开始loading
     */
    public static void show(AppCompatActivity activity) {
        // Skipped when a spinner already exists, when there is no activity, or when the activity
        // is destroyed.
        if (instance != null) return;
        if (activity == null) return;
        if (activity.isDestroyed()) return;
        instance = new Loading();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(instance, "loading dialog");
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws after the
        // activity has saved its state.
        ft.commitAllowingStateLoss();
    }

    public static void hide(AppCompatActivity activity) {
        if (instance == null) return;
        // hide() and hide(int) pass null here; the dismissal depends only on instance.
        instance.dismissAllowingStateLoss();
        instance = null;
    }

    public static void hide() {
        hide(null);
    }

    public static void hide(int delay) {
        AppUtil.runDelay(delay, () -> hide(null));
    }

    public static void show(AppCompatActivity activity, int delay) {
        // The activity is passed to runDelay as well as being captured for the later show.
        AppUtil.runDelay(activity, delay, () -> show(activity));
    }
}
