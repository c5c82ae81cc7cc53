/*
 * Runs an Alipay payment off the main thread and reports the outcome through PayHandler. pay
 * stores the listener in a static field and starts a worker thread that calls PayTask.payV2 with
 * the order string. The result map is posted as a message to PayHandler. The handler parses
 * resultStatus, then calls failed with that code or success with an empty string.
 */
package com.priratra.cnlibs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AliSDK {

    private static final int SDK_PAY_FLAG = 1001;
    private static final int SDK_SUCCESS_STATUS = 9000; // 支付宝返回成功的状态码
    private static IPayListener payListener = null;

    /**
     * Created with the no-argument Handler constructor when the class is first loaded, so it binds
     * to the looper of the thread that loads AliSDK first.
     */
    @SuppressLint("HandlerLeak")
    private static PayHandler myHandler = new PayHandler();

    /**
     * 将服务端获取的订单信息（orderInfo）交给支付宝处理
     */
    public static void pay(Activity context, String orderInfo, IPayListener listener) {

        payListener = listener;

        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(context);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            myHandler.sendMessage(msg);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    private static class PayHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    // If resultStatus is missing or not numeric, parseInt throws
                    // NumberFormatException on the handler's thread.
                    int resultStatus = Integer.parseInt(result.get("resultStatus"));
                    // Any status other than 9000 is passed to failed unchanged.
                    if (resultStatus != SDK_SUCCESS_STATUS) {
                        payListener.failed(resultStatus);
                    } else {
                        payListener.success("");
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
