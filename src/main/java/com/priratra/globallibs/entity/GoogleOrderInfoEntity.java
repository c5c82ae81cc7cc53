/*
 * Plain holder for one Play purchase, turned into a JSON object for MainService.googleOrderSync
 * and for log output.
 */
package com.priratra.globallibs.entity;

import com.priratra.globallibs.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase as IGooglePay reports it; sent to the server, which verifies it.
 */
public class GoogleOrderInfoEntity {
    public String orderId;
    public String productId;
    public String purchaseToken;
    public long purchaseTime;
    public boolean isSub;

    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            // A null String field makes put drop that key, so it is absent from the JSON rather
            // than null.
            obj.put("orderId", orderId);
            obj.put("productId", productId);
            obj.put("purchaseToken", purchaseToken);
            obj.put("purchaseTime", purchaseTime);
            obj.put("isSub", isSub);
        } catch (JSONException e) {
            // The exception is only logged, and the object built so far is still returned.
            AppUtil.e(e);
        }
        return obj;
    }

    @Override
    public String toString() {
        return "GoogleOrderInfoEntity" + toJSON();
    }
}
