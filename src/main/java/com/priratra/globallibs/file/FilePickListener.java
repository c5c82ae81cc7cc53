package com.priratra.globallibs.file;

import java.util.List;

/**
 * Result of a file pick: the picked files, or null when the pick was denied or cancelled.
 */
public interface FilePickListener {
    void onOpenFile(List<FileInfo> files);
}
