/*
 * Uploads local files, content URIs or text to an Alibaba Cloud OSS bucket and reports progress,
 * the resulting URL or an error to a listener. Each public upload method builds an object key as
 * keyPrefix, "/", ossdir and a timestamped or random name, then passes the request to one private
 * method. That method signs requests through MainService and starts an asynchronous put. Bucket
 * settings live in a static config that checkOSS fills with built-in defaults on first use, unless
 * setOSSCfg supplied one earlier. uploadFiles starts one upload per URI and calls a multi-file
 * listener once, after every upload has reported back.
 */
package com.priratra.globallibs.upload;

import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.entity.OSSCfgEntity;
import com.priratra.globallibs.file.FileInfo;
import com.priratra.globallibs.listener.IMultipleUploadListener;
import com.priratra.globallibs.listener.IUploadListener;
import com.priratra.globallibs.misc.HelperFunc;
import com.priratra.globallibs.service.AppClient;
import com.priratra.globallibs.service.MainService;

import java.util.HashMap;
import java.util.List;

public class AliOSS {
    final String TAG = "AliOSS";
    /**
     * Static, so every AliOSS instance shares it, and setOSSCfg replaces it for all of them.
     */
    private static OSSCfgEntity osscfg;
    /**
     * Overwritten by each put started in the private upload method, so cancelCurrent can reach
     * only the most recent one.
     */
    private OSSAsyncTask currentTask;

    public AliOSS() {
    }

    public static void setOSSCfg(OSSCfgEntity cfg) {
        osscfg = cfg;
    }

    /**
     * Leaves any existing config untouched and fills defaults only when none is set;
     * AppUtil.isGoogle picks the bucket, endpoint and domains.
     */
    public void checkOSS() {
        if (osscfg != null) {
            return;
        }
        osscfg = new OSSCfgEntity();
        if (AppUtil.isGoogle()) {
            osscfg.bucket = "sample-bucket-global";
            osscfg.endpoint = "https://oss-accelerate.aliyuncs.com";
            osscfg.domain = "https://sample-bucket-global.oss.example/";
            osscfg.assetDomain = "http://assets-global.sample.example/";
            osscfg.keyPrefix = "priratra";
        } else {
            osscfg.bucket = "sample-bucket";
            osscfg.endpoint = "https://oss-cn-shenzhen.aliyuncs.com";
            osscfg.domain = "https://sample-bucket.oss.example/";
            osscfg.assetDomain = "http://assets.sample.example/";
            osscfg.keyPrefix = "priratra";
        }
    }

    public void uploadFile(String filepath, String ossdir, FileInfo finfo, IUploadListener listener) {
        this.checkOSS();

        // The timestamp, prefixed with "-", is handed to FileInfo.getFullName to build the
        // uploaded name.
        String timestamp = HelperFunc.getTimestamp();
        String filename = finfo.getFullName("-" + timestamp);
        // No separator is added after ossdir, so a non-empty ossdir must end with "/". For
        // example, ossdir "docs/" and filename "a.pdf" give "priratra/docs/a.pdf".
        final String fileKey = osscfg.keyPrefix + "/" + ossdir + filename;

        PutObjectRequest req = new PutObjectRequest(osscfg.bucket, fileKey, filepath);
        uploadFile(req, ossdir, filename, finfo, listener);
    }

    public void uploadFile(Uri fileuri, String ossdir, FileInfo finfo, IUploadListener listener) {
        this.checkOSS();

        String timestamp = HelperFunc.getTimestamp();
        String filename = finfo.getFullName("-" + timestamp);
        // Same key scheme as the path overload, so a non-empty ossdir again needs its own trailing
        // slash.
        final String fileKey = osscfg.keyPrefix + "/" + ossdir + filename;

        PutObjectRequest req = new PutObjectRequest(osscfg.bucket, fileKey, fileuri);
        uploadFile(req, ossdir, filename, finfo, listener);
    }

    public void uploadContent(String content, String ossdir, int uid, IUploadListener listener) {
        this.checkOSS();

        // Text uploads have no FileInfo, so the name comes from getRandName(uid) plus ".txt", and
        // finfo is passed on as null.
        String randName = HelperFunc.getRandName(uid);
        String filename = randName + ".txt";
        final String fileKey = osscfg.keyPrefix + "/" + ossdir + filename;

        // getBytes uses the platform default charset to encode the text.
        PutObjectRequest req = new PutObjectRequest(osscfg.bucket, fileKey, content.getBytes());
        uploadFile(req, ossdir, filename, null, listener);
    }

    private void uploadFile(PutObjectRequest req, String ossdir, String filename, FileInfo finfo,
            final IUploadListener listener) {
        // Every string the SDK needs signed is sent to MainService.signOSSContent, and that
        // result's signature is returned. A new client and provider are built for each upload.
        OSSCustomSignerCredentialProvider provider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                return MainService.getInstance().signOSSContent(content).signature;
            }
        };

        AppUtil.d("AliOSS uploadFile:" + filename);

        OSS oss = new OSSClient(AppInfo.appContext, osscfg.endpoint, provider);
        req.setProgressCallback((request, currentSize, totalSize) -> {
            // Reports a fraction from 0 to 1; 512 of 2048 bytes gives 0.25. A totalSize of 0
            // produces NaN or Infinity from float division instead of throwing.
            listener.onProgress((float) currentSize / totalSize);
        });

        currentTask = oss.asyncPutObject(
                req, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        AppUtil.d("UploadSuccess");
                        AppUtil.d(result.getETag());
                        AppUtil.d(result.getRequestId());
                        // The URL rebuilds the key from keyPrefix, ossdir and the filename passed
                        // through AppClient.encodeField, then prefixes osscfg.domain.
                        String keyname = osscfg.keyPrefix + "/" + ossdir + AppClient.encodeField(filename);
                        String url = osscfg.domain + keyname;
                        listener.onSuccess(url);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                            ServiceException serviceException) {
                        // A client-side error (for example, network) is reported and ends the
                        // callback; the service error is reported only when no client error is
                        // present.
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                            listener.onFailure(clientExcepion.getLocalizedMessage());
                            return;
                        }

                        if (serviceException != null) {
                            // 服务异常
                            AppUtil.e(TAG, serviceException.getErrorCode());
                            AppUtil.e(TAG, serviceException.getRequestId());
                            AppUtil.e(TAG, serviceException.getHostId());
                            AppUtil.e(TAG, serviceException.getRawMessage());
                            listener.onFailure(serviceException.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Sends one URI as a multipart upload under the same key scheme; progress and the result are
     * only logged, and no listener is called.
     */
    private void uploadFile(String ossdir, String filename, Uri fileUri, final IUploadListener listener) {
        OSSCustomSignerCredentialProvider provider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                return MainService.getInstance().signOSSContent(content).signature;
            }
        };

        final String fileKey = osscfg.keyPrefix + "/" + ossdir + filename;

        OSS oss = new OSSClient(AppInfo.appContext, osscfg.endpoint, provider);
        MultipartUploadRequest multipartUploadRequest = new MultipartUploadRequest(
                osscfg.bucket, fileKey, fileUri);

        multipartUploadRequest.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                AppUtil.d("[testMultipartUpload] - " + currentSize + " " + totalSize, false);
            }
        });

        oss.asyncMultipartUpload(multipartUploadRequest,
                new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
                    @Override
                    public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                        AppUtil.d(result.getServerCallbackReturnBody());

                    }

                    @Override
                    public void onFailure(MultipartUploadRequest request, ClientException clientException,
                            ServiceException serviceException) {

                        AppUtil.e(serviceException.getRawMessage());
                    }
                });
    }

    // 一次性上传多个文件
    public void uploadFiles(List<Uri> fileuris, String ossdir, List<FileInfo> finfo,
            IMultipleUploadListener multiple_listener) {
        // Counters are one-element arrays so the anonymous listeners can update them; an empty
        // list starts no uploads, so the multi-file listener is never called.
        final int files_cnt = fileuris.size();
        final int[] success_cnt = { 0 };
        final int[] fail_cnt = { 0 };
        HashMap<Uri, String> retlist = new HashMap<>();
        // finfo is read at the same index as fileuris, so it must have at least as many entries.
        for (int i = 0; i < fileuris.size(); i++) {
            final Uri fileuri = fileuris.get(i);
            uploadFile(fileuri, ossdir, finfo.get(i), new IUploadListener() {
                @Override
                public void onSuccess(String url) {
                    // Counting and the completion check share the retlist lock, so callbacks that
                    // arrive at the same time cannot lose a count or both report completion.
                    synchronized (retlist) {
                        success_cnt[0]++;
                        // Keyed by Uri, so a URI that appears twice keeps one map entry but is
                        // counted twice.
                        retlist.put(fileuri, url);
                        completeMultipleFiles(files_cnt, success_cnt[0], fail_cnt[0], multiple_listener, retlist);
                    }
                }

                @Override
                public void onFailure(Object errObj) {
                    synchronized (retlist) {
                        fail_cnt[0]++;
                        completeMultipleFiles(files_cnt, success_cnt[0], fail_cnt[0], multiple_listener, retlist);
                    }
                }
            });
        }
    }

    public void cancelCurrent() {
        if (currentTask == null) {
            return;
        }
        // Only the task saved last is cancelled; earlier uploads, such as the other files of
        // uploadFiles, keep running.
        currentTask.cancel();
    }

    private void completeMultipleFiles(int files_cnt, int success_cnt, int fail_cnt,
            IMultipleUploadListener multiple_listener,
            HashMap<Uri, String> retlist) {
        // Waits until every upload has reported; with 3 files, 2 successes returns here, while 2
        // successes plus 1 failure goes on.
        if (success_cnt + fail_cnt < files_cnt) {
            return;
        }
        // Any failure reports onFailure(null) and passes none of the URLs that did succeed.
        if (fail_cnt > 0) {
            multiple_listener.onFailure(null);
            return;
        }
        multiple_listener.onSuccess(retlist);
    }
}
