/*
 * Builds signed query URLs for a web service and runs HTTP GETs with OkHttp, returning each
 * payload as a JSONObject. Every URL builder first adds common device and auth fields through
 * authParams, which reads the credential, so setCredential must be called beforehand. The plain
 * builders URL-encode each pair, while the encrypted builders pack all pairs into JSON, pass the
 * result through HelperFunc.e2ecr1yt_2 and send it as the single e parameter. Asynchronous calls
 * report through an IGetDataListener, syncGet blocks and returns null on failure, and getData
 * reshapes every response body into a JSONObject.
 */
package com.priratra.globallibs.service;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.entity.LocalCredential;
import com.priratra.globallibs.entity.ServiceErr;
import com.priratra.globallibs.listener.IGetDataListener;
import com.priratra.globallibs.misc.HelperFunc;
import com.priratra.globallibs.misc.MD5Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppClient {
    /**
     * AppInfo.appID and the request path are appended to this prefix with no separator added.
     */
    public static String HOST = "https://api.example/svc3_";
    /**
     * Read by authParams on every build, so it must be set before the first request.
     */
    private LocalCredential credential;

    /**
     * Only mixed into the signature input in authParams; it is never sent as a parameter.
     */
    private final String secret = "YOUR_SECRET";
    /**
     * One client instance is reused for every call, so all requests share its connection pool.
     */
    private OkHttpClient client;


    public AppClient() {
        client = new OkHttpClient();
    }

    public void setCredential(LocalCredential cd) {
        credential = cd;
    }

    public void get(final String path, HashMap<String, String> params, IGetDataListener listener) {
        String url = buildURL(path, params);
        httpGet(url, listener);
    }

    /**
     * Same as get, but for a full URL rather than HOST plus appID plus path.
     */
    public void httpGet(final String httpurl, HashMap<String, String> params, IGetDataListener listener) {
        if (params == null) {
            params = new HashMap<>();
        }

        // authParams writes into the caller's map, so a reused map carries the previous call's
        // auth fields until they are overwritten.
        authParams(params);
        String real_params = buildParamsStr(params);
        String url = httpurl + "?" + real_params;
        httpGet(url, listener);
    }

    public void encpt_get(final String path, HashMap<String, String> params, IGetDataListener listener) {
        String url = buildEncyptURL(path, params);
        httpGet(url, listener);
    }

    /**
     * Blocking call that returns getData's result or null; on Android it cannot run on the main
     * thread.
     */
    public JSONObject syncGet(final String path, HashMap<String, String> params) {
        String url = buildEncyptURL(path, params);
        return httpGet(url);
    }

    public String buildEncyptURL(final String path, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        authParams(params);
        String real_params = buildEncyptParamsStr(params);
        // The ciphertext is URL-encoded once more because it travels as a query value.
        return HOST + AppInfo.appID + path + "?e=" + encodeField(real_params);
    }

    public String buildURL(final String path, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        authParams(params);
        String real_params = buildParamsStr(params);
        return HOST + AppInfo.appID + path + "?" + real_params;
    }

    public String buildHttp(final String httpurl, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        authParams(params);
        String real_params = buildParamsStr(params);
        return httpurl + "?" + real_params;
    }

    /**
     * Produces "k1=v1&k2=v2&" with a trailing ampersand, in HashMap iteration order. A null value
     * is logged and then sent as an empty string, because encodeField returns "".
     */
    private String buildParamsStr(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                AppUtil.e(entry.getKey() + " is null ");
            }

            String encodeV = encodeField(entry.getValue());

            sb.append(entry.getKey());
            sb.append("=");
            sb.append(encodeV);
            sb.append("&");
        }

        return sb.toString();
    }

    /**
     * With org.json, putting a null value removes the key, so null entries are absent from the
     * encrypted JSON.
     */
    private String buildEncyptParamsStr(HashMap<String, String> params) {
        JSONObject obj = new JSONObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                obj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                AppUtil.e(e);
            }
        }

        String jsonStr = obj.toString();
        AppUtil.d(jsonStr);
        return HelperFunc.e2ecr1yt_2(jsonStr);
    }

    /**
     * Example: with uid 5, token "abc" and timestamp T, the MD5 of "5_abc_T_" followed by the
     * secret goes into x, and 5 goes into u. When uid is 0 or less, only the seven common fields
     * are sent.
     */
    private void authParams(HashMap<String, String> params) {

        // One timestamp is used both for t and inside the signature, so the two always match.
        String timestamp = HelperFunc.getTimestamp();

        params.put("a", AppInfo.appID);
        params.put("c", AppInfo.appChannel);
        params.put("v", Integer.toString(AppInfo.appBuildNumber));
        params.put("l", AppInfo.appLanguage);
        params.put("n", AppInfo.appCountry);
        params.put("t", timestamp);
        params.put("d", AppInfo.getUUID());

        if (credential.uid > 0) {
            String str = credential.uid + "_" + credential.token + "_" + timestamp + "_" + secret;
            String x = MD5Util.md5(str);

            params.put("u", Integer.toString(credential.uid));
            params.put("x", x);
        }
    }

    /**
     * Synchronous variant: it does not check the HTTP status or the code field, and it returns
     * null on an IO or parse error.
     */
    public JSONObject httpGet(String url) {
        // 创建一个Request
        final Request request = new Request.Builder()
                .url(url)
                .build();
        AppUtil.d(url);

        try {
            String str = client.newCall(request).execute().body().string();
            AppUtil.d(str);
            JSONObject obj = new JSONObject(str);
            return getData(obj);
        } catch (JSONException e) {
            AppUtil.e(e);
        } catch (IOException e) {
            AppUtil.e(e);
        }
        return null;
    }

    public void httpGet(String url, IGetDataListener listener) {
        // 创建一个Request
        final Request request = new Request.Builder()
                .url(url)
                .build();
        AppUtil.d(url);

        // enqueue runs the callbacks on OkHttp's worker thread, so the listener must move any UI
        // work to the main thread itself.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(new ServiceErr(ServiceCode.NETWORK_ERR.getCode()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx status is reported with the same NETWORK_ERR as a transport failure;
                // the unread body is closed first.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onFailure(new ServiceErr(ServiceCode.NETWORK_ERR.getCode()));
                } else {
                    try {
                        String str = response.body().string();
                        AppUtil.d(str);
                        onJsonResult(str, listener);
                    } catch (JSONException e) {
                        AppUtil.e(e);
                        listener.onFailure(new ServiceErr(ServiceCode.JSON_ERR.getCode()));
                    } catch (IOException e) {
                        AppUtil.e(e);
                        listener.onFailure(new ServiceErr(ServiceCode.IO_ERR.getCode()));
                    }
                }
            }
        });
    }

    // 根据返回的code回调成功或失败
    private void onJsonResult(String resp, IGetDataListener listener) throws JSONException {
        JSONObject obj = new JSONObject(resp);
        // getInt throws when code is missing or not numeric, and httpGet reports that as JSON_ERR.
        int code = obj.getInt("code");
        if (code == ServiceCode.OK.getCode()) {
            listener.onSuccess(getData(obj));
        } else {
            listener.onFailure(new ServiceErr(code));
        }
    }


    /*服务器返回的json数据处理
         * {
         *      data:null or JSONObject(plainText) or JSONArray(plainText) or PlainText
         * }
         * 或 有encypt字段时, data为加密的JSONObject字符串
         */
    JSONObject getData(JSONObject jsondata) {

        // 是否有加密
        if (jsondata.has("encypt") == true) {
            // The mere presence of the encypt key triggers decryption; its value is never read.
            try {
                String data = jsondata.getString("data");
                String jsonStr = HelperFunc.d2ecr1yt_2(data);
                // The decrypted text must be a JSON object; otherwise the error is logged and null
                // is returned.
                return new JSONObject(jsonStr);
            } catch (JSONException e) {
                AppUtil.e(e);
            }

            return null;
        } else {
            JSONObject obj = null;
            try {
                // A data object is returned as is, and an array is wrapped as {"data":[...]}. Any
                // other value falls through to the string form below. If data is missing, both
                // lookups throw and an empty object is returned.
                Object objData = jsondata.get("data");

                if (objData instanceof JSONObject) {
                    obj = jsondata.getJSONObject("data");
                } else if (objData instanceof JSONArray) {
                    obj = new JSONObject();
                    obj.put("data", objData);
                }
            } catch (JSONException e) {
                AppUtil.e(e);
            }

            if (obj == null) {
                obj = new JSONObject();
                try {
                    // Scalars are coerced to text, so data 42 becomes {"data":"42"}.
                    obj.put("data", jsondata.getString("data"));
                } catch (JSONException e) {
                    AppUtil.e(e);
                }
            }

            return obj;
        }
    }

    /**
     * Null yields "". Otherwise the value is UTF-8 form-encoded, so "a b&c" becomes "a+b%26c". If
     * encoding fails, the raw string is returned unchanged.
     */
    public static String encodeField(String special_field) {
        String encpt = "";

        if (special_field == null) {
            return encpt;
        }

        try {
            encpt = URLEncoder.encode(special_field, "utf-8");
        } catch (UnsupportedEncodingException e) {
            AppUtil.e(e);
            encpt = special_field;
        }
        return encpt;
    }

}
