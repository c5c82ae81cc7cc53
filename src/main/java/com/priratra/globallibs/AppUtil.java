/*
 * Static helpers shared across the app. They cover logging gated by the debuggable flag, and
 * wrappers that forward analytics and SDK startup to the IAppAnalytics and ICNSDK objects held in
 * public static fields. Also here are manifest metadata readers, locale and country lookup, and
 * main-thread or worker-thread scheduling. appAnalytics must be assigned before AppInfo.init or
 * initSDK, because preInitUM and initUM call it directly, while the event methods return quietly
 * when it is null. Timing uses one shared start time, so overlapping tickStart calls overwrite
 * each other.
 */
package com.priratra.globallibs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.priratra.globallibs.base.IAppAnalytics;
import com.priratra.globallibs.base.ICNSDK;
import com.priratra.globallibs.listener.IOpenAdCompleteListener;
import com.priratra.globallibs.listener.IOpenAdListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppUtil {
    static final String LOG_TAG = "priratra_log";
    static final String APP_ID = "APP_ID";
    static final String APP_CHANNEL = "APP_CHANNEL";
    static final String WX_APPID = "WX_APPID";
    static final String GG_CHANNEL = "gg";
    static final String GOOGLE_LOGIN = "GOOGLE_LOGIN";
    static final String LOG_ERR_TAG = "priratra_log_err";
    static final String HIGH_LINE = "----------- -------------- ----------- ------------- ---------- -------------- -------------- --------------- ---------------- ----------------- ----------------- ---------------- --------------- -----------------";
    /**
     * Null means no China SDK; initSDK checks for that before calling it.
     */
    public static ICNSDK CNSDK;
    public static IAppAnalytics appAnalytics;

    /**
     * Returns before any formatting when the app is not debuggable. For example, d2("Pay", "code
     * %d", 3) logs "Pay : code 3" under priratra_log.
     */
    public static void d2(final String tag, final String log, Object... param) {
        if (!isDebug()) {
            return;
        }
        String rTag = (tag == null) ? "" : tag + " : ";

        // With no params the text is logged as it is, so a literal % is harmless; with params, log
        // must be a valid format pattern.
        if (param.length <= 0) {
            Log.d(LOG_TAG, rTag + log);
        } else {
            Log.d(LOG_TAG, rTag + String.format(log, param));
        }
    }

    public static void d(final String log, Object... param) {
        d2(null, log, param);
    }

    /**
     * Logs at warning level whatever the debug state, and appends a long dashed line so the entry
     * stands out.
     */
    public static void h(final String log, Object... param) {
        if (param.length <= 0) {
            Log.w(LOG_TAG, log + HIGH_LINE);
        } else {
            Log.w(LOG_TAG, String.format(log, param) + HIGH_LINE);
        }
    }

    /**
     * 错误信息
     */
    public static void e(final String log, Object... param) {
        if (param.length <= 0) {
            Log.e(LOG_TAG, log);
        } else {
            Log.e(LOG_TAG, String.format(log, param));
        }
    }

    /**
     * String.valueOf turns a null message into the text null, so Log.e is never handed a null
     * message.
     */
    public static void e(Exception e) {
        e.printStackTrace();
        Log.e(LOG_ERR_TAG, String.valueOf(e.getMessage()));
    }

    /**
     * Stays -1 until the first tickStart, so a tickEnd before any tickStart logs the current time
     * plus one.
     */
    private static long tickStartTime = -1;


    /**
     * context is ignored. The call goes straight to appAnalytics, which must already be non-null.
     */
    public static void preInitUM(final Context context) {
        appAnalytics.preInit();
    }

    public static void initUM(final Context context) {
        appAnalytics.init();
    }

    public static void umEvent(final Context context, String evtId) {
        if (appAnalytics == null) {
            return;
        }
        appAnalytics.event(evtId, null);
    }

    public static void umEventWithMap(final Context context, String evtId, Map<String, String> list) {
        if (appAnalytics == null) {
            return;
        }
        appAnalytics.event(evtId, list);
    }

    /**
     * Wraps one value under the key type; for example, ("pay", "wx") sends {type=wx}.
     */
    public static void umEventWithMap(String evtId, String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        if (appAnalytics == null) {
            return;
        }
        appAnalytics.event(evtId, map);
    }

    /**
     * Initializes analytics first, then the China SDK if one was provided.
     */
    public static void initSDK() {
        initUM(null);
        if (CNSDK != null) {
            CNSDK.init();
        }
    }

    /**
     * Compares the APP_CHANNEL metadata with gg. A missing key yields the string null from
     * getMetaVal, which does not match.
     */
    public static boolean isGoogle(final Context context) {
        return getAppChannel(context).equals(GG_CHANNEL);
    }

    public static boolean isGoogle() {
        return getAppChannel(AppInfo.appContext).equals(GG_CHANNEL);
    }


    public static String getLanguage(final Context context) {
        return getLocale(context).toString();
    }

    /**
     * Needs AppInfo.init(Application) to have run, since AppInfo.application is read outside the
     * try block. A failure to load the label gives an empty string.
     */
    public static String getAppName() {
        Context context = AppInfo.appContext;
        String applicationName;
        ApplicationInfo applicationInfo = AppInfo.application.getApplicationInfo();
        try {
            applicationName = applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (Throwable e) {
            applicationName = "";
        }
        return applicationName;
    }

    public static Drawable getAppLogo() {
        Context context = AppInfo.appContext;
        Drawable drawable;
        ApplicationInfo applicationInfo = AppInfo.application.getApplicationInfo();
        try {
            drawable = applicationInfo.loadLogo(context.getPackageManager());
        } catch (Throwable e) {
            drawable = null;
        }
        return drawable;
    }

    /**
     * Substring match on the lowercased locale, so zh, zh_CN and zh_TW all count.
     */
    public static boolean isZhLanguage() {
        String lang = getLanguage(AppInfo.appContext).toLowerCase();
        return lang.indexOf("zh") >= 0;
    }

    /**
     * Tries the SIM country first, then the locale country, then falls back to an empty string, so
     * the result is never null.
     */
    public static String getCountry(final Context context) {
        String countryCode = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = telephonyManager.getSimCountryIso();
        } catch (Exception ex) {
            e(ex);
        }

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = getLocale(context).getCountry();
        }

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "";
        }
        return countryCode;
    }

    public static String getWXID() {
        return getMetaVal(AppInfo.appContext, WX_APPID);
    }

    public static String getGGID() {
        return getMetaVal(AppInfo.appContext, GOOGLE_LOGIN);
    }

    public static String getAppID(final Context context) {
        return getMetaVal(context, APP_ID);
    }

    public static String getAppChannel(final Context context) {
        return getMetaVal(context, APP_CHANNEL);
    }


    /**
     * Uses the first entry of the locale list on API 24 and later, and the single config.locale
     * before that.
     */
    static Locale getLocale(final Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return config.locale;
        } else {
            return config.getLocales().get(0);
        }
    }

    /**
     * Returns an empty string when the package lookup fails or there is no metadata bundle. When
     * the bundle lacks the key it returns the text null, because String.valueOf(null) produces
     * that. Numeric metadata comes back in its string form.
     */
    public static String getMetaVal(final Context context, final String key) {
        String values = "";
        String pkgName = context.getPackageName();
        try {
            ApplicationInfo appInfo = context.getPackageManager().
                    getApplicationInfo(pkgName, PackageManager.GET_META_DATA);

            if (appInfo != null && appInfo.metaData != null) {
                values = String.valueOf(appInfo.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * 在主线程中运行
     */
    public static void run(Activity context, Runnable runnable) {
        if (context == null) {
            return;
        }
        if (context.isDestroyed()) {
            return;
        }
        context.runOnUiThread(runnable);
    }

    /**
     * 在主线程中延时运行
     */
    public static void runDelay(final int delayMillis, final Runnable runnable) {
        // Makes a new main-looper Handler on each call; the delay is in milliseconds.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }


    public static void runDelay(Activity activity, final int delayMillis, final Runnable runnable) {
        new Handler(activity.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * 在主线程中运行
     */
    public static void run(final Runnable runnable) {
        // Always posts, so the runnable runs later even when called from the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * 在线程中运行
     */
    public static void newThread(final Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * Returns true before AppInfo.init sets the context, so debug logging is on during early
     * startup.
     */
    public static boolean isDebug() {
        Context ctx = AppInfo.appContext;
        boolean isDebug = true;
        if (ctx != null) {
            isDebug = ctx.getApplicationInfo() != null
                    && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return isDebug;
    }

    public static String getFileProviderAuthority() {
        // Package a.b gives a.b.velritec3libs.fileprovider. Before AppInfo.init, pkgName is still
        // unknown.
        return AppInfo.pkgName + ".velritec3libs.fileprovider";
    }

    /**
     * If the Application implements IOpenAdListener, the callback is registered to run when the
     * open-screen ad finishes. Otherwise it runs at once on the caller's thread.
     */
    public static void execAfterOpenAdComplete(IOpenAdCompleteListener listener) {
        IOpenAdListener oalistener = null;
        try {
            // A failed cast throws ClassCastException, which is swallowed and leaves oalistener
            // null; a null application also casts to null.
            oalistener = (IOpenAdListener) AppInfo.application;
        } catch (Exception ignored) {
        }

        if (oalistener == null) {
            // 没有开屏广告实现，那就默认开屏广告已经结束，自行调用回调
            listener.onAdComplete();
        } else {
            oalistener.addAdCompleteListener(() -> listener.onAdComplete());
        }
    }

    public static void tickStart(String token) {
        d("tickCounter Start:%s", token);
        tickStartTime = System.currentTimeMillis();
    }

    /**
     * Logs the milliseconds since the most recent tickStart, whatever the token, and only in debug
     * builds.
     */
    public static void tickEnd(String token) {
        d("tickCounter End:%s, %d", token, System.currentTimeMillis() - tickStartTime);

    }

}
