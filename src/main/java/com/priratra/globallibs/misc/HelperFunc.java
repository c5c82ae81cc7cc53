/*
 * Static helpers: a reversible text transform that Base64-encodes text and then substitutes
 * characters through two parallel tables, date formats chosen by AppUtil.isZhLanguage, and
 * asynchronous OkHttp fetches and downloads that report through IGetDataListener. All requests
 * share one OkHttpClient and call their listeners on OkHttp's background threads, so listeners
 * must switch threads before touching UI. The download overloads chain: the path forms derive a
 * cache path and reach the five-argument form, safedownload wraps the File form with a temporary
 * file, and both writing forms pass the response to saveResponse2File, which closes it. Other
 * helpers open store pages, probe installed packages and parse strings.
 */
package com.priratra.globallibs.misc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.entity.ServiceErr;
import com.priratra.globallibs.file.FileInfo;
import com.priratra.globallibs.file.FileUtil;
import com.priratra.globallibs.listener.IGetDataListener;
import com.priratra.globallibs.service.ServiceCode;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperFunc {
    /**
     * Inclusive bounds of the six-digit random value used by getRandName and getSpecialUUID.
     */
    final static int RAND_MIN = 100000;
    final static int RAND_MAX = 999999;

    /**
     * A character at index i of the source table maps to index i of the destination table; each
     * table holds the 62 Base64 letters and digits once, so the mapping can be inverted.
     */
    static char[] ENCRYP_RULES_SRC =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
    static char[] ENCRYP_RULES_DST =
            "STUefghijkVWXYZaABCDEKLMHIJ34567NOPQ829Rbcdlmnopqrstuvwxyz01FG".toCharArray();

    /**
     * One client is reused for every request here, so all requests share its connection pool and
     * dispatcher.
     */
    private static OkHttpClient httpClient = new OkHttpClient();

    /**
     * Returns the value for AppInfo.appChannel, or else the "default" entry; returns null for a
     * null map or when neither key exists, and a channel key mapped to null also returns null
     * without falling back.
     */
    public static String getValueByChannel(HashMap<String, String> map) {
        if (map == null) return null;
        if (map.containsKey(AppInfo.appChannel)) {
            return map.get(AppInfo.appChannel);
        } else {
            return map.get("default");
        }
    }

    /**
     * Linear lookup; a character that is not in the source table comes back unchanged.
     */
    private static char search_dst(char ch) {
        for (int i = 0; i < ENCRYP_RULES_SRC.length; i++) {
            if (ch == ENCRYP_RULES_SRC[i]) {
                return ENCRYP_RULES_DST[i];
            }
        }
        return ch;
    }

    private static char search_src(char ch) {
        for (int i = 0; i < ENCRYP_RULES_DST.length; i++) {
            if (ch == ENCRYP_RULES_DST[i]) {
                return ENCRYP_RULES_SRC[i];
            }
        }
        return ch;
    }

    /**
     * Reverses e2ecr1yt_2: maps each character back through search_src and then Base64-decodes; if
     * the mapped text is not valid Base64, Base64.decode throws IllegalArgumentException.
     */
    public static String d2ecr1yt_2(String original_str) {
        char[] chars = original_str.toCharArray();
        char[] dsts = new char[chars.length];
        for (int i = 0; i < chars.length; i++) {
            dsts[i] = search_src(chars[i]);
        }
        // 从base64解码
        String base64 = new String(dsts);
        return new String(Base64.decode(base64.getBytes(), Base64.NO_WRAP));
    }

    /**
     * Base64-encodes the text without line breaks, then substitutes each character; '+', '/' and
     * '=' are in neither table, so padding passes through as is.
     */
    @NonNull
    public static String e2ecr1yt_2(String original_str) {
        // 先转为base64
        byte[] bytes = Base64.encode(original_str.getBytes(), Base64.NO_WRAP);
        String base64 = new String(bytes);

        char[] chars = base64.toCharArray();
        char[] dsts = new char[chars.length];
        for (int i = 0; i < chars.length; i++) {
            dsts[i] = search_dst(chars[i]);
        }
        return new String(dsts);
    }

    /**
     * Joins by string concatenation and puts the delimiter only between elements: {1, 2, 3} with
     * "," gives "1,2,3"; a null delimiter joins with nothing, an empty array gives "", and a null
     * element shows as "null".
     */
    public static String arr2str(Object[] origArray, String delimiter) {
        String ret = new String();
        for (int i = 0; i < origArray.length; i++) {
            ret += origArray[i];
            if (delimiter != null && i < origArray.length - 1) {
                ret += delimiter;
            }
        }
        return ret;
    }

    public static String arr2str(int[] origArray, String delimiter) {
        String ret = new String();
        for (int i = 0; i < origArray.length; i++) {
            ret += origArray[i];
            if (delimiter != null && i < origArray.length - 1) {
                ret += delimiter;
            }
        }
        return ret;
    }

    /**
     * Today's date as year-month-day when isZhLanguage is true, otherwise as month-day-year.
     */
    public static String getNowDateStr() {
        SimpleDateFormat f;
        if (AppUtil.isZhLanguage()) {
            f = new SimpleDateFormat("yyyy-MM-dd");
        } else {
            f = new SimpleDateFormat("MM-dd-yyyy");
        }
        return f.format(new Date());
    }

    /**
     * Seconds since the epoch plus an offset in seconds, as a string; for example, val 3600 gives
     * one hour ahead.
     */
    public static String getTimestamp(int val) {
        return String.valueOf(System.currentTimeMillis() / 1000 + val);
    }

    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Expects milliseconds, because Date(long) does, while getTimestamp and Now return seconds, so
     * multiply those values by 1000 first.
     */
    public static String getLocalDateTimeStr(long timeStamp) {
        SimpleDateFormat f;
        if (AppUtil.isZhLanguage()) {
            f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        } else {
            f = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        }
        return f.format(new Date(timeStamp));
    }

    public static String getLocalDateStr(long timeStamp) {
        SimpleDateFormat f;
        if (AppUtil.isZhLanguage()) {
            f = new SimpleDateFormat("yyyy/MM/dd");
        } else {
            f = new SimpleDateFormat("MM/dd/yyyy");
        }
        return f.format(new Date(timeStamp));
    }

    /**
     * Parses the string as milliseconds; null or non-numeric input makes Long.parseLong throw
     * NumberFormatException.
     */
    public static String getLocalDateStr(String timeStamp) {
        return getLocalDateStr(Long.parseLong(timeStamp));
    }

    public static long Now() {
        return new Date().getTime() / 1000;
    }

    /**
     * Current seconds followed directly by a number: the uid, or a random six-digit value when uid
     * is 0; for example, uid 42 appends "42".
     */
    public static String getRandName(int uid) {
        int rand;
        if (uid == 0) {
            // Math.random() lies in [0, 1); multiplied by 900000 and truncated it gives 0..899999,
            // so rand ends up in 100000..999999.
            rand = RAND_MIN + (int) (Math.random() * (RAND_MAX - RAND_MIN + 1));
        } else {
            rand = uid;
        }
        return getTimestamp() + rand;
    }

    /**
     * Any response that arrives goes to onSuccess with its body text, whatever its status code.
     */
    public static void getURLTxt(final String url, final IGetDataListener<String> listener) {
        Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Transport failures report a ServiceErr, while body read errors below report a
                // message String, so the type of reasonObj varies.
                listener.onFailure(new ServiceErr(ServiceCode.NETWORK_ERR.getCode()));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    String json = response.body().string();
                    AppUtil.d(json);
                    listener.onSuccess(json);
                } catch (Exception e) {
                    listener.onFailure(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * A parse error is only printed, and onSuccess still receives null, so listeners must check
     * for null.
     */
    public static void getURLJson(final String url, final IGetDataListener<JSONObject> listener) {
        getURLTxt(url, new IGetDataListener<String>() {
            @Override
            public void onSuccess(String data) {
                JSONObject json = null;
                try {
                    json = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onSuccess(json);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    /**
     * Same flow as the object version but parses a JSON array; a parse error is logged and
     * onSuccess receives null.
     */
    public static void getURLJson(final String url, int randomNum, final IGetDataListener<JSONArray> listener) {
        getURLTxt(url, new IGetDataListener<String>() {
            @Override
            public void onSuccess(String data) {
                JSONArray json = null;
                try {
                    json = new JSONArray(data);
                } catch (JSONException e) {
                    AppUtil.e(e);
                }
                listener.onSuccess(json);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    public static void downloadFile(String url, final IGetDataListener<String> listener) {
        downloadFile(url, null, null, listener);
    }

    /**
     * Example: filename "b" with extname "jpg" saves to the cache directory as b.jpg, while a null
     * extname uses FileUtil's full name for the URL, whatever filename holds.
     */
    public static void downloadFile(String url, String filename, String extname, final IGetDataListener<String> listener) {
        FileInfo fi = FileUtil.getFileInfo(url);
        String dfilename;
        if (filename != null) {
            dfilename = filename;
        } else {
            dfilename = fi.fileName;
        }

        String fullName;
        if (extname != null) {
            fullName = dfilename + "." + extname;
        } else {
            fullName = fi.getFullName();
        }

        String absPath = FileUtil.getCachePath() + "/" + fullName;
        downloadFile(url, filename, extname, absPath, listener);
    }

    /**
     * On success onSuccess receives absPath; failures report the exception message or the
     * response's toString().
     */
    public static void downloadFile(String url, String filename, String extname, String absPath, final IGetDataListener<String> listener) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                AppUtil.e(e);
                listener.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Short-circuit: saveResponse2File, which closes the response, runs only for a 2xx
                // status; the else branch closes it too, so a failed status and a failed write
                // both leave it closed.
                if (response.isSuccessful() && saveResponse2File(response, new File(absPath))) {
                    listener.onSuccess(absPath);
                } else {
                    response.close();
                    listener.onFailure(response.toString());
                }
            }
        });
    }

    /**
     * Same flow as the path form, but writes to the given File and passes null to onSuccess.
     */
    public static void downloadFile(String url, final File targetFile, final IGetDataListener<String> listener) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                AppUtil.e(e);
                listener.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (response.isSuccessful() && saveResponse2File(response, targetFile)) {
                    listener.onSuccess(null);
                } else {
                    response.close();
                    listener.onFailure(response.toString());
                }
            }
        });
    }

    // 安全下载：先下载到临时文件，下载完成后再拷贝到目标文件
    public static void safedownload(String url, final String targetfile, final IGetDataListener<String> listener) {
        final File tmpfile = FileUtil.createTmpFile("tmp");
        // 1 下载到临时文件
        downloadFile(url, tmpfile, new IGetDataListener<String>() {
            @Override
            public void onSuccess(String data) {
                // 2 拷贝到指定文件
                boolean res = FileUtil.copyFile(tmpfile, targetfile);

                // 3 删除临时文件
                tmpfile.delete();

                // A failed copy calls onFailure(null), so listeners must accept a null reason.
                if (res) {
                    listener.onSuccess(null);
                } else {
                    listener.onFailure(null);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    /**
     * Overwrites the file with the body; try-with-resources closes both the sink and the response,
     * and any exception, including one from a null body, is logged and returns false.
     */
    public static boolean saveResponse2File(Response response, File targetFile) {
        try (response; BufferedSink sink = Okio.buffer(Okio.sink(targetFile))) {
            sink.writeAll(response.body().source());
            return true;
        } catch (Exception e) {
            AppUtil.e(e);
            return false;
        }
    }

    /**
     * Tries the app's store page through the store package; if launching throws, for example
     * because that package is absent, the catch opens the web URL with any handler.
     */
    public static void openGooglePlay() {
        Context context = AppInfo.appContext;
        try {

            if (context.getPackageName() != null) {
                // 调用google play,通过查询包名
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                // 在应用列表中搜索含有com.android.vending包名的应用
                i.setPackage("com.android.vending");
                // Required because the application context is not an Activity, and starting an
                // activity from it outside a new task throws.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * ShareUtil.shareText casts the Activity to BaseActivity, so callers must pass a BaseActivity.
     */
    public static void shareGooglePlay(Activity context) {
        String url = "https://play.google.com/store/apps/details?id=" + AppInfo.appContext.getPackageName();
        ShareUtil.shareText(context, url);
    }

    /**
     * True when any installed activity resolves the scheme URI.
     */
    public static boolean isAlipayInstalled() {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(AppInfo.appContext.getPackageManager());
        return componentName != null;
    }

    /**
     * Scans the installed packages for an exact match on a fixed package name.
     */
    public static boolean isWeixinInstalled() {
        List<PackageInfo> pInfo = AppInfo.appContext.getPackageManager().getInstalledPackages(0);
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                String pn = pInfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    // 彻底关闭应用程序
    public static void exitApp(Activity context) {
        // 1 finish掉所有activity
        context.finishAffinity();

        // 2 kill app
        System.exit(0);
    }

    // 特殊用途
    public static String getSpecialUUID() {
        // Seconds, then a hyphen, then a six-digit random value; two calls in the same second
        // collide only if their random values match.
        int rand = RAND_MIN + (int) (Math.random() * (RAND_MAX - RAND_MIN + 1));
        return getTimestamp() + "-" + rand;
    }

    // 获取授权过后的token信息
    public static String[] getTokenInfo(String str) {
        // Returns null unless both the fixed prefix and the fixed suffix are present; a null str
        // throws NullPointerException.
        if (str.startsWith("UID0AUTHSTRO") == false) return null;
        if (str.endsWith("@velritec.com") == false) return null;

        str = str.replace("UID0AUTHSTRO", "");
        str = str.replace("@velritec.com", "");
        // For example, prefix + "12O0abc" + suffix yields ["12", "abc"]; split drops trailing
        // empty pieces.
        return str.split("O0");
    }

    /**
     * Text after the last dot of the URL path, ignoring the query: a path of /a/b.png gives "png";
     * a path without a dot returns the whole path, and a malformed URL returns null.
     */
    public static String getExtFromURL(String filepath) {
        try {
            URL url = new URL(filepath);
            String path = url.getPath();
            return path.substring(path.lastIndexOf(".") + 1);
        } catch (MalformedURLException e) {
            AppUtil.e(e);
        }
        return null;
    }

    /**
     * Seconds until 23:59:59 today; the millisecond field is left unchanged, so it cancels out: at
     * 23:00:00.500 the result is 3599, and at 23:59:59 it is 0.
     */
    public static long getDayRemain() {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        return (c.getTimeInMillis() - now) / 1000;
    }
}
