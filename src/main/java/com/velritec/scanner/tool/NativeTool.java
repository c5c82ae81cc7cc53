/*
 * React Native module, exposed to JavaScript as NativeTool, that shows or hides a loading dialog
 * by broadcasting intents whose actions come from Config. Its constructor also stores the React
 * context in Config for other code to use.
 */
package com.velritec.scanner.tool;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.velritec.scanner.contants.Config;

public class NativeTool extends ReactContextBaseJavaModule {
    private ReactApplicationContext context;
    public NativeTool(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
        Config.reactApplicationContext = reactContext;
    }

    //开启自定义裁剪
     @ReactMethod
    public void startCrop(String path,String fileName){

    }

     //显示加载框
    @ReactMethod
    public void showLoading(){
        Intent intent = new Intent(Config.ShowLoading);
        // Only receivers registered for the Config.ShowLoading action react; hideLoading pairs
        // with it through Config.HideLoading.
        context.sendBroadcast(intent);
    }

    //隐藏加载框
    @ReactMethod
    public void hideLoading(){
        Intent intent = new Intent(Config.HideLoading);
        context.sendBroadcast(intent);
    }


    @Override
    public String getName() {
        return "NativeTool";
    }
}
