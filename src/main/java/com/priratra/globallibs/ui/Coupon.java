/*
 * Shows a coupon's claim state on a claim button, a claimed button and a label, keeping a claimed
 * flag and a 30-minute expiry time in AppStorage. init wires the claim button and subscribes to
 * SYS_COUPONS_UPDATA so that every live instance redraws when any one is claimed; when the context
 * is a LifecycleOwner it unsubscribes on destroy. updateUI reads the stored flag, and setTime runs
 * a CountDownTimer to the stored end time or clears the flag once that time has passed. init must
 * run before updateUI, because updateUI uses the views that init stores.
 */
package com.priratra.globallibs.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.priratra.globallibs.AppStorage;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.R;
import com.priratra.globallibs.constant.Sys_Event;
import com.priratra.globallibs.event.AppEvent;
import com.priratra.globallibs.event.AppEventCallback;

public class Coupon {
    float couponPrice;
    float totalPrice;
    View getBtn;
    View recivedBtn;
    TextView msglabel;
    Context context;
    ICouponListener listener;
    CountDownTimer timer;

    /**
     * AppStorage key for the claimed flag, shared by every instance so that all screens agree on
     * it.
     */
    final String Coupon_Key = "HasReceivedCoupon";

    public interface ICouponListener {
        void onReceived();
    }

    public void init(float couponPrice, float totalPrice, View getBtn, View recivedBtn, TextView msglabel, Context context, ICouponListener listener) {
        this.couponPrice = couponPrice;
        this.totalPrice = totalPrice;
        this.getBtn = getBtn;
        this.recivedBtn = recivedBtn;
        this.msglabel = msglabel;
        this.listener = listener;
        this.context = context;
        getBtn.setOnClickListener(v -> {
            AppStorage.putBoolean(Coupon_Key, true);
            // Expiry is now plus 1,800,000 ms (30 minutes); setTime counts down to it. Both values
            // are written before updateUI, which reads them back from storage.
            AppStorage.putLong("endtime", System.currentTimeMillis() + 1800000);
            updateUI();
            // SYS_COUPONS_UPDATA lets every Coupon registered below refresh, including this one, so
            // other screens switch to the received state too.
            AppEvent.getInstance().send(Sys_Event.SYS_COUPONS_UPDATA);
            listener.onReceived();
        });
        // Kept in a local so that onDestroy can remove the same reference it registered.
        AppEventCallback refresh = (msg)->{
            updateUI();
        };
        AppEvent.getInstance().addListener(Sys_Event.SYS_COUPONS_UPDATA, refresh);
        // The screen's end stops the refreshes and the countdown.
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(@NonNull LifecycleOwner owner) {
                    AppEvent.getInstance().removeListener(Sys_Event.SYS_COUPONS_UPDATA, refresh);
                    if (timer != null) timer.cancel();
                }
            });
        }

        // First render comes from stored state, so a coupon claimed on another screen shows its
        // countdown here at once.
        updateUI();
    }

    void updateUI() {
        if (isReceived()) {
            getBtn.setVisibility(View.GONE);
            recivedBtn.setVisibility(View.VISIBLE);
            setTime();
        }else {
            getBtn.setVisibility(View.VISIBLE);
            recivedBtn.setVisibility(View.GONE);
            msglabel.setText(R.string.over_100_immediately_minus_30_yuan);
        }
    }

    private void setTime() {
        Long endtime = AppStorage.getLong("endtime");
        // Example: with endtime 90,000 ms ahead, the timer runs 90 s and ticks about once a
        // second.
        if (endtime  > System.currentTimeMillis() ){
            // Each refresh replaces the running countdown.
            if (timer != null) timer.cancel();
            timer = new CountDownTimer(endtime - System.currentTimeMillis(), 1000) {
                @SuppressLint("SetTextI18n")
                @Override
                public void onTick(long millisUntilFinished) {
                    // The cast applies before the division, so milliseconds are truncated to whole
                    // seconds: 59,400 ms becomes 59, shown as "00:59".
                    int i = (int) millisUntilFinished / 1000;
                  String  hms = timeConversion(i);
                  msglabel.setText("有效期： "+hms);
                }
                @Override
                public void onFinish() {
                    // Expiry resets the views and clears the flag directly, since updateUI is not
                    // called here.
                    msglabel.setText(R.string.over_100_immediately_minus_30_yuan);
                    getBtn.setVisibility(View.VISIBLE);
                    recivedBtn.setVisibility(View.GONE);
                    AppStorage.putBoolean(Coupon_Key, false);
                    AppEvent.getInstance().send(10009);
                }
            }.start();
        }else {
            // The claim has already expired, so the flag is cleared and the claim button comes
            // back. msglabel keeps whatever text it had.
            getBtn.setVisibility(View.VISIBLE);
            recivedBtn.setVisibility(View.GONE);
            AppStorage.putBoolean(Coupon_Key, false);
        }
    }

    // Formats seconds as mm:ss; hours are not shown
    public String timeConversion(int i) {
        // h is the seconds left past whole hours. For example, 3725 gives h = 125, so minute 2 and
        // second 5 show as "02:05", and 3630 gives "00:30". Exactly 3600 takes the else branch and
        // gives "60:00".
        int h = i%3600;
        int hour=0, minute=0, second=0;
        if (i > 3600){ /*小时数*/
            hour = i / 3600;
            if (h > 60){ /*分钟*/
                minute = h / 60;
                second = h % 60; /*秒数*/
            }else {
                second = h;
            }
        }else { /*分钟*/ minute = i / 60; /*秒数*/ second =
                i % 60;
        }
        return (minute<10?"0"+minute:minute) + ":" + (second<10?"0"+second:second);
    }


    public boolean isReceived() {
        // Logs whether the key exists at all, then returns the stored boolean.
        AppUtil.e("Coupon_Key====="+ AppStorage.contains(Coupon_Key));
        return AppStorage.getBoolean(Coupon_Key);
    }

    public String countdown() {
        return null;
    }
}
