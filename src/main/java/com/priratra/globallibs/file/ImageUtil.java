package com.priratra.globallibs.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.priratra.globallibs.AppUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * maxWidth and quality are mutable defaults used by the overloads that take no ImageOption.
 * Changing them affects every later call.
 */
public class ImageUtil {
    public static int maxWidth = 1000;
    public static int quality = 75;

    public static Uri resizeImage(Uri fileUri) {
        ImageOption mOptions = new ImageOption();
        mOptions.maxWidth = maxWidth;
        mOptions.quality = quality;

        FileInfo finfo = FileUtil.getFileInfo(fileUri);
        return resizeImage(fileUri, finfo, mOptions);
    }

    public static Uri resizeImage(Uri fileUri, FileInfo finfo) {
        ImageOption mOptions = new ImageOption();
        mOptions.maxWidth = maxWidth;
        mOptions.quality = quality;
        return resizeImage(fileUri, finfo, mOptions);
    }

    /**
     * Reads the bounds only, returns the original uri when no resize is needed, then decodes with
     * sampling, applies the exact scale plus EXIF rotation, and compresses into a new cache file.
     * The original uri is also returned when opening, decoding or writing fails.
     */
    public static Uri resizeImage(Uri fileUri, FileInfo finfo, ImageOption options) {
        BitmapFactory.Options bmOptions = ImageUtil.getBmpOptions(fileUri);

        if (!shouldResizeImage(bmOptions.outWidth, bmOptions.outHeight, options)) {
            return fileUri;
        }

        InputStream imageInput = null;
        try {
            imageInput = FileUtil.getInputStream(fileUri);
        } catch (FileNotFoundException e) {
            AppUtil.e(e);
            return fileUri;
        }

        // Get the scaled dimensions given the original bitmap dims and resizing
        // constraint
        // values.
        int[] scaledDims = getImageDimensBasedOnConstraints(
                bmOptions.outWidth, bmOptions.outHeight, options);

        // Get the (rough) scaling factor given current size of the image and the target size. This
        // scaling factor will be mostly to speed up memory allocation during resizing. It also
        // is used in a later step to determine the most exact scaling factor possible.
        BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
        // A power-of-two sample keeps the decoded bitmap no smaller than the target, and the
        // matrix below finishes the exact scale. For example, 4000x3000 with a 1000 target decodes
        // at sample 2 as 2000x1500, then scales by 0.5 to 1000x750.
        scaleOptions.inSampleSize = calculateInSampleSize(bmOptions, scaledDims[0], scaledDims[1]);
        scaleOptions.inJustDecodeBounds = false;
        // EXIF is read through its own stream, separate from imageInput.
        int rotation = ImageUtil.getOrientatioDegree(fileUri);

        // 1.缩放
        Bitmap sourceBitmap = BitmapFactory.decodeStream(imageInput, null, scaleOptions);
        if (sourceBitmap == null) {
            try {
                imageInput.close();
            } catch (IOException e) {
                AppUtil.e(e);
            }
            return fileUri;
        }

        Matrix matrix = new Matrix();

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        // Scale factors are taken from the sampled bitmap, not the original bounds.
        if (width != scaledDims[0] || height != scaledDims[1]) {
            float scaleWidth = ((float) scaledDims[0]) / width;
            float scaleHeight = ((float) scaledDims[1]) / height;
            matrix.setScale(scaleWidth, scaleHeight);
        }

        // 2.按exif属性还原原图片
        matrix.postRotate(rotation);

        Bitmap resizedImage = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);

        File outfile = FileUtil.createTmpFile(ImageUtil.getFileTypeFromMime(finfo.mimeType));

        Uri outputUri = FilePathUtil.file2Uri(outfile);
        try (InputStream in = imageInput; OutputStream tmpOut = FileUtil.getOutStream(outputUri)) {
            // PNG ignores the quality value; every other MIME type is written as JPEG.
            resizedImage.compress(ImageUtil.getBitmapCompressFormat(finfo.mimeType), options.quality, tmpOut);
        } catch (IOException e) {
            AppUtil.e(e);
            return fileUri;
        }
        return outputUri;
    }


    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Returns 1 when the image already fits. Otherwise it doubles while both halved dimensions
        // divided by the sample stay above the target.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Creates and returns the BitmapFactory.Options to be used for decoding
     * the Bitmap.
     */
    public static BitmapFactory.Options getBmpOptions(Uri inputFile) {
        // If the stream cannot be opened, outWidth and outHeight keep their defaults. A failed
        // decode sets them to -1.
        InputStream imageInput = null;
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        try {
            imageInput = FileUtil.getInputStream(inputFile);
            bfOptions.inJustDecodeBounds = true; // Obtains the image bounds
            // without loading the image
            // into memory
            BitmapFactory.decodeStream(imageInput, null, bfOptions);
            imageInput.close();
        } catch (IOException e) {
            AppUtil.e(e);
        }

        return bfOptions;
    }

    /**
     * Determine the exif orientation of the image. This orientation should be
     * put back into the image later.
     */
    static int getOrientatioDegree(Uri inputFile) {
        // Orientation is read from API level N, where ExifInterface takes a stream; below it, 0 is
        // returned and no rotation is applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return 0;
        }

        int orientation = 0;
        try (InputStream imageInput = FileUtil.getInputStream(inputFile)) {
            ExifInterface exifInterface = new ExifInterface(imageInput);
            int orientationType = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Mirrored and transposed orientations fall to the default case and give 0.
            switch (orientationType) {
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            AppUtil.e(e);
        }

        return orientation;
    }

    /**
     * Scales the dimensions down to the maximum width, keeping the aspect ratio.
     */
    static int[] getImageDimensBasedOnConstraints(int imageWidth, int imageHeight,
                                                  ImageOption options) {
        int maxWidth = options.maxWidth;
        int newWidth = imageWidth;
        int newHeight;

        // Width is capped and height follows the ratio, truncated. For example, 4000x3000 with
        // maxWidth 1000 gives a ratio of 0.25, so the result is 1000x750.
        if (maxWidth < imageWidth) {
            newWidth = maxWidth;
            float imageRatio = ((float) newWidth / (float) imageWidth);
            newHeight = (int) (imageHeight * imageRatio);
        } else {
            // If the newWidth is already less than maxWidth then do not adjust w/h
            newHeight = imageHeight;

        }

        return new int[]{newWidth, newHeight};
    }

    /**
     * Checks if the image should be resized based on width and quality
     */
    static boolean shouldResizeImage(int width, int height, ImageOption options) {
        // maxWidth 0 with quality 100 means no processing. Otherwise any quality below 100 forces
        // a re-encode even when the width already fits.
        if (options.maxWidth == 0 && options.quality == 100) {
            return false;
        }

        return (options.maxWidth < width) || options.quality != 100;
    }

    /**
     * Returns the compress format for the mime type.
     */
    static Bitmap.CompressFormat getBitmapCompressFormat(String mimeType) {
        if (mimeType == null) {
            return Bitmap.CompressFormat.JPEG;
        }

        switch (mimeType) {
            case "image/jpeg":
                return Bitmap.CompressFormat.JPEG;
            case "image/png":
                return Bitmap.CompressFormat.PNG;

            default:
                return Bitmap.CompressFormat.JPEG;
        }
    }

    static String getFileTypeFromMime(String mimeType) {
        if (mimeType == null) {
            return "jpg";
        }

        // The file type is that of the data written: a GIF is written as JPEG.
        switch (mimeType) {
            case "image/gif":
                return "jpg";
            case "image/jpeg":
                return "jpg";
            case "image/png":
                return "png";

            default:
                return "jpg";
        }
    }

    /**
     * Returns the mime type for the extension of the file uri.
     */
    static String getMimeTypeFromFileUri(Uri fileUri) {
        // The extension comes from the uri string alone. An unknown extension yields null.
        String imageType = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(imageType);
    }

    /**
     * Determines if the mime type of a file is an image
     */
    public static boolean isImageType(Uri fileUri, Context context) {
        return isContentType("image/", fileUri, context);
    }

    /**
     * Determines if the mime type of a file is a video
     */
    static boolean isVideoType(Uri fileUri, Context context) {
        return isContentType("video/", fileUri, context);
    }

    /**
     * Determines if a file's mime type matches the optionally provided content type
     */
    static boolean isContentType(String contentType, Uri fileUri, Context context) {
        String mimeType = ImageUtil.getMimeType(fileUri, context);

        if (mimeType != null) {
            // This is a substring match, so the prefix is found anywhere in the MIME string.
            return mimeType.contains(contentType);
        } else {
            return false;
        }
    }

    /**
     * Returns the mime type of the file. Can take a file or content uri as
     * input.
     */
    static String getMimeType(Uri fileUri, Context context) {
        String uriScheme = fileUri.getScheme();

        if (uriScheme.equals("file")) {
            return getMimeTypeFromFileUri(fileUri);
        } else {
            return context.getContentResolver().getType(fileUri);
        }
    }

    public static Bitmap getBitmap(Uri imageUri) {
        InputStream imageInput = null;
        try {
            // The bounds pass inside getBmpOptions opens its own stream, so this one is used only
            // for the full decode. Returns null if the uri cannot be opened.
            imageInput = FileUtil.getInputStream(imageUri);
        } catch (FileNotFoundException e) {
            AppUtil.e(e);
        }

        if (imageInput == null) {
            return null;
        }

        BitmapFactory.Options bmOptions = getBmpOptions(imageUri);
        bmOptions.inJustDecodeBounds = false;
        // The decoder rounds a non-power-of-two sample down to a power of two.
        bmOptions.inSampleSize = calculateSampleSize(bmOptions);
        Bitmap bitmap = BitmapFactory.decodeStream(imageInput, null, bmOptions);
        try {
            imageInput.close();
        } catch (IOException e) {
            AppUtil.e(e);
        }

        int orientation = getOrientatioDegree(imageUri);
        if (orientation > 0) {
            return rotate(bitmap, orientation);
        }

        return bitmap;
    }

    private static int calculateSampleSize(BitmapFactory.Options options) {
        final int h = options.outHeight;
        final int w = options.outWidth;
        if (h <= 1000 && w <= 1000) {
            return 1;
        }
// 获取宽和高的比率
        int sample;
        if (h > w) {
// 超过目标的高度，以高的比例计算
            sample = h / 1000;
        } else {
// 超过目标的宽度，以宽的比例计算
            sample = w / 1000;
        }
        return sample >= 1 ? sample : 1;
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
