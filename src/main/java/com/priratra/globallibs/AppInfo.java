/*
 * Holds process-wide app facts in static fields that init fills from a context. The app id and
 * channel come from manifest metadata, language and country from AppUtil, and version, build
 * number, label and package name from PackageManager. Only the Application overload stores
 * AppInfo.application, which AppUtil.getAppName, getAppLogo and execAfterOpenAdComplete read.
 * Privacy and agreement links are stored per channel and looked up through HelperFunc. getUUID
 * caches a generated id in AppStorage.
 */
package com.priratra.globallibs;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.priratra.globallibs.misc.HelperFunc;

import java.util.HashMap;

public class AppInfo {
    public static Context appContext;
    public static Application application;
    public static String appName = "unknown";
    public static String appLanguage = "unknown";
    public static String appCountry = "unknown";
    public static String appID = "unknown";
    public static String appChannel = "unknown";
    public static String pkgName = "unknown";
    public static String appVersion = "unknown";
    public static int appBuildNumber = 0;

    public static HashMap<String, String> privacyLink = new HashMap<>();
    public static HashMap<String, String> agreementLink = new HashMap<>();

    private static final String uuidName = "uuid";

    public static void init(@NonNull Application app) {
        application = app;
        init(app.getApplicationContext());
    }

    public static void init(@NonNull Context context) {
        appContext = context;
        appID = AppUtil.getAppID(appContext);
        appChannel = AppUtil.getAppChannel(appContext);
        appLanguage = AppUtil.getLanguage(appContext);
        appCountry = AppUtil.getCountry(appContext);

        // Values assigned before a throwing step keep their new values, and later ones keep their
        // defaults. For example, a failure in getPackageInfo leaves version, build number, name
        // and package name at unknown or 0.
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            appVersion = packageInfo.versionName;
            appBuildNumber = packageInfo.versionCode;
            appName = appContext.getApplicationInfo().loadLabel(packageManager).toString();
            pkgName = appContext.getPackageName();
        } catch (Exception e) {
            AppUtil.e(e);
        }

        // AppUtil.appAnalytics must be set before init, because preInitUM calls it without a null
        // check.
        preinitSDK(appContext);
    }

    public static String getAppVerStr() {
        // For example, version 1.2, build 5 and channel gg give 1.2.5.gg.
        return appVersion + "." + appBuildNumber + "." + appChannel;
    }

    public static void addPrivacyLink(String channel, String info) {
        privacyLink.put(channel, info);
    }

    public static void addAgreementLink(String channel, String info) {
        agreementLink.put(channel, info);
    }

    public static String getAgreementLink() {
        return HelperFunc.getValueByChannel(agreementLink);
    }

    public static String getPrivacyLink() {
        return HelperFunc.getValueByChannel(privacyLink);
    }

    // UM
    private static void preinitSDK(final Context context) {
        // 预初始化友盟SDK
        AppUtil.preInitUM(context);
    }

    public static String getUUID() {
        String uuid = AppStorage.getString(uuidName);
        // A null or empty stored value triggers generation. The new id is saved, so later calls
        // return the same string.
        if (uuid != null && !uuid.isEmpty()) {
            return uuid;
        }

        String realuuid = HelperFunc.getSpecialUUID();
        AppStorage.putString(uuidName, realuuid);
        return realuuid;
    }
}
