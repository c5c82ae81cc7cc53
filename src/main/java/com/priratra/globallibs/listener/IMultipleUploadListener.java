/*
 * Callbacks for a multi-file upload: success delivers a map from Uri to String, failure delivers a
 * reason object, and onProgress is optional.
 */
package com.priratra.globallibs.listener;

import android.net.Uri;

import java.util.HashMap;

public interface IMultipleUploadListener {
    void onSuccess(HashMap<Uri, String> urls);

    void onFailure(Object reasonObj);

    default void onProgress(float progress) {
    }
}
