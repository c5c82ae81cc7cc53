package com.velritec.scanner;

import androidx.core.content.FileProvider;

import com.facebook.soloader.SoLoader;
import com.priratra.globallibs.service.AppClient;

import java.lang.reflect.Field;
import java.util.Map;

import stubs.server.AppServer;

/**
 * Robolectric's test application for MainApplication: React Native's native loader runs in its test mode
 * (no native libraries on the JVM), and the app's server is the stand-in on this machine. FileProvider's static
 * cache of folders is emptied, as each test has folders of its own.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppClient.HOST = AppServer.get().url() + "/svc3_";
        super.onCreate();
    }
}
