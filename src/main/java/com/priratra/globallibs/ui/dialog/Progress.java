/*
 * Shows a loading dialog that the user cannot cancel, held in one static instance and shown and
 * hidden through static methods. When a loading time is set, the bar fills by itself: runProgress
 * reschedules itself every step milliseconds, advances starttime and sets the bar to the elapsed
 * share of loadingtime. Without a loading time, the bar starts at zero and moves only through
 * setProgress.
 */
package com.priratra.globallibs.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.R;
import com.priratra.globallibs.base.BaseFragmentDialog;
import com.priratra.globallibs.ui.UIUtil;

public class Progress extends BaseFragmentDialog {
    static Progress instance;
    /**
     * loadingtime and starttime are in milliseconds; a step of 33 gives about 30 updates a second.
     */
    private int loadingtime = 0,    //  ms
            starttime = 0,
            step = 33;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.loading_dialog);
        setCancelable(false);
        UIUtil.closeIfRecreated(this, savedInstanceState);
    }

    private ProgressBar progressbar;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        progressbar = (view = inflater.inflate(R.layout.dialog_progress, null)).findViewById(R.id.globalprogressbar);
        startLoading();
        return view;
    }

    //  loadingtime = s
    public void setLoadingTime(int loadingtime) {
        // Converts seconds to milliseconds and starts the count one step in. For 3 seconds this
        // gives 3000 and 33.
        this.loadingtime = loadingtime * 1000;
        starttime = step;
    }

    void startLoading() {
        // Zero or less means no timed fill, which also keeps updateProgress from dividing by zero.
        if (loadingtime <= 0) {
            progressbar.setProgress(0);
            return;
        }

        updateProgress();
        runProgress();
    }

    //  互动式更新
    void runProgress() {
        AppUtil.runDelay(step, () -> {
            // Each tick adds step. For 3000 ms, the ninetieth tick brings starttime to 3003 and
            // the bar to its maximum, and the loop stops.
            starttime += step;

            updateProgress();

            // 继续下一次调用
            if (starttime < loadingtime) {
                runProgress();
            }
        });
    }

    void updateProgress() {
        int max = progressbar.getMax();
        // Integer share of elapsed time: with max 100, starttime 33 and loadingtime 3000, this
        // gives 3300 / 3000 = 1.
        updateProgressUI(starttime * max / loadingtime);
    }

    void updateProgressUI(final int num) {
        // The bar exists only after onCreateView, and setProgress may be called before that.
        if (progressbar == null) {
            return;
        }

        AppUtil.run(() -> progressbar.setProgress(num));
    }

    /**
     * Only one dialog at a time: a call while one is set, or with a null or destroyed activity,
     * does nothing.
     */
    public static void show(AppCompatActivity activity, int loadingtime) {
        if (instance != null) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }
        AppUtil.run(() -> {
            instance = new Progress();
            instance.show(activity.getSupportFragmentManager(), "progress dialog");

            // show commits the fragment transaction rather than running it at once, so the loading
            // time is set before startLoading runs.
            if (loadingtime > 0) {
                instance.setLoadingTime(loadingtime);
            }
        });
    }

    public static void show(AppCompatActivity activity) {
        show(activity, 0);
    }

    /**
     * Sets the bar directly, scaled by ten: an argument of 7 sets 70.
     */
    public static void setProgress(int progress) {
        if (instance == null) {
            return;
        }
        instance.updateProgressUI(progress * 10);
    }

    public static void hide(AppCompatActivity activity) {
        if (instance == null) {
            return;
        }
        // Any failure is logged, and instance is cleared anyway so the next show works.
        try {
            instance.dismissAllowingStateLoss();
        } catch (Exception e) {
            AppUtil.e(e);
        }

        instance = null;
    }

    public static void hide() {
        hide(null);
    }
}
