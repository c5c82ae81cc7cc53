/*
 * Callback interface with a single required method, onWX, and no defaults.
 */
package com.priratra.globallibs.listener;

public interface IQWFilePickerListener {
    void onWX();
}
