/*
 * Holds speech-recognition settings fetched from MainService and builds the JSON parameter objects
 * for recognition jobs. getAliAppID, getAsrCfg and getAliToken read fields that are set only in
 * the success callback of loadCfg. submitRealtimeAsr uploads the transcript content, then the
 * audio file if one is given, and finally submits an AUDIO2TXT_REALTIME job through JobMgr with
 * the uploaded URLs. The static buildAsrParams and buildAliAsrParams helpers fill in per-job
 * parameter objects, applying default language and channel values where needed.
 */
package com.priratra.globallibs.business;

import android.net.Uri;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.constant.AppJobType;
import com.priratra.globallibs.listener.IGetDataListener;
import com.priratra.globallibs.listener.IUploadListener;
import com.priratra.globallibs.service.MainService;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIAudioMgr {
    private static AIAudioMgr _instance = null;

    /**
     * These fields are filled from the config response. A missing key leaves the org.json
     * opt-method default: 0 for the int, an empty string for the token, and null for the two JSON
     * entries.
     */
    private int freeTimes;
    private String aliToken;
    private JSONArray asrCfg;
    private JSONObject languageCfg;

    public static AIAudioMgr getInstance() {
        if (_instance == null) {
            _instance = new AIAudioMgr();
        }
        return _instance;
    }

    /**
     * Fallback keys into languageCfg, used when no key matches the requested language.
     */
    final String ZH_KEY = "ZH";
    final String EN_KEY = "EN";

    /**
     * The caller's listener gets true on success and false through onFailure; the failure reason
     * from MainService is not passed on.
     */
    public void loadCfg(IGetDataListener<Boolean> listener) {
        MainService.getInstance().getTencentAsrCfg(new IGetDataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject dataObj) {
                freeTimes = dataObj.optInt("freetimes");
                aliToken = dataObj.optString("ali_token");
                asrCfg = dataObj.optJSONArray("voice_cfg");
                languageCfg = dataObj.optJSONObject("language_cfg");
                listener.onSuccess(true);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(false);
            }
        });
    }

    /**
     * Returns the value of the first languageCfg key whose lowercase form occurs inside language.
     * For example, key "EN" matches "en_US" because "en_US" contains "en". Matching is by
     * substring in the JSONObject iterator's key order, so when several keys match, that order
     * decides. With no match, it falls back to the EN entry when AppUtil.isGoogle() is true and to
     * the ZH entry otherwise. languageCfg must already have been loaded.
     */
    public String getAliAppID(String language) {
        Iterator<String> it = languageCfg.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (language.contains(key.toLowerCase())) {
                return languageCfg.optString(key);
            }
        }
        if (AppUtil.isGoogle())
            return languageCfg.optString(EN_KEY);
        else
            return languageCfg.optString(ZH_KEY);
    }

    public JSONArray getAsrCfg() {
        return asrCfg;
    }

    public String getAliToken() {
        return aliToken;
    }


    /**
     * Uploads the content first, then the audio file if one is given. The content's result URL
     * becomes the only element of jobresult. Any upload failure goes straight to
     * listener.onFailure and no job is submitted. With a null audiofile, the job is submitted
     * without an audio URL.
     */
    public void submitRealtimeAsr(String title, Uri audiofile, String content, IGetDataListener listener) {
        JobMgr.getInstance().uploadContent(content, new IUploadListener() {
            @Override
            public void onSuccess(String result_url) {
                JSONArray jobresult = new JSONArray();
                jobresult.put(result_url);
                if (audiofile == null) {
                    submitRealtimeAsr(title, null, jobresult, listener);
                } else {
                    JobMgr.getInstance().uploadFile(audiofile, new IUploadListener() {

                        @Override
                        public void onSuccess(String audiourl) {
                            submitRealtimeAsr(title, audiourl, jobresult, listener);
                        }

                        @Override
                        public void onFailure(Object errObj) {
                            listener.onFailure(errObj);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Object errObj) {
                listener.onFailure(errObj);
            }
        });
    }

    /**
     * Always sends a one-element jobparams array. That element holds url only when audiourl is
     * non-null; otherwise it is an empty object.
     */
    public void submitRealtimeAsr(String title, String audiourl, JSONArray jobresult, IGetDataListener listener) {
        JSONArray jobparams = new JSONArray();
        JSONObject param = new JSONObject();

        if (audiourl != null) {
            try {
                param.put("url", audiourl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        jobparams.put(param);
        JobMgr.getInstance().submitJob(title, AppJobType.AUDIO2TXT_REALTIME, jobparams, jobresult, listener);
    }

    /**
     * Builds one parameter object per URL, in input order, each with the default language and
     * channel.
     */
    public static JSONArray buildAsrParams(String[] urls) {
        JSONArray params = new JSONArray();
        for (int i = 0; i < urls.length; i++) {
            params.put(buildAsrParams(urls[i], null, -1));
        }
        return params;
    }

    public static JSONArray buildAsrParams(String url, String language) {
        JSONArray params = new JSONArray();
        params.put(buildAsrParams(url, language, -1));
        return params;
    }

    /**
     * A null language becomes "16k_zh" and a negative channel becomes 1. For example, (url, null,
     * -1) yields language "16k_zh" and channel 1, while a channel of 0 is kept. A JSON error is
     * logged and the partly filled object is returned.
     */
    public static JSONObject buildAsrParams(String url, String language, int channel) {
        JSONObject param = new JSONObject();
        String languageCp = language != null ? language : "16k_zh";
        int channelCp = channel < 0 ? 1 : channel;
        try {
            param.put("language", languageCp);
            param.put("channel", channelCp);
            param.put("url", url);
        } catch (Exception e) {
            AppUtil.e(e);
        }
        return param;
    }

    public static JSONArray buildAliAsrParams(String url, String appKey, long duration) {
        JSONArray params = new JSONArray();
        params.put(buildAliAsrParams(url, appKey, -1, duration));
        return params;
    }

    /**
     * Stores the file link, app key and duration, and always sets enable_sample_rate_adaptive to
     * true. A JSON error is logged and the partly filled object is returned.
     */
    public static JSONObject buildAliAsrParams(String url, String appKey, int channel, long duration) {
        JSONObject param = new JSONObject();
        try {
            param.put("file_link", url);
            param.put("appkey", appKey);
            param.put("enable_sample_rate_adaptive", true);
            param.put("priratra_duration", duration);
        } catch (Exception e) {
            AppUtil.e(e);
        }
        return param;
    }
}
