package com.velritec.scanner.model;

/**
 * Payload of the Crop_Result event: the cropped image as base64 JPEG and its size.
 */
public class CropResultModel {
    private String base64;
    private int width;
    private int height;

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
