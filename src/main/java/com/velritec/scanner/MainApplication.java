/*
 * Boots the app process. It holds the React Native host, which supplies the JS entry module and
 * the package list. In onCreate it loads native libraries, sets up shared analytics and app-info
 * state, and prepares the image detector. Because Application.onCreate runs before any activity,
 * the state set here is ready when LaunchActivity reads AppInfo.appContext.
 */
package com.velritec.scanner;

import android.app.Application;
import android.content.Context;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.velritec.libs.DDSTARModule;
import com.priratra.AnalyticsSDK;
import com.priratra.cnlibs.CNSDK;
import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.AppUtil;

import java.util.List;

import me.pqpo.smartcropperlib.SmartCropper;
import org.opencv.android.OpenCVLoader;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost =
            new ReactNativeHost(this) {
                @Override
                public boolean getUseDeveloperSupport() {
                    // Developer support, such as the dev menu and loading JS from a bundler,
                    // follows the build flag, which is false in this release build.
                    return BuildConfig.DEBUG;
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    @SuppressWarnings("UnnecessaryLocalVariable")
                    List<ReactPackage> packages = new PackageList(this).getPackages();
                    packages.add(new AppReactPackage(getApplicationContext()));
                    return packages;
                }

                @Override
                protected String getJSMainModuleName() {
                    return "index";
                }
            };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SoLoader must be initialised before any React Native native code is loaded.
        SoLoader.init(this, /* native exopackage */ false);
        // OpenCVTool's filters need OpenCV's native library.
        OpenCVLoader.initDebug();
        // Calling getReactInstanceManager here creates the host's manager at startup if it does
        // not exist yet.
        initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
        initGlobal();

        // 提前初始化友盟SDK
        DDSTARModule.preInitUM(getApplicationContext());

        SmartCropper.buildImageDetector(getApplicationContext());
    }

    void initGlobal() {
        AppUtil.appAnalytics = new AnalyticsSDK();
        AppUtil.CNSDK = new CNSDK();

        // Privacy and agreement links are registered per distribution channel name, with default
        // as the general entry. Three of the channels share one privacy page.
        AppInfo.init(this);
        AppInfo.addAgreementLink("default", "http://www.docscan.example/yinsi/saomiaoyonghu.html");
        AppInfo.addPrivacyLink("default", "http://www.docscan.example/yinsi/saomiaoyinsi.html");

        // VIVO
        AppInfo.addPrivacyLink("vivo", "http://www.docscan.example/yinsi/saomiaovivoyinsi.html");

        // OPPO
        AppInfo.addPrivacyLink("oppo", "http://www.docscan.example/yinsi/saomiaozbyinsi.html");

        // 小米
        AppInfo.addPrivacyLink("xiaomi", "http://www.docscan.example/yinsi/saomiaoyinsixiaomi.html");

        // 三星
        AppInfo.addPrivacyLink("samsung", "http://www.docscan.example/yinsi/saomiaoyinsixiaomi.html");

        // 奇虎360
        AppInfo.addPrivacyLink("qihu", "http://www.docscan.example/yinsi/saomiaoyinsixiaomi.html");
    }

    private static void initializeFlipper(
            Context context, ReactInstanceManager reactInstanceManager) {
    }
}
