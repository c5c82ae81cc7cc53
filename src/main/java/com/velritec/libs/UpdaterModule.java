package com.velritec.libs;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.priratra.globallibs.business.MainMgr;

/**
 * React Native module named "UpdaterModule": lets JS ask for the update prompt.
 */
public class UpdaterModule extends ReactContextBaseJavaModule {

    public UpdaterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Shows the update dialog over the current activity when the loaded config names a newer
     * build; does nothing before the config has loaded.
     */
    @ReactMethod
    public void checkUpdate() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            MainMgr.getInstance().checkUpdate(activity);
        }
    }

    @Override
    public String getName() {
        return "UpdaterModule";
    }
}
