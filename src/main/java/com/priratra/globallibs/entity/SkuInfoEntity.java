package com.priratra.globallibs.entity;

import org.json.JSONObject;

/**
 * One purchasable item; price is the string handed back to PayMgr's pay calls.
 */
public class SkuInfoEntity {
    public int id;
    public int type;
    public String title;
    public String price;

    public SkuInfoEntity(JSONObject obj) {
        id = obj.optInt("id");
        type = obj.optInt("type");
        title = obj.optString("title");
        price = obj.optString("price");
    }
}
