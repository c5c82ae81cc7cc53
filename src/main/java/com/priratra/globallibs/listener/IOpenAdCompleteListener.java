/*
 * Runs once an open-app ad is over, as IOpenAdListener registers it.
 */
package com.priratra.globallibs.listener;

public interface IOpenAdCompleteListener {
    void onAdComplete();
}
