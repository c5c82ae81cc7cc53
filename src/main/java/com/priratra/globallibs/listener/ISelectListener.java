package com.priratra.globallibs.listener;

public interface ISelectListener<T> {
    /**
     * Both callbacks are required.
     */
    void onOK(T value);

    void onCancel();
}
