/*
 * Watches an activity and reports two things to an OnUserEventListener: the soft keyboard opening
 * or closing, and a whole interval passing without user activity. The keyboard state is judged
 * from the visible window height on each global layout pass. Idleness is checked by a repeating
 * Timer task that runs on the Timer's own thread. userActive sets a flag that the next tick
 * consumes. The constructor starts both watchers at once, setUserLeaveTime reschedules the
 * countdown, and close stops both.
 */
package com.priratra.globallibs.doceditor;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityTouchListener {
    public interface OnUserEventListener {

        void onKeyboardVisibilityChanged(boolean opened);
        void onUserLeave();
    }

    /**
     * Countdown interval in seconds; startLeaveCountDown multiplies it by 1000. With the default
     * of 20, the first tick comes after 20000 ms and then one every 20000 ms.
     */
    int mLeaveTime = 20;
    OnUserEventListener userEventListener;
    Activity mCurrentActivity;
    Timer timer = new Timer();
    /**
     * volatile because userActive writes it on the caller's thread while leaveTask reads and
     * clears it on the Timer thread.
     */
    volatile boolean mUserTouched = false;
    View mParentView;
    ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    TimerTask leaveTask = new TimerTask() {
        @Override
        public void run() {
            // Activity happened since the last tick, so the flag is cleared and nothing is
            // reported. onUserLeave therefore fires only after a full interval without userActive,
            // and again on each further idle interval.
            if(mUserTouched){
                mUserTouched = false;
                return;
            }
            userEventListener.onUserLeave();
        }
    };

    public ActivityTouchListener(Activity activity, OnUserEventListener listener) {
        this.mCurrentActivity = activity;
        this.userEventListener = listener;
        // 设置键盘是否显示监听
        setKeyboardVisibilityListener();
        //设置全局touch事件
        globalTouchListener();
    }

    /**
     * The countdown the constructor scheduled restarts with the new interval.
     */
    public void setUserLeaveTime(int seconds) {
        mLeaveTime = seconds;
        // The old task is cancelled so that it stops firing, but its run body is reused. A new
        // wrapper is needed because a TimerTask instance can be scheduled only once.
        final TimerTask tick = leaveTask;
        tick.cancel();
        leaveTask = new TimerTask() {
            @Override
            public void run() {
                tick.run();
            }
        };
        startLeaveCountDown();
    }

    private void setKeyboardVisibilityListener() {
        // Takes the first child of the activity's content frame, so setContentView must already
        // have run when this object is constructed.
        final View parentView = mParentView = ((ViewGroup) mCurrentActivity.findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean alreadyOpen;
            private final int defaultKeyboardHeightDP = 100;
            // On API 21+ the threshold is raised by 48dp
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                // The threshold is 100dp plus 48dp on API 21+, that is 148dp, which is 296 px at
                // density 2.0. A 1920 px root with a 1200 px visible frame gives a difference of
                // 720 px, so the keyboard counts as open.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isOpen = heightDiff >= estimatedKeyboardHeight;

                // Only changes are reported. alreadyOpen starts false, so a first layout pass with
                // the keyboard closed produces no callback.
                if (isOpen == alreadyOpen) {
                    Log.i("Keyboard state", "Ignoring global layout change...");
                    return;
                }
                alreadyOpen = isOpen;
                userEventListener.onKeyboardVisibilityChanged(isOpen);
            }
        });
    }


    private void startLeaveCountDown() {
        timer.schedule(leaveTask, mLeaveTime * 1000, mLeaveTime * 1000);
    }

    public void userActive() {
        mUserTouched = true;
    }

    public void globalTouchListener() {
        //倒计时离开监听
        startLeaveCountDown();
    }

    /**
     * Stops all future ticks and keyboard reports. A cancelled Timer cannot be scheduled again.
     */
    public void close() {
        timer.cancel();
        mParentView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
    }
}
