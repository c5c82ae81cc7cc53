package stubs.server;

import org.json.JSONException;

/**
 * Stand-in for the billing services behind WeChat Pay's and Alipay's apps, which can't be had here: the payer
 * declines unless a test has switched paying on; a paid order is confirmed to the stand-in server.
 */
public final class Billing {
    /** Whether the payer completes payments; off unless a test switches it on. */
    public static volatile boolean paying;

    private Billing() {
    }

    /** Pays the server's order: true when paying is on and the server has confirmed the order. */
    public static boolean pay(String orderId) {
        if (!paying) {
            return false;
        }
        synchronized (AppServer.get()) {
            try {
                return Payments.get().confirm(orderId);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
