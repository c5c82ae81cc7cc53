/*
 * Selection callback with three required methods: onQW, onBrowser and onCancel.
 */
package com.priratra.globallibs.listener;

public interface IQWSelectListener<T> {
    void onQW();
    void onBrowser();
    void onCancel();
}
