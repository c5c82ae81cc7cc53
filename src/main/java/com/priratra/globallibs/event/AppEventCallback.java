/*
 * AppEvent calls this on the main thread for each matching event.
 */
package com.priratra.globallibs.event;

public interface AppEventCallback {
    void handleMessage(EventMessage eventMessage);
}
