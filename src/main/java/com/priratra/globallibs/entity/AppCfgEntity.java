package com.priratra.globallibs.entity;

import org.json.JSONObject;

/**
 * App config from the server. osscfg and version are null when the config has no such section.
 */
public class AppCfgEntity {
    public OSSCfgEntity osscfg;
    public VersionInfoEntity version;
    private final JSONObject raw;

    public AppCfgEntity(JSONObject data) {
        raw = data;
        JSONObject oss = data.optJSONObject("osscfg");
        if (oss != null) {
            osscfg = new OSSCfgEntity(oss);
        }
        JSONObject ver = data.optJSONObject("version");
        if (ver != null) {
            version = new VersionInfoEntity(ver);
        }
    }

    /**
     * A named section of the config, or null when it is absent or not an object.
     */
    public JSONObject getData(String key) {
        return raw.optJSONObject(key);
    }
}
