package com.priratra.globallibs.file;

/**
 * Options for ImageUtil.resizeImage: the maximum size in pixels and the compress quality (0-100).
 */
public class ImageOption {
    public int maxWidth;
    public int maxHeight;
    public int quality;
}
