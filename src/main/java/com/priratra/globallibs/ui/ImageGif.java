/*
 * Cycles an ImageView through drawable ids on the main-thread Handler, showing ids[i] for
 * delays[i] ms and wrapping after the last frame. It stops once the given dialog's lifecycle
 * reaches ON_DESTROY, which clears every callback posted on the handler.
 */
package com.priratra.globallibs.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.priratra.globallibs.ui.dialog.ScopeStorageDialog;

import java.util.List;

/**
 * Frame animation on an ImageView: ids[i] is shown for delays[i] ms, in a loop, until the dialog
 * is destroyed.
 */
public class ImageGif {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int index = 0;

    public void start(ScopeStorageDialog dialog, ImageView view, List<Integer> delays, List<Integer> ids) {
        dialog.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                handler.removeCallbacksAndMessages(null);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.setImageResource(ids.get(index));
                // The delay is read before index advances, so the frame just set stays for its own
                // delay. With three ids, index goes 0, 1, 2, 0. ids must not be empty, and delays
                // must be at least as long as ids.
                handler.postDelayed(this, delays.get(index));
                index = (index + 1) % ids.size();
            }
        });
    }
}
