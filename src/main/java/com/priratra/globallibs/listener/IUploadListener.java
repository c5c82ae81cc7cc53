/*
 * Callbacks for a single upload: success passes a URL string, failure passes a reason object, and
 * progress reporting is optional.
 */
package com.priratra.globallibs.listener;

public interface IUploadListener {
    void onSuccess(String url);

    void onFailure(Object reasonObj);

    default void onProgress(float progress) {
    }
}
