package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import stubs.server.Billing;

/**
 * Stand-in for Alipay's SDK (tests' class path), which can't reach an Alipay app here: the order string's
 * out_trade_no goes to the billing stand-in; "9000" when it paid, else "6001" (the user cancelled).
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String orderId = null;
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("out_trade_no=")) {
                orderId = pair.substring("out_trade_no=".length());
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", Billing.pay(orderId) ? "9000" : "6001");
        return result;
    }
}
