/*
 * Ad provider contract: init with an app id and token, then separate load and show calls for
 * reward, interstitial and splash ads, each reporting through an IADListener.
 */
package com.priratra.globallibs.base;

import android.app.Activity;
import android.view.ViewGroup;

import com.priratra.globallibs.listener.IADListener;

public interface IGMAd {
    void init(final String adAppId, final String token);

    /**
     * Unit ids are passed as a two-dimensional array; its layout is up to the implementation.
     */
    void preload(Activity act, String[][] adUids);

    void loadReward(String uid, Activity act, IADListener listener);

    void showReward(Activity act, IADListener listener);

    void loadInterstitial(String uid, Activity act, IADListener listener);

    void showInterstitial(Activity act, IADListener listener);

    void loadSplash(String uid, Activity act, IADListener listener);

    void showSplash(ViewGroup container, IADListener listener);

    /**
     * Returns the banner as a view group for the caller to place in its own layout.
     */
    ViewGroup getBanner(Activity act, String uid);
}
