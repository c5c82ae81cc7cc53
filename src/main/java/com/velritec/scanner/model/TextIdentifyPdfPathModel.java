/*
 * Holds the image file paths parsed from JSON, one image per PDF page in list order; only the path
 * is kept for each image.
 */
package com.velritec.scanner.model;

import java.util.List;

/**
 * {"pathArray":[{"filePath":...}, ...]}: one image per PDF page.
 */
public class TextIdentifyPdfPathModel {
    private List<PathArrayBean> pathArray;

    public List<PathArrayBean> getPathArray() {
        return pathArray;
    }

    public static class PathArrayBean {
        private String filePath;

        public String getFilePath() {
            return filePath;
        }
    }
}
