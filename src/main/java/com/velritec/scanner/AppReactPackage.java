/*
 * Registers the app's own native pieces with React Native: four view managers that JavaScript can
 * render as components, and five native modules it can call. MainApplication adds one instance of
 * this package to its autolinked package list, and React asks it for both lists when it builds its
 * instance.
 */
package com.velritec.scanner;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velritec.libs.DDSTARModule;
import com.velritec.libs.UpdaterModule;
import com.velritec.scanner.tool.NativeTool;
import com.velritec.scanner.tool.OpenCVTool;
import com.velritec.scanner.tool.PdfTool;
import com.velritec.scanner.view.CropView;
import com.velritec.scanner.view.ImageEditView;
import com.velritec.scanner.view.PdfView;
import com.velritec.scanner.view.RichEditorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppReactPackage implements ReactPackage {
    private Context context;

    public AppReactPackage(Context context) {
        this.context = context;
    }

    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, and each call creates new manager instances.
        return Arrays.<ViewManager>asList(
                new CropView(),
                new PdfView(),
                new ImageEditView(),
                new RichEditorView()
        );
    }

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        // A fresh list is built per call, so every module receives the React context passed in
        // here rather than the stored Context.
        List<NativeModule> modules = new ArrayList<>();

        //Native Module
        modules.add(new NativeTool(reactContext));
        modules.add(new PdfTool(reactContext));
        modules.add(new OpenCVTool(reactContext));
        modules.add(new DDSTARModule(reactContext));
        modules.add(new UpdaterModule(reactContext));
        return modules;
    }

}
