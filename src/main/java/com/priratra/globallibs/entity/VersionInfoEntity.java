package com.priratra.globallibs.entity;

import org.json.JSONObject;

/**
 * Latest published build; newver is compared with AppInfo.appBuildNumber.
 */
public class VersionInfoEntity {
    public int newver;
    public String title;
    public String content;

    public VersionInfoEntity(JSONObject obj) {
        newver = obj.optInt("newver");
        title = obj.optString("title");
        content = obj.optString("content");
    }
}
