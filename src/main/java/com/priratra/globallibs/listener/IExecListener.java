/*
 * Generic result callback: onSuccess is required, while onProcess and onFailure default to no-ops.
 */
package com.priratra.globallibs.listener;

public interface IExecListener<T>{
    void onSuccess(T data);

    default void onProcess(Object reasonObj){};

    default void onFailure(Object reasonObj) {
    }
}
