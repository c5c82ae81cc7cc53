/*
 * Keeps an in-memory job list per user id, newest first, with ids counting up from 1, and a map of
 * one-shot tasks under random hex ids. The job and task calls are synchronized on the instance, so
 * they share that state under one monitor. Each task query counts itself and answers "waiting" the
 * first QUERIES_BEFORE_READY times. After that it answers "-1" when the params ask to fail;
 * otherwise it writes a JSON result to OssServer under the bucket from osscfg and returns its
 * domain-based address.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The app server stand-in's AI work: job records per user (/job/*), one-shot tasks (/task/*) whose JSON
 * results it stores on the OSS stand-in, and the speech recognition config (/asr/cfg).
 */
public class Jobs {
    public static final int NO_SUCH_JOB = 410;
    /** A task answers "not ready" to this many queries, then gives its result; one whose params hold "fail": true fails. */
    private static final int QUERIES_BEFORE_READY = 1;
    private static final String ASR_CFG = "{freetimes: 3, voice_cfg: [{language: '16k_zh', title: '普通话'},"
            + " {language: '16k_en', title: 'English'}], language_cfg: {ZH: 'standin-zh-appkey', EN: 'standin-en-appkey'}}";

    private static class Task {
        final int uid;
        final String type;
        final JSONObject params;
        int queries;

        Task(int uid, String type, JSONObject params) {
            this.uid = uid;
            this.type = type;
            this.params = params;
        }
    }

    private final JSONObject osscfg;
    private final Map<Integer, List<JSONObject>> jobs = new HashMap<>();
    private final Map<String, Task> tasks = new HashMap<>();
    private int lastId;

    Jobs(JSONObject osscfg) {
        this.osscfg = osscfg;
    }

    /** How many times the tasks of this type were queried. */
    public synchronized int taskQueries(String type) {
        int queries = 0;
        for (Task task : tasks.values()) {
            queries += task.type.equals(type) ? task.queries : 0;
        }
        return queries;
    }

    JSONObject asrCfg() throws JSONException {
        return new JSONObject(ASR_CFG).put("ali_token", UUID.randomUUID().toString().replace("-", ""));
    }

    private List<JSONObject> mine(AppServer.User user) {
        return jobs.computeIfAbsent(user.uid, uid -> new ArrayList<>());
    }

    private JSONObject job(AppServer.User user, String id) throws AppServer.Refused, JSONException {
        for (JSONObject job : mine(user)) {
            if (String.valueOf(job.getInt("id")).equals(id)) {
                return job;
            }
        }
        throw new AppServer.Refused(NO_SUCH_JOB);
    }

    /** A new job, waiting (status 0); its type is its python task's code (AppJobType). */
    synchronized JSONObject submit(AppServer.User user, Map<String, String> p) throws JSONException {
        String services = p.get("services");
        JSONObject job = AppServer.json("id", ++lastId, "title", p.get("title"), "type", p.get("python_task_id"), "status", 0,
                "python_task_id", Integer.parseInt(p.get("python_task_id")), "params", new JSONArray(p.get("params")),
                "services", services == null ? new JSONArray() : new JSONArray(services), "result", new JSONArray(),
                "ctime", System.currentTimeMillis() / 1000);
        mine(user).add(0, job);
        return job;
    }

    synchronized JSONObject resubmit(AppServer.User user, Map<String, String> p) throws AppServer.Refused, JSONException {
        return job(user, p.get("id")).put("python_task_id", Integer.parseInt(p.get("python_task_id")))
                .put("params", new JSONArray(p.get("params"))).put("status", 0).put("result", new JSONArray());
    }

    /** The user's jobs, newest first, of a status (-1 any) and type, by ids or by python task ids a page (pindex from 1) at a time. */
    synchronized JSONArray list(AppServer.User user, Map<String, String> p) throws JSONException {
        int status = Integer.parseInt(p.get("status"));
        String type = p.get("type");
        String ids = p.get("ids");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject job : mine(user)) {
            if ((status == -1 || job.getInt("status") == status) && (type == null || type.equals(job.getString("type")))
                    && (ids != null ? in(ids, job.getInt("id")) : in(p.get("python_task_ids"), job.getInt("python_task_id")))) {
                found.add(job);
            }
        }
        if (ids == null) {
            int size = Integer.parseInt(p.get("psize"));
            int from = (Integer.parseInt(p.get("pindex")) - 1) * size;
            found = found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()));
        }
        return new JSONArray(found);
    }

    private static boolean in(String commaList, int n) {
        return Arrays.asList(commaList.split(",")).contains(String.valueOf(n));
    }

    synchronized Object del(AppServer.User user, Map<String, String> p) {
        for (String id : p.get("ids").split(",")) {
            mine(user).removeIf(job -> String.valueOf(job.optInt("id")).equals(id));
        }
        return null;
    }

    synchronized Object update(AppServer.User user, Map<String, String> p) throws AppServer.Refused, JSONException {
        job(user, p.get("id")).put("title", p.get("title"));
        return null;
    }

    synchronized String requestTask(AppServer.User user, Map<String, String> p) throws JSONException {
        String id = UUID.randomUUID().toString().replace("-", "");
        tasks.put(id, new Task(user.uid, p.get("type"), new JSONObject(p.get("params"))));
        return id;
    }

    /** "-1" for a failed task, the URL of its JSON result on the OSS stand-in once done, else "waiting". */
    synchronized String queryTask(AppServer.User user, Map<String, String> p) throws AppServer.Refused, JSONException {
        Task task = tasks.get(p.get("taskid"));
        if (task == null || task.uid != user.uid || !task.type.equals(p.get("type"))) {
            throw new AppServer.Refused(NO_SUCH_JOB);
        }
        if (++task.queries <= QUERIES_BEFORE_READY) {
            return "waiting";
        }
        if (task.params.optBoolean("fail")) {
            return "-1";
        }
        String key = "task_results/" + p.get("taskid") + ".json";
        JSONObject result = AppServer.json("taskid", p.get("taskid"), "type", task.type, "params", task.params);
        OssServer.get().put("/" + osscfg.getString("bucket") + "/" + key, result.toString().getBytes(StandardCharsets.UTF_8));
        return osscfg.getString("domain") + key;
    }
}
