/*
 * React Native view manager registered as "PdfView". It inflates a layout containing a PDFView.
 * When JS sends "set_pdf_uri" with a path, it loads that file with vertical swiping, double-tap
 * zoom and spacing between pages.
 */
package com.velritec.scanner.view;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.github.barteksc.pdfviewer.PDFView;
import com.velritec.scanner.R;

import java.io.File;
import java.util.Map;

public class PdfView extends SimpleViewManager<View> {

    @NonNull
    @Override
    protected View createViewInstance(@NonNull ThemedReactContext themedReactContext) {
        // The manager keeps no state, so each command finds the PDFView under the root it
        // receives.
        return LayoutInflater.from(themedReactContext).inflate(R.layout.pdf_view, null);
    }

    /**
     * 设置PDF路径
     */
    private static final int COMMAND_SET_PDF_URI = 1;
    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "set_pdf_uri",COMMAND_SET_PDF_URI
        );
    }

    @Override
    public void receiveCommand(@NonNull View root, int commandId, @Nullable ReadableArray args) {
        PDFView pdfView = root.findViewById(R.id.pdfView);
        switch (commandId){
            case COMMAND_SET_PDF_URI:
                // The first argument is used as a local file system path and wrapped in a File.
                String path = args.getString(0);
                Log.i("PDF预览",path);
                pdfView.fromFile(new File(path))
                        //允许滑动翻页
                        .enableSwipe(true)
                        //设置竖向翻页
                        .swipeHorizontal(false)
                        //设置双击放大
                        .enableDoubletap(true)
                        .spacing(10)
                        .load();
                break;
        }
    }

    @Override
    public String getName() {
        return "PdfView";
    }
}
