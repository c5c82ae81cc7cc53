/*
 * React Native view manager registered as "ImageEditView". It wraps the PhotoEditor library's
 * PhotoEditorView. Each created view keeps its PhotoEditor in its plain tag and its brush
 * ShapeBuilder in the tag keyed R.id.photoEditorView. receiveCommand reads both from the root it
 * is given, so each command acts on the right instance. Commands do the following: load an image
 * from base64 or a file path; switch drawing on or off; add text through a dialog; set brush size
 * or color; undo and redo; and save. The save outcome returns to JS as an "Image_Draw_Result"
 * event. The class also receives editor callbacks and reopens the text dialog when added text is
 * tapped.
 */
package com.velritec.scanner.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.velritec.scanner.MyActivityManager;
import com.velritec.scanner.R;
import com.velritec.scanner.contants.Config;
import com.velritec.scanner.draw.TextEditorDialogFragment;
import com.velritec.scanner.tool.Base64BitmapUtil;
import com.velritec.scanner.tool.JSONUtils;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.SaveSettings;
import ja.burhanrashid52.photoeditor.TextStyleBuilder;
import ja.burhanrashid52.photoeditor.ViewType;
import ja.burhanrashid52.photoeditor.shape.ShapeBuilder;
import ja.burhanrashid52.photoeditor.shape.ShapeType;

import java.util.HashMap;
import java.util.Map;

public class ImageEditView extends SimpleViewManager<View> implements OnPhotoEditorListener {
    /**
     * rootView and context are overwritten for every new view. newBrush and saveImage use context,
     * so they run against the most recently created view's context.
     */
    private View rootView;

    private static final String TAG = "ImageEditView";

    /**
     * 设置要编辑的图片(base64)
     */
    private static final int COMMAND_SET_EDIT_IMAGE_BASE64 = 1;

    /**
     * 传递要编辑的图片路径
     */
    private static final int COMMAND_SET_EDIT_IMAGE_PATH = 2;

    /**
     * 启动或关闭画笔
     */
    private static final int COMMAND_SET_BRUSH_DRAW = 3;

    /**
     * 添加文字
     */
    private static final int COMMAND_EDIT_TEXT = 4;

    /**
     * 设置shape的尺寸
     */
    private static final int COMMAND_SET_SHAPE_SIZE = 5;

    /**
     * 设置shape颜色
     */
    private static final int COMMAND_SET_SHAPE_COLOR = 6;

    /**
     * 画笔回退
     */
    private static final int COMMAND_UN_DO = 7;

    /**
     * 画笔重做
     */
    private static final int COMMAND_RE_DO = 8;

    /**
     * 保存图片
     */
    private static final int COMMAND_SAVE = 9;

    private Context context;

    @NonNull
    @Override
    protected View createViewInstance(@NonNull ThemedReactContext themedReactContext) {
        context = themedReactContext;
        // 创建View
        rootView = LayoutInflater.from(themedReactContext).inflate(R.layout.image_edit, null);
        // 获取该View中的自定义控件
        PhotoEditorView photoEditorView = rootView.findViewById(R.id.photoEditorView);
        // 定义编辑器
        PhotoEditor photoEditor = new PhotoEditor.Builder(Config.context, photoEditorView)
                .setPinchTextScalable(true) // set flag to make text scalable when pinch
                .build(); // build photo editor sdk
        // This manager is the listener for every editor it creates, so its callbacks must find the
        // right editor from the view they receive.
        photoEditor.setOnPhotoEditorListener(this);
        // Drawing starts enabled. The stored brush reaches the editor only through a later
        // set_brush_draw true, size or color command.
        photoEditor.setBrushDrawingMode(true);
        rootView.setTag(photoEditor);
        // Each view keeps its own brush, under R.id.photoEditorView in its tags.
        rootView.setTag(R.id.photoEditorView, newBrush());

        return rootView;
    }


    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // MapBuilder.of is given seven pairs here, and the last two commands are added with put.
        // Every name must still match a case in receiveCommand.
        Map<String, Integer> stringIntegerMap = MapBuilder.of(
                "set_edit_image_base64", COMMAND_SET_EDIT_IMAGE_BASE64,
                "set_edit_image_path", COMMAND_SET_EDIT_IMAGE_PATH,
                "set_brush_draw", COMMAND_SET_BRUSH_DRAW,
                "set_edit_text", COMMAND_EDIT_TEXT,
                "set_shape_size", COMMAND_SET_SHAPE_SIZE,
                "brush_undo", COMMAND_UN_DO,
                "brush_redo", COMMAND_RE_DO
        );
        stringIntegerMap.put("set_shape_color", COMMAND_SET_SHAPE_COLOR);
        stringIntegerMap.put("save_edit_image", COMMAND_SAVE);
        return stringIntegerMap;
    }

    @Override
    public void receiveCommand(View root, int commandId, ReadableArray args) {
        PhotoEditorView photoEditorView = root.findViewById(R.id.photoEditorView);
        PhotoEditor photoEditor = (PhotoEditor) root.getTag();
        ShapeBuilder shapeBuilder = (ShapeBuilder) root.getTag(R.id.photoEditorView);
        Bitmap bitmap;
        switch (commandId) {
            case COMMAND_SET_EDIT_IMAGE_BASE64: // 设置要编辑的图片
                String base64 = args.getString(0);
                // Only the length of the base64 string is logged, not its content.
                Log.i(TAG, "设置base64：" + base64.length());
                bitmap = Base64BitmapUtil.base64ToBitmap(base64);
                photoEditorView.getSource().setImageBitmap(bitmap);
                // Loading an image switches drawing off, so JS must send set_brush_draw true again
                // before drawing.
                photoEditor.setBrushDrawingMode(false);
                break;
            case COMMAND_SET_EDIT_IMAGE_PATH:
                String picPath = args.getString(0);
                Log.i(TAG, "设置picPath：" + picPath);
                bitmap = BitmapFactory.decodeFile(picPath);
                photoEditorView.getSource().setImageBitmap(bitmap);
                photoEditor.setBrushDrawingMode(false);
                break;
            case COMMAND_SET_BRUSH_DRAW:
                boolean isDraw = args.getBoolean(0);
                photoEditor.setBrushDrawingMode(isDraw);
                Log.i(TAG, "开启/关闭画笔：" + isDraw);
                // Enabling drawing builds a fresh default brush each time, which discards any
                // earlier size or color. Disabling leaves the stored brush as it is.
                if (isDraw){
                    // 开始画笔
                    shapeBuilder = newBrush();
                    root.setTag(R.id.photoEditorView, shapeBuilder);
                    photoEditor.setShape(shapeBuilder);
                }
                break;
            case COMMAND_EDIT_TEXT:
                Log.i(TAG,"添加文字");
                // The dialog needs the current activity from the shared React context, and the
                // cast requires that activity to be an AppCompatActivity.
                AppCompatActivity activity = (AppCompatActivity) Config.reactApplicationContext.getCurrentActivity();
                if (activity != null) {
                    // The lambda captures this command's photoEditor, so the text is added to the
                    // view that received the command.
                    TextEditorDialogFragment.show(activity).setOnTextEditorListener((inputText, colorCode) -> {
                        TextStyleBuilder styleBuilder = new TextStyleBuilder();
                        styleBuilder.withTextColor(colorCode);

                        photoEditor.addText(inputText, styleBuilder);
                    });
                } else {
                    Log.i(TAG,"获取当前activity失败" );
                }
                break;

            case COMMAND_SET_SHAPE_SIZE:
                int shapeSize = args.getInt(0);
                photoEditor.setShape(shapeBuilder.withShapeSize(shapeSize));
                break;
            case COMMAND_SET_SHAPE_COLOR:
                String color = args.getString(0);
                // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a color name. It
                // throws IllegalArgumentException for anything else.
                photoEditor.setShape(shapeBuilder.withShapeColor(Color.parseColor(color)));
                break;
            case COMMAND_UN_DO:
                photoEditor.undo();
                break;
            case COMMAND_RE_DO:
                photoEditor.redo();
                break;
            case COMMAND_SAVE:
                String imagePath = args.getString(0);
                Log.i(TAG, "保存图片地址：" + imagePath);
                // The result does not come back from this call. It arrives later as an
                // Image_Draw_Result event.
                saveImage(photoEditor, imagePath);
                break;
        }

    }

    /** The default brush, in colorPrimaryDark. */
    private ShapeBuilder newBrush() {
        // The color is resolved through the stored context, meaning the last created view's
        // context.
        return new ShapeBuilder()
                .withShapeType(ShapeType.Brush.INSTANCE)
                .withShapeColor(context.getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Saves to imagePath only when WRITE_EXTERNAL_STORAGE is granted; without it, Image_Draw_Result
     * is sent with null, as for a failed save. The settings clear the added views after saving and
     * keep transparency.
     */
    private void saveImage(PhotoEditor photoEditor, String imagePath) {
        SaveSettings saveSettings = new SaveSettings.Builder()
                .setClearViewsEnabled(true)
                .setTransparencyEnabled(true)
                .build();
        // Permission is checked against the stored context at save time, not when the view was
        // created.
        boolean hasPermission = (ContextCompat.checkSelfPermission(context, 
                Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED);
        Log.i(TAG, "权限" + hasPermission);
        if (hasPermission) {
            photoEditor.saveAsFile(imagePath, saveSettings,new PhotoEditor.OnSaveListener(){

                @Override
                public void onSuccess(@NonNull String imagePath) {
                    Log.i("保存编辑图片",imagePath);
                    // The saved file is decoded again only to report its width and height, next to
                    // filePath, in the JSON event.
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    Map<String,Object> map = new HashMap<>();
                    map.put("filePath",imagePath);
                    map.put("width",bitmap.getWidth());
                    map.put("height",bitmap.getHeight());
                    Config.reactApplicationContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("Image_Draw_Result", JSONUtils.toJson(map));
                }

                @Override
                public void onFailure(@NonNull Exception exception) {
                    Log.i(TAG,"保存编辑图片失败:" + exception.getMessage());
                    // A failed save emits null, exactly as a missing permission does, so JS cannot
                    // tell the two cases apart.
                    Config.reactApplicationContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("Image_Draw_Result", null);
                }
            });
        } else {
            Config.reactApplicationContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("Image_Draw_Result", null);
        }
    }

    @Override
    public String getName() {
        return "ImageEditView";
    }


    @Override
    public void onEditTextChangeListener(final View rootView, String text, int colorCode) {
        // Reopens the dialog with the current text and color. rootView is the touched text, inside
        // the PhotoEditorView; the edit is applied through the editor in the tag of its parent.
        TextEditorDialogFragment textEditorDialogFragment = TextEditorDialogFragment.show(MyActivityManager.getInstance().getCurrentActivity(), text, colorCode);
        textEditorDialogFragment.setOnTextEditorListener(new TextEditorDialogFragment.TextEditorListener() {
            @Override
            public void onDone(String inputText, int colorCode) {
                TextStyleBuilder styleBuilder = new TextStyleBuilder();
                styleBuilder.withTextColor(colorCode);

                ((PhotoEditor) ((View) rootView.getParent().getParent()).getTag()).editText(rootView, inputText, styleBuilder);
            }
        });
    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
        // This and the callbacks below only log. Adding, removing, moving or touching views has no
        // other effect.
        Log.d(TAG, "onAddViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
        Log.d(TAG, "onRemoveViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {
        Log.d(TAG, "onStartViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {
        Log.d(TAG, "onStopViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    @Override
    public void onTouchSourceImage(MotionEvent event) {
        Log.d(TAG, "onTouchView() called with: event = [" + event + "]");
    }
}
