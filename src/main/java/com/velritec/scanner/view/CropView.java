/*
 * React Native view manager registered as "SmartCropView". It wraps the CropImageView found in an
 * inflated layout. JS sends numbered commands to do the following: load an image file
 * (downsampled, then rotated to its EXIF orientation); select the whole image; rotate the current
 * bitmap; crop; or replace the image from base64. A crop's result returns as a "Crop_Result"
 * device event carrying JSON with the base64, width and height. The event is sent through the
 * shared Config.reactApplicationContext. Each command looks the CropImageView up again under the
 * root it receives.
 */
package com.velritec.scanner.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.velritec.scanner.R;
import com.velritec.scanner.contants.Config;
import com.velritec.scanner.model.CropResultModel;
import com.velritec.scanner.tool.Base64BitmapUtil;
import com.velritec.scanner.tool.JSONUtils;

import java.io.IOException;
import java.util.Map;

import me.pqpo.smartcropperlib.view.CropImageView;

public class CropView extends SimpleViewManager<View> {
    /**
     * Both fields are overwritten by every createViewInstance call, so they hold only the latest
     * instance. receiveCommand works from its root argument instead.
     */
    private View view;
    private ThemedReactContext context;

    /**
     * 设置要裁剪的图片（文件路径）
     */
    private static final int COMMAND_SET_IMAGE_TO_CROP = 1;

    /**
     * 设置全图裁边（四边贴边）
     */
    private static final int COMMAND_SET_IMAGE_FULL_CROP = 2;

    /**
     * 旋转图片
     */
    private static final int COMMAND_SET_IMAGE_ROTATION = 3;

    /**
     * 裁剪
     */
    private static final int COMMAND_IMAGE_CROP = 4;

    /**
     * 设置处理后的图片（base64）
     */
    private static final int COMMAND_IMAGE_PS = 5;


    @Override
    public String getName() {
        return "SmartCropView";
    }


    @NonNull
    @Override
    protected View createViewInstance(@NonNull ThemedReactContext themedReactContext) {
        context = themedReactContext;
        // 创建View
        view = LayoutInflater.from(themedReactContext).inflate(R.layout.smart_crop_view, null);
        // 获取该View中的自定义控件CropImageView
        CropImageView cropImageView = view.findViewById(R.id.smart_iv_crop);
        return view;
    }



    @Override
    public Map<String, Integer> getCommandsMap() {
        // The keys are the command names JS sends. The values must match the cases in
        // receiveCommand.
        return MapBuilder.of(
                "set_image_to_crop", COMMAND_SET_IMAGE_TO_CROP,
                "set_image_full_crop", COMMAND_SET_IMAGE_FULL_CROP,
                "set_image_rotation", COMMAND_SET_IMAGE_ROTATION,
                "image_crop", COMMAND_IMAGE_CROP,
                "image_ps", COMMAND_IMAGE_PS
        );
    }


    /**
     * @param root View
     * @param commandId the id of the command.
     * @param args optional arguments for the command.
     */
    @Override
    public void receiveCommand(View root, int commandId, ReadableArray args) {
        CropImageView cropImageView = root.findViewById(R.id.smart_iv_crop);
        Bitmap bitmap;
        switch (commandId) {
            case COMMAND_SET_IMAGE_TO_CROP: // 设置图片
                String imagePath = args.getString(0);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeFile(imagePath, options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = calculateSampleSize(options);
                bitmap = BitmapFactory.decodeFile(imagePath, options);
                // Decoded pixels ignore the EXIF tag, so the rotation is read from the file and
                // applied here. A result of 0 means no rotation is needed.
                int orientation = getOrientation(imagePath);
                if (orientation > 0) {
                    bitmap = rotate(bitmap, orientation);
                }
                // Only a non-null bitmap is handed to the view.
                if (bitmap != null) {
                    cropImageView.setImageToCrop(bitmap);
                }
                break;
            case COMMAND_SET_IMAGE_FULL_CROP: // 设置全图裁剪
                cropImageView.setFullImgCrop();
                break;

            case COMMAND_SET_IMAGE_ROTATION:
                int rotation = args.getInt(0);
                Matrix matrix = new Matrix();
                // The angle is in degrees. createBitmap builds a new, filtered bitmap, and its
                // width and height swap for 90 and 270. That new bitmap then replaces the current
                // image.
                matrix.setRotate(rotation);
                bitmap = cropImageView.getBitmap();
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                cropImageView.setImageToCrop(bitmap);
                break;

            case COMMAND_IMAGE_CROP:
                // When canRightCrop is false, no event is emitted at all, so JS gets no reply to
                // this command.
                if (cropImageView.canRightCrop()){ // 能裁剪
                    bitmap = cropImageView.crop();
                    CropResultModel cropResultModel = new CropResultModel();
                    cropResultModel.setBase64(Base64BitmapUtil.bitmapToBase64(bitmap));
                    cropResultModel.setWidth(bitmap.getWidth());
                    cropResultModel.setHeight(bitmap.getHeight());
                    Config.reactApplicationContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("Crop_Result", JSONUtils.toJson(cropResultModel));
                }
                break;
            case COMMAND_IMAGE_PS:
                String base64 = args.getString(0);
                bitmap = Base64BitmapUtil.base64ToBitmap(base64);
                cropImageView.setImageToCrop(bitmap);
                break;

        }

    }

    /**
     * Picks an integer downsample factor by dividing the larger side by 1000. A 3000×2000 image
     * gives 3. A 1500×800 image gives 1, because the integer division truncates. That means the
     * decoded side can still be up to 1999 pixels.
     */
    private int calculateSampleSize(BitmapFactory.Options options) {
        int h = options.outHeight;
        int w = options.outWidth;
        int max = 1000;
        int sampleSize = 1;
        if (h > max || w > max) {
            if (h > w) {
                sampleSize = h / max;
            } else {
                sampleSize = w / max;
            }
        }
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        return sampleSize;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270. Any other value,
     * including a missing tag, gives 0. A file that cannot be read (IOException) also gives 0
     * after printing the stack trace.
     */
    private static int getOrientation(String file) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(file);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * createBitmap applies the matrix and shifts the result so the whole rotated image fits. It
     * returns a new bitmap.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }
}
