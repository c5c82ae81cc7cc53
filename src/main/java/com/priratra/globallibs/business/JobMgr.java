/*
 * Wraps the job and upload calls an app makes. Upload helpers build an object-storage folder from
 * a prefix constant, the app id and a user id, then hand the file or content to one shared AliOSS
 * client. Job calls forward to the MainService singleton and relay its callbacks, and the
 * getJobList variants also keep the last fetched list for getJobItem. execTask requests a server
 * task, polls its status once per second until a result URL or the failure marker comes back, then
 * downloads the JSON at that URL.
 */
package com.priratra.globallibs.business;

import android.net.Uri;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.constant.AppConstants;
import com.priratra.globallibs.entity.JobItemEntity;
import com.priratra.globallibs.file.FileInfo;
import com.priratra.globallibs.file.FileUtil;
import com.priratra.globallibs.listener.IGetDataListener;
import com.priratra.globallibs.listener.IMultipleUploadListener;
import com.priratra.globallibs.listener.IUploadListener;
import com.priratra.globallibs.misc.HelperFunc;
import com.priratra.globallibs.misc.MD5Util;
import com.priratra.globallibs.service.MainService;
import com.priratra.globallibs.upload.AliOSS;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobMgr {
    /**
     * Status string compared against each task query result; on a match polling stops and the
     * caller receives success with a null object.
     */
    final String TASK_FAIL = "-1";

    /**
     * Created lazily by getInstance; the constructor is public, so other instances with their own
     * client and job list can also exist.
     */
    private static JobMgr _instance = null;

    public static JobMgr getInstance() {
        if (_instance == null) {
            _instance = new JobMgr();
        }
        return _instance;
    }

    /**
     * One client serves every upload method here, and cancelUpload calls cancelCurrent on this
     * same client.
     */
    private AliOSS oss;
    /**
     * Last list delivered by a successful getJobList call, including those made by queryJob; null
     * until the first one succeeds.
     */
    private List<JobItemEntity> joblist;

    public JobMgr() {
        joblist = null;
        oss = new AliOSS();
    }

    public void uploadContent(String content, IUploadListener listener) {
        int uid = MainService.getInstance().getUID();
        // Folder is OSS_STORAGE/appID/uid/ with a trailing slash; e.g. appID 7 and uid 1024 give
        // OSS_STORAGE + "/7/1024/".
        String folder = AppConstants.OSS_STORAGE + "/" + AppInfo.appID + "/" + uid + "/";
        oss.uploadContent(content, folder, uid, listener);
    }

    /**
     * Uses the uid given by the caller rather than the one in MainService; the file info is read
     * from the Uri first.
     */
    public void uploadTempFile(Uri fnameUri, int uid, IUploadListener listener) {
        uploadTempFile(fnameUri, FileUtil.getFileInfo(fnameUri), uid, listener);
    }

    public void uploadTempFile(Uri fnameUri, IUploadListener listener) {
        uploadTempFile(fnameUri, FileUtil.getFileInfo(fnameUri), listener);
    }

    /**
     * Path-based variant: file info comes from the path string, and like all uploadTempFile
     * overloads it targets the OSS_TMP_FILES tree rather than OSS_STORAGE.
     */
    public void uploadTempFile(String fname, IUploadListener listener) {
        FileInfo finfo = FileUtil.getFileInfo(fname);
        int uid = MainService.getInstance().getUID();
        String folder = AppConstants.OSS_TMP_FILES + "/" + AppInfo.appID + "/" + uid + "/";
        oss.uploadFile(fname, folder, finfo, listener);
    }

    public void uploadTempFile(Uri fnameUri, FileInfo finfo, IUploadListener listener) {
        int uid = MainService.getInstance().getUID();
        String folder = AppConstants.OSS_TMP_FILES + "/" + AppInfo.appID + "/" + uid + "/";
        oss.uploadFile(fnameUri, folder, finfo, listener);
    }

    public void uploadTempFile(Uri fnameUri, FileInfo finfo, int uid, IUploadListener listener) {
        String folder = AppConstants.OSS_TMP_FILES + "/" + AppInfo.appID + "/" + uid + "/";
        oss.uploadFile(fnameUri, folder, finfo, listener);
    }

    /**
     * Permanent-storage upload using the same folder rule as uploadContent.
     */
    public void uploadFile(Uri fnameUri, IUploadListener listener) {
        uploadFile(fnameUri, FileUtil.getFileInfo(fnameUri), listener);
    }

    public void uploadFile(Uri fnameUri, FileInfo finfo, IUploadListener listener) {
        int uid = MainService.getInstance().getUID();
        String folder = AppConstants.OSS_STORAGE + "/" + AppInfo.appID + "/" + uid + "/";
        oss.uploadFile(fnameUri, folder, finfo, listener);
    }

    public void uploadFiles(List<Uri> fnameUris, List<FileInfo> finfos, IMultipleUploadListener multipleUploadListener) {
        int uid = MainService.getInstance().getUID();
        String folder = AppConstants.OSS_STORAGE + "/" + AppInfo.appID + "/" + uid + "/";
        // Every file in the batch goes to the same user folder; both lists are passed on as given.
        oss.uploadFiles(fnameUris, folder, finfos, multipleUploadListener);
    }

    public void cancelUpload() {
        oss.cancelCurrent();
    }

    /**
     * @brief 提交任务作业
     */
    public void submitJob(String fname, int python_task_id, JSONArray params, IGetDataListener listener) {
        MainService.getInstance().submitJob(fname, python_task_id, params, listener);
    }

    public void submitJob(String fname, int python_task_id, JSONArray params, JSONArray services, IGetDataListener listener) {
        MainService.getInstance().submitJob(fname, python_task_id, params, services, listener);
    }

    /**
     * @brief 重新提交任务作业
     */
    public void resubmitJob(int id, int python_task_id, JSONArray params, IGetDataListener listener) {
        MainService.getInstance().resubmitJob(id, python_task_id, params, listener);
    }

    /**
     * @brief 查询任务信息
     */
    public void queryJob(int id, IGetDataListener<JobItemEntity> listener) {
        // Filters by a single id with null type and status -1. An empty result becomes
        // onFailure(null), otherwise only the first entry is delivered, and the cached job list is
        // overwritten with this result.
        getJobList(null, -1, new String[]{Integer.toString(id)}, new IGetDataListener<List<JobItemEntity>>() {
            @Override
            public void onSuccess(List<JobItemEntity> dataObj) {
                if (dataObj.size() > 0) {
                    listener.onSuccess(dataObj.get(0));
                } else {
                    listener.onFailure(null);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    public void getJobList(String type, int status, String[] id, IGetDataListener<List<JobItemEntity>> listener) {
        MainService.getInstance().getJobList(type, status, id, new IGetDataListener<List<JobItemEntity>>() {
            @Override
            public void onSuccess(List<JobItemEntity> dataObj) {
                // Cached before the listener runs, so a listener that calls getJobItem sees this
                // list.
                joblist = dataObj;
                listener.onSuccess(dataObj);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    public void getJobList(String type, int status, int pSize, int pIndex, int python_task_id, IGetDataListener<List<JobItemEntity>> listener) {
        MainService.getInstance().getJobList(type, status, pSize, pIndex, python_task_id, new IGetDataListener<List<JobItemEntity>>() {
            @Override
            public void onSuccess(List<JobItemEntity> dataObj) {
                joblist = dataObj;
                listener.onSuccess(dataObj);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    /**
     * Same caching as the other variants, filtering by several python task ids at once.
     */
    public void getJobList(String type, int status, int pSize, int pIndex, List<Integer> python_task_ids, IGetDataListener<List<JobItemEntity>> listener) {
        MainService.getInstance().getJobList(type, status, pSize, pIndex, python_task_ids, new IGetDataListener<List<JobItemEntity>>() {
            @Override
            public void onSuccess(List<JobItemEntity> dataObj) {
                joblist = dataObj;
                listener.onSuccess(dataObj);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    public void delJobItem(String id, IGetDataListener listener) {
        MainService.getInstance().delJobItem(id, listener);
    }

    public void delJobItems(List<String> ids, IGetDataListener listener) {
        MainService.getInstance().delJobItems(ids, listener);
    }

    public void updateJob(String id, String title, IGetDataListener listener) {
        MainService.getInstance().updateJob(id, title, listener);
    }

    public JobItemEntity getJobItem(int i) {
        // Indexes the list cached by the last successful getJobList; throws if nothing has been
        // cached yet or i is out of range.
        return joblist.get(i);
    }

    /**
     * @brief 执行一个任务
     */
    public void execTask(String taskType, JSONObject params, IGetDataListener<JSONObject> listener) {
        // requestTask yields a task id and the first status query waits 1000 ms; a request failure
        // goes straight to the listener and no polling starts.
        MainService.getInstance().requestTask(taskType, params, new IGetDataListener<String>() {
            @Override
            public void onSuccess(String taskid) {
                AppUtil.runDelay(1000, () -> queryTaskResult(taskid, taskType, listener));
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    /**
     * Polls one task: the fail marker ends with onSuccess(null), a string starting with "http" is
     * taken as the URL of the result JSON and fetched, and anything else, including null,
     * schedules another query 1000 ms later. Polling goes on until one of the first two outcomes
     * or a query failure occurs.
     */
    private void queryTaskResult(String taskid, String taskTyp, IGetDataListener<JSONObject> listener) {
        MainService.getInstance().queryTask(taskid, taskTyp, new IGetDataListener<String>() {
            @Override
            public void onSuccess(String result) {
                if (TASK_FAIL.equals(result)) {
                    listener.onSuccess(null);
                    return;
                }

                if (result != null && result.startsWith("http")) {
                    // The fetched JSON, or the fetch error, is what the execTask caller finally
                    // receives.
                    HelperFunc.getURLJson(result, new IGetDataListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            listener.onSuccess(result);
                        }

                        @Override
                        public void onFailure(Object reasonObj) {
                            listener.onFailure(reasonObj);
                        }
                    });
                } else {
                    AppUtil.runDelay(1000, () -> queryTaskResult(taskid, taskTyp, listener));
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    public String getTaskResultFPath(JSONObject params, String ext) {
        // Path is the app cache dir plus task_result_<md5>.<ext>, so identical parameters map to
        // the same file; the hash covers params.toString(), so any change in that text yields a
        // different file.
        String md5 = MD5Util.md5(params.toString());
        return AppInfo.appContext.getCacheDir() + "/task_result_" + md5 + "." + ext;
    }

    public String getTaskResultFPath(String params, String ext) {
        // Hashes the text as given, so a JSONObject whose toString equals this string maps to the
        // same path as the other overload.
        String md5 = MD5Util.md5(params);
        return AppInfo.appContext.getCacheDir() + "/task_result_" + md5 + "." + ext;
    }
}
