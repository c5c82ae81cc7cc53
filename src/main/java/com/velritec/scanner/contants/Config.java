package com.velritec.scanner.contants;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Shared state of the native side: the React context set by NativeTool/PdfTool, the host
 * activity's context set by MainActivity, and the actions of the loading broadcasts.
 */
public class Config {
    public static ReactApplicationContext reactApplicationContext;
    public static Context context;

    public static final String ShowLoading = "com.velritec.scanner.ShowLoading";
    public static final String HideLoading = "com.velritec.scanner.HideLoading";
}
