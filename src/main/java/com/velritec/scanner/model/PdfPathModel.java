/*
 * Holds the image list parsed from JSON for building a PDF, grouped as one inner list per page in
 * order, with each image's file path, width and height.
 */
package com.velritec.scanner.model;

import java.util.List;

/**
 * {"picInfo":[[{"filePath":...,"width":...,"height":...}, ...], ...]}: one inner list per PDF page.
 */
public class PdfPathModel {
    private List<List<PicInfoBean>> picInfo;

    public List<List<PicInfoBean>> getPicInfo() {
        return picInfo;
    }

    public static class PicInfoBean {
        private String filePath;
        private int width;
        private int height;

        public String getFilePath() {
            return filePath;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
