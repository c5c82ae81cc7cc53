/*
 * Object storage settings, filled by hand through the empty constructor or read from the server's
 * osscfg section.
 */
package com.priratra.globallibs.entity;

import org.json.JSONObject;

/**
 * Object storage settings. domain must end with "/".
 */
public class OSSCfgEntity {
    public String bucket;
    public String endpoint;
    public String domain;
    public String assetDomain;
    public String keyPrefix;

    public OSSCfgEntity() {
    }

    public OSSCfgEntity(JSONObject obj) {
        // optString yields "" for a missing key, so fields read from JSON are never null.
        bucket = obj.optString("bucket");
        endpoint = obj.optString("endpoint");
        domain = obj.optString("domain");
        assetDomain = obj.optString("assetDomain");
        keyPrefix = obj.optString("keyPrefix");
    }
}
