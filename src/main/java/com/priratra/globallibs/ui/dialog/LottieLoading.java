/*
 * Shows one looping Lottie animation in a non-cancelable DialogFragment, with the static instance
 * keeping it to one at a time. show and hide both post their work through AppUtil.run, so the
 * checks and the updates to instance happen inside the posted runnables.
 */
package com.priratra.globallibs.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.R;
import com.priratra.globallibs.base.BaseActivity;
import com.priratra.globallibs.ui.UIUtil;

public class LottieLoading extends DialogFragment {
    /**
     * Set inside show's runnable and cleared inside hide's runnable.
     */
    static LottieLoading instance;
    private LottieAnimationView lottieAnimationView;
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.loading_dialog);
        setCancelable(false);
        UIUtil.closeIfRecreated(this, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        //加载布局文件
        view = inflater.inflate(R.layout.dialog_lottie_progress, null);
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        lottieAnimationView = view.findViewById(R.id.animation);
        // The animation comes from the raw loading resource and loops until the dialog is
        // dismissed.
        lottieAnimationView.setAnimation(R.raw.loading);
        lottieAnimationView.playAnimation();
        lottieAnimationView.loop(true);
        return view;
    }

    /**
     * 开始loading
     *
     * @param activity activity
     */
    public static void show(BaseActivity activity) {
        // instance is only assigned inside the posted runnable; hide is posted after it.
        if (instance != null) return;
        AppUtil.run(() -> {
            // Checked again because several show calls can pass the outer check before any
            // runnable has assigned instance; only the first to run creates a dialog.
            if (instance != null) return;
            instance = new LottieLoading();
            instance.show(activity.getSupportFragmentManager(), "loading dialog");
        });
    }

    /**
     * Runs after any show posted before it. Uses dismissAllowingStateLoss(), then clears instance
     * so show works again.
     */
    public static void hide(BaseActivity activity) {
        AppUtil.run(() -> {
            if (instance == null) return;
            // An IllegalStateException from dismissing is logged, and instance is still cleared so
            // a later show can run.
            try {
                instance.dismissAllowingStateLoss();
            } catch (IllegalStateException e) {
                AppUtil.e(e);
            }
            instance = null;
        });
    }
}
