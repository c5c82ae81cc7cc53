package com.priratra.globallibs.entity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One job record from the server list: what submitJob sent (title, python_task_id, params,
 * services) plus the server's id, status, result and creation time (epoch seconds).
 */
public class JobItemEntity {
    public int id;
    public String title;
    public String type;
    public int status;
    public int python_task_id;
    public JSONArray params;
    public JSONArray services;
    public JSONArray result;
    public long ctime;

    public JobItemEntity(JSONObject obj) {
        id = obj.optInt("id");
        title = obj.optString("title");
        type = obj.optString("type");
        status = obj.optInt("status");
        python_task_id = obj.optInt("python_task_id");
        params = obj.optJSONArray("params");
        services = obj.optJSONArray("services");
        result = obj.optJSONArray("result");
        ctime = obj.optLong("ctime");
    }
}
