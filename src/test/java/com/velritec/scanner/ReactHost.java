package com.velritec.scanner;

import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * React Native as the app hosts it, for tests: AppReactPackage's modules and view managers on a React
 * context over MainActivity; a mock records the events sent to JS.
 */
public class ReactHost {
    public final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    public final RCTDeviceEventEmitter events = mock(RCTDeviceEventEmitter.class);
    public final MainActivity activity;
    private final List<NativeModule> modules;
    private final List<ViewManager> managers;

    public ReactHost() {
        CatalystInstance catalyst = mock(CatalystInstance.class);
        when(catalyst.getReactQueueConfiguration()).thenReturn(mock(ReactQueueConfiguration.class, RETURNS_MOCKS));
        when(catalyst.getJSModule(RCTDeviceEventEmitter.class)).thenReturn(events);
        context.initializeWithInstance(catalyst);
        AppReactPackage appPackage = new AppReactPackage(context);
        modules = appPackage.createNativeModules(context);
        managers = appPackage.createViewManagers(context);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context.onHostResume(activity);
    }

    @SuppressWarnings("unchecked")
    public <T> T module(String name) {
        return (T) modules.stream().filter(m -> m.getName().equals(name)).findFirst().get();
    }

    /** A view of the named component, made as React Native makes it. */
    public View view(String component) {
        return manager(component).createView(1, new ThemedReactContext(context, activity), null, null, null);
    }

    /** Sends a command by name, with its id from the manager's command map. */
    @SuppressWarnings("unchecked")
    public void command(String component, View view, String command, Object... args) {
        ViewManager manager = manager(component);
        manager.receiveCommand(view, (Integer) manager.getCommandsMap().get(command), JavaOnlyArray.of(args));
    }

    private ViewManager manager(String name) {
        return managers.stream().filter(m -> m.getName().equals(name)).findFirst().get();
    }

    /** A w x h JPEG file: white, with a black rectangle half as wide and tall in the middle. */
    public static String imageFile(int w, int h) throws IOException {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % w, y = i / w;
            pixels[i] = x >= w / 4 && x < w * 3 / 4 && y >= h / 4 && y < h * 3 / 4 ? Color.BLACK : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("img", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }
}
