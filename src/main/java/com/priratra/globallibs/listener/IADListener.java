/*
 * Callbacks for ad events; every method defaults to a no-op, so implementers override only what
 * they need.
 */
package com.priratra.globallibs.listener;

public interface IADListener {
    default void onErr(int code, String message) {
    }

    default void onLoaded() {
    }

    default void onReward() {
    }

    default void onShow() {
    }

    default void onFinish(int code, String message) {
    }
}
