package com.velritec.libs;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.priratra.globallibs.AppUtil;

/**
 * React Native module named "DDSTARModule", the app's bridge to globallibs.
 */
public class DDSTARModule extends ReactContextBaseJavaModule {

    public DDSTARModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * UMeng pre-init through globallibs; AppUtil.appAnalytics must already be set.
     */
    public static void preInitUM(Context context) {
        AppUtil.preInitUM(context);
    }

    @Override
    public String getName() {
        return "DDSTARModule";
    }
}
