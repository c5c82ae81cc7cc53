/*
 * Singleton front for the app's server API: each public method maps to one path on a shared
 * AppClient. It picks plain get or encrypted encpt_get, builds string parameters with params, and
 * wraps the listener with convert or toStr when it expects an entity, list or String. The
 * signed-in credential is held here and in AppStorage; updateCredential and logout change both,
 * and the client is handed each new credential so later requests carry it. Replies come back
 * asynchronously, except in signOSSContent, which blocks on syncGet.
 */
package com.priratra.globallibs.service;

import com.priratra.globallibs.AppStorage;
import com.priratra.globallibs.constant.AppConstants;
import com.priratra.globallibs.entity.AppCfgEntity;
import com.priratra.globallibs.entity.GoogleOrderInfoEntity;
import com.priratra.globallibs.entity.JobItemEntity;
import com.priratra.globallibs.entity.LocalCredential;
import com.priratra.globallibs.entity.UserInfoEntity;
import com.priratra.globallibs.listener.IGetDataListener;
import com.priratra.globallibs.misc.HelperFunc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server calls, one path each. Calls carrying personal data (codes, phone, e-mail, orders) use
 * the encrypted form. Replies reach the listener on OkHttp's thread, converted where the listener
 * expects an entity or a String (a scalar reply "data").
 */
public class MainService {
    /**
     * Created on the first getInstance call; construction reads AppStorage, so AppInfo.init must
     * have run before.
     */
    private static MainService _instance = null;

    public static MainService getInstance() {
        if (_instance == null) {
            _instance = new MainService();
        }
        return _instance;
    }

    private final AppClient client;
    /**
     * Replaced as a whole by setCredential, never changed in place.
     */
    private LocalCredential credential;

    private MainService() {
        client = new AppClient();
        // The stored credential (uid 0 when none) is restored so requests keep the last session.
        setCredential((int) AppStorage.getLong(AppConstants.KV_CREDENTIAL_UID),
                AppStorage.getString(AppConstants.KV_CREDENTIAL_TOKEN));
    }

    private void setCredential(int uid, String token) {
        // A fresh LocalCredential is built each time and the same object is given to the client,
        // so both see one session.
        credential = new LocalCredential(uid, token);
        client.setCredential(credential);
    }

    public boolean hasCredential() {
        // Needs a uid above 0 and a non-empty token: a fresh install restores uid 0 and a null
        // token, and logout sets uid 0 and "", so both give false.
        return credential.uid > 0 && credential.token != null && !credential.token.isEmpty();
    }

    public int getUID() {
        return credential.uid;
    }

    public void updateCredential(int uid, String token) {
        // Memory is updated before storage; putString without expiry also clears any expiry left
        // on the token key.
        setCredential(uid, token);
        AppStorage.putLong(AppConstants.KV_CREDENTIAL_UID, uid);
        AppStorage.putString(AppConstants.KV_CREDENTIAL_TOKEN, token);
    }

    public void logout() {
        // In memory the token becomes "", while the stored keys are removed, so the next start
        // restores uid 0 and a null token.
        setCredential(0, "");
        AppStorage.remove(AppConstants.KV_CREDENTIAL_UID);
        AppStorage.remove(AppConstants.KV_CREDENTIAL_TOKEN);
    }

    private interface Converter<T> {
        T convert(JSONObject data);
    }

    /**
     * Adapts a typed listener to the client's JSONObject replies: success runs the converter on
     * the reply thread before calling the listener, and failures pass through unchanged.
     */
    private static <T> IGetDataListener<JSONObject> convert(IGetDataListener<T> listener, Converter<T> converter) {
        return new IGetDataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                listener.onSuccess(converter.convert(data));
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        };
    }

    private static IGetDataListener<JSONObject> toStr(IGetDataListener<String> listener) {
        // optString gives the "data" value as text, e.g. {"data":123} yields "123", and gives ""
        // when the key is missing.
        return convert(listener, data -> data.optString("data"));
    }

    private static List<JobItemEntity> toJobList(JSONObject data) {
        List<JobItemEntity> list = new ArrayList<>();
        // A missing or non-array "data" yields an empty list rather than null.
        JSONArray array = data.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new JobItemEntity(array.optJSONObject(i)));
        }
        return list;
    }

    private static HashMap<String, String> params(String... kv) {
        HashMap<String, String> params = new HashMap<>();
        // Arguments are read as key, value pairs: an odd trailing key is dropped and a repeated
        // key keeps its last value, e.g. params("a","1","b") gives {a=1}.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        return params;
    }

    /// 配置
    public void loadCfg(IGetDataListener<AppCfgEntity> listener) {
        // The whole reply object is handed to AppCfgEntity, which reads osscfg and version from
        // it.
        client.get("/app/cfg", null, convert(listener, AppCfgEntity::new));
    }

    /// 账号
    public void getSmsCode(String phone, IGetDataListener<String> listener) {
        // Encrypted because a phone number is sent; the listener gets the reply's data as text.
        client.encpt_get("/user/smscode", params("phone", phone), toStr(listener));
    }

    public void googleLogin(String sub, JSONObject others, IGetDataListener<JSONObject> listener) {
        // others is sent as its JSON text in a single parameter and must not be null.
        client.encpt_get("/user/googlelogin", params("sub", sub, "others", others.toString()), listener);
    }

    public void wechatLogin(String code, IGetDataListener<JSONObject> listener) {
        client.encpt_get("/user/wechatlogin", params("code", code), listener);
    }

    public void wechatBindLogin(String code, IGetDataListener<JSONObject> listener) {
        client.encpt_get("/user/wechatbindlogin", params("code", code), listener);
    }

    public void phoneLogin(String phone, String code, IGetDataListener<JSONObject> listener) {
        client.encpt_get("/user/phonelogin", params("phone", phone, "code", code), listener);
    }

    public void phoneBindLogin(String phone, String code, IGetDataListener<JSONObject> listener) {
        client.encpt_get("/user/phonebindlogin", params("phone", phone, "code", code), listener);
    }

    public void emailLogin(String email, String code, IGetDataListener<JSONObject> listener) {
        client.encpt_get("/user/emaillogin", params("email", email, "code", code), listener);
    }

    /**
     * Guest account tied to the device id (auth param "d").
     */
    public void uuidLogin(IGetDataListener<JSONObject> listener) {
        client.encpt_get("/user/uuidlogin", null, listener);
    }

    public void getUInfo(IGetDataListener<UserInfoEntity> listener) {
        // Plain get with no parameters; the reply object becomes a UserInfoEntity.
        client.get("/user/info", null, convert(listener, UserInfoEntity::new));
    }

    public void bindWechat(String code, IGetDataListener listener) {
        // Raw listener types receive the reply JSONObject unconverted.
        client.encpt_get("/user/bindwechat", params("code", code), listener);
    }

    public void bindPhone(String phone, String code, IGetDataListener listener) {
        client.encpt_get("/user/bindphone", params("phone", phone, "code", code), listener);
    }

    public void feedBack(String content, String email, IGetDataListener listener) {
        client.encpt_get("/user/feedback", params("content", content, "email", email), listener);
    }

    public void generateShareInfo(String content, IGetDataListener<JSONObject> listener) {
        client.get("/share/generate", params("content", content), listener);
    }

    /// 支付
    public void wxPay(String price, String skuid, IGetDataListener<JSONObject> listener) {
        // price is forwarded as the string the caller holds, such as SkuInfoEntity.price.
        client.encpt_get("/pay/wxpay", params("price", price, "skuid", skuid), listener);
    }

    public void aliPay(String price, String skuid, IGetDataListener listener) {
        client.encpt_get("/pay/alipay", params("price", price, "skuid", skuid), listener);
    }

    public void aliPayZB(String price, String skuid, IGetDataListener listener) {
        client.encpt_get("/pay/alipayzb", params("price", price, "skuid", skuid), listener);
    }

    public void getSkuList(int[] skuids, IGetDataListener<JSONObject> listener) {
        // The ids are joined by HelperFunc.arr2str with "," into one ids value.
        client.get("/pay/skulist", params("ids", HelperFunc.arr2str(skuids, ",")), listener);
    }

    public void getListOrder(IGetDataListener listener) {
        client.get("/pay/orderlist", null, listener);
    }

    public void googleOrderSync(List<GoogleOrderInfoEntity> orders, IGetDataListener listener) {
        JSONArray array = new JSONArray();
        // Each order goes in as its toJSON object; the whole array is sent as JSON text under
        // orders, "[]" when the list is empty.
        for (GoogleOrderInfoEntity order : orders) {
            array.put(order.toJSON());
        }
        client.encpt_get("/pay/googlesync", params("orders", array.toString()), listener);
    }

    /// 次数消耗
    public void getConsumeStat(IGetDataListener<JSONObject> listener) {
        client.get("/consume/stat", null, listener);
    }

    public void ConsumeSku(String consume_num, IGetDataListener<JSONObject> listener) {
        // consume_num is sent as given, already a string.
        client.get("/consume/sku", params("consume_num", consume_num), listener);
    }

    public void ConsumeRefund(String consume_num, String skuid, IGetDataListener<JSONObject> listener) {
        client.get("/consume/refund", params("consume_num", consume_num, "skuid", skuid), listener);
    }

    public void getTencentAsrCfg(IGetDataListener<JSONObject> listener) {
        client.get("/asr/cfg", null, listener);
    }

    /// 作业
    public void submitJob(String fname, int python_task_id, JSONArray params, IGetDataListener listener) {
        // With services null, the services parameter is left out.
        submitJob(fname, python_task_id, params, null, listener);
    }

    public void submitJob(String fname, int python_task_id, JSONArray params, JSONArray services, IGetDataListener listener) {
        // params is sent as JSON text and must be non-null; python_task_id is sent as decimal
        // text.
        HashMap<String, String> p = params("title", fname, "python_task_id", Integer.toString(python_task_id),
                "params", params.toString());
        if (services != null) {
            p.put("services", services.toString());
        }
        client.get("/job/submit", p, listener);
    }

    public void resubmitJob(int id, int python_task_id, JSONArray params, IGetDataListener listener) {
        // Same parameters as submitJob plus the job id, without services.
        client.get("/job/resubmit", params("id", Integer.toString(id),
                "python_task_id", Integer.toString(python_task_id), "params", params.toString()), listener);
    }

    /**
     * A null type is left out; status -1 means any status.
     */
    private static HashMap<String, String> jobListParams(String type, int status) {
        // status is always sent, even -1.
        HashMap<String, String> p = params("status", Integer.toString(status));
        if (type != null) {
            p.put("type", type);
        }
        return p;
    }

    public void getJobList(String type, int status, String[] ids, IGetDataListener<List<JobItemEntity>> listener) {
        HashMap<String, String> p = jobListParams(type, status);
        // This form filters by job ids; the paged forms below filter by python task ids.
        p.put("ids", HelperFunc.arr2str(ids, ","));
        client.get("/job/list", p, convert(listener, MainService::toJobList));
    }

    public void getJobList(String type, int status, int pSize, int pIndex, int python_task_id, IGetDataListener<List<JobItemEntity>> listener) {
        List<Integer> ids = new ArrayList<>();
        // A single task id is wrapped in a one-element list for the general form.
        ids.add(python_task_id);
        getJobList(type, status, pSize, pIndex, ids, listener);
    }

    public void getJobList(String type, int status, int pSize, int pIndex, List<Integer> python_task_ids, IGetDataListener<List<JobItemEntity>> listener) {
        HashMap<String, String> p = jobListParams(type, status);
        p.put("psize", Integer.toString(pSize));
        p.put("pindex", Integer.toString(pIndex));
        // The boxed Integers are joined with ",".
        p.put("python_task_ids", HelperFunc.arr2str(python_task_ids.toArray(), ","));
        client.get("/job/list", p, convert(listener, MainService::toJobList));
    }

    public void delJobItem(String id, IGetDataListener listener) {
        // One id goes in the same ids parameter that delJobItems joins, so both use /job/del.
        client.get("/job/del", params("ids", id), listener);
    }

    public void delJobItems(List<String> ids, IGetDataListener listener) {
        client.get("/job/del", params("ids", HelperFunc.arr2str(ids.toArray(), ",")), listener);
    }

    public void updateJob(String id, String title, IGetDataListener listener) {
        client.get("/job/update", params("id", id, "title", title), listener);
    }

    /// 一次性任务
    public void requestTask(String taskType, JSONObject params, IGetDataListener<String> listener) {
        // params is sent as JSON text; the reply's data comes back as a String.
        client.get("/task/request", params("type", taskType, "params", params.toString()), toStr(listener));
    }

    public void queryTask(String taskid, String taskType, IGetDataListener<String> listener) {
        client.get("/task/query", params("taskid", taskid, "type", taskType), toStr(listener));
    }

    /// 对象存储签名
    public static class OSSSignature {
        /**
         * Null until a signature arrives.
         */
        public String signature;
    }

    /**
     * Blocking; called on the OSS SDK's worker thread. signature is the whole Authorization value
     * ("OSS <AccessKeyId>:<base64 hmac-sha1>"), null when the request failed.
     */
    public OSSSignature signOSSContent(String content) {
        OSSSignature sign = new OSSSignature();
        // A null reply leaves signature null, and a reply without the key also gives null through
        // the optString fallback.
        JSONObject data = client.syncGet("/oss/sign", params("content", content));
        if (data != null) {
            sign.signature = data.optString("signature", null);
        }
        return sign;
    }
}
