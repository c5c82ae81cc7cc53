package com.priratra.globallibs.entity;

import com.priratra.globallibs.AppStorage;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.constant.AppConstants;

import org.json.JSONObject;

/**
 * The signed-in user as the server reports it. skuInfo is the active membership, null when the
 * user has none.
 */
public class UserInfoEntity {
    public int uid;
    public boolean visitor;
    public SkuInfoEntity skuInfo;
    private String googleVip;

    public UserInfoEntity(JSONObject obj) {
        uid = obj.optInt("uid");
        visitor = obj.optBoolean("visitor");
        JSONObject sku = obj.optJSONObject("skuInfo");
        if (sku != null) {
            skuInfo = new SkuInfoEntity(sku);
        }
    }

    /**
     * Visitors (e.g. from uuid login) are logged in but not registered.
     */
    public boolean isVisitor() {
        return visitor;
    }

    /**
     * Google builds: the membership Google Play reports (set through setGoogleVIP). Other builds:
     * the membership in the server's user info.
     */
    public boolean isVIP() {
        if (AppUtil.isGoogle()) {
            return googleVip != null && !googleVip.isEmpty();
        }
        return skuInfo != null;
    }

    public void setGoogleVIP(String vip) {
        googleVip = vip;
    }

    /**
     * Keeps the membership title; null clears it.
     */
    public static void storeVIP(String title) {
        if (title == null) {
            AppStorage.remove(AppConstants.MEMBER_KEY);
        } else {
            AppStorage.putString(AppConstants.MEMBER_KEY, title);
        }
    }
}
