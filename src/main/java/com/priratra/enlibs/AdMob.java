/*
 * Ad entry points whose bodies are empty. getBanner returns null, and loadShowInterstitial calls
 * the listener's onSuccess at once with null, so a caller's success path runs straight away
 * without any ad.
 */
package com.priratra.enlibs;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.priratra.globallibs.listener.IADListener;
import com.priratra.globallibs.listener.IExecListener;

public class AdMob {

    private final String TAG = "AdMob";


    public void init(Context context) {
    }

    public void loadOpenApp(Activity activity, String fullAdId, IADListener iShowedThenFinishListener) {
    }

    public static ViewGroup getBanner(Activity activity, String adid) {
        return null;
    }


    public static void loadShowInterstitial(Activity activity, String adid, IExecListener listener) {
        // listener must not be null. It is called synchronously on the caller's thread.
        listener.onSuccess(null);
    }

    public static void showInterstitial(Activity activity, IADListener listener) {
    }

    public static void loadInterstitial(Activity activity, String adKey) {
    }

    public static void loadReward(Activity activity, String adKey, IADListener listener) {
    }

}
