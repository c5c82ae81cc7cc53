package com.priratra.globallibs.listener;

public interface IGetDataListener<T> {
    /**
     * reasonObj may be a ServiceErr, a message String, a string resource id or null.
     */
    void onSuccess(T data);

    void onFailure(Object reasonObj);
}
