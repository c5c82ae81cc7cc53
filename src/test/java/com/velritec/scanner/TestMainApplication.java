package com.velritec.scanner;

import com.facebook.soloader.SoLoader;
import com.priratra.globallibs.service.AppClient;

import stubs.server.AppServer;

/**
 * Robolectric's test application for MainApplication: React Native's native loader runs in its test mode
 * (no native libraries on the JVM), and the app's server is the stand-in on this machine.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        AppClient.HOST = AppServer.get().url() + "/svc3_";
        super.onCreate();
    }
}
