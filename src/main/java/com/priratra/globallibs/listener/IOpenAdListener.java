package com.priratra.globallibs.listener;

public interface IOpenAdListener {
    /**
     * Implemented by an Application that shows an open-app ad; the listener runs once the ad is
     * over.
     */
    void addAdCompleteListener(IOpenAdCompleteListener listener);
}
