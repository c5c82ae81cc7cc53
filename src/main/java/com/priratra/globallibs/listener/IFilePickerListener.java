package com.priratra.globallibs.listener;

import com.priratra.globallibs.file.FileInfo;

import java.util.List;

public interface IFilePickerListener {
    /**
     * Single required callback, so it is lambda-friendly.
     */
    void onSelected(List<FileInfo> selected);
}
