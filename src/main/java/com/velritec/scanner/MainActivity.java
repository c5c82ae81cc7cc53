package com.velritec.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.priratra.globallibs.business.MainMgr;
import com.priratra.globallibs.ui.dialog.Loading;
import com.velritec.scanner.contants.Config;

/**
 * Hosts the React Native screens and shows the loading overlay that NativeTool asks for.
 */
public class MainActivity extends ReactActivity {

    // NativeTool.showLoading / hideLoading send these actions with Context.sendBroadcast.
    private final BroadcastReceiver loadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Config.ShowLoading.equals(intent.getAction())) {
                Loading.show(MainActivity.this);
            } else {
                Loading.hide();
            }
        }
    };

    /**
     * Name of the component registered with AppRegistry on the JS side.
     */
    @Override
    protected String getMainComponentName() {
        return "scanner";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.context = this;
        MyActivityManager.getInstance().setCurrentActivity(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Config.ShowLoading);
        filter.addAction(Config.HideLoading);
        // From Android 13 a runtime receiver must say whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(loadingReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loadingReceiver, filter);
        }

        // Loads the app config and user info, and starts the SDKs once privacy was agreed.
        MainMgr.getInstance().appInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyActivityManager.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(loadingReceiver);
        super.onDestroy();
    }
}
