/*
 * Shows one bottom-sheet dialog with two choice rows and a cancel row, and passes each tap to the
 * listener that the static show method supplies. The static instance field holds the dialog that
 * is open, so a second show call does nothing until hide, a dismiss or a cancel clears it. show
 * sets the listener before displaying the sheet, so the row handlers can call it without a null
 * check.
 */
package com.priratra.globallibs.ui.dialog.filepicker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.priratra.globallibs.R;
import com.priratra.globallibs.listener.IQWSelectListener;

public class QWFileChooser extends BottomSheetDialogFragment {
    private static final String TAG = "filechooser_dialog";
    /**
     * Shared by show, hide, onDismiss and onCancel; a non-null value means a chooser is currently
     * open.
     */
    static QWFileChooser instance;
    private View view;
    public IQWSelectListener<Integer> listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the FilePickerBottomSheet theme changes.
        this.setStyle(STYLE_NORMAL, R.style.FilePickerBottomSheet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUI looks rows up through this field, so it must be assigned before initUI runs.
        view = inflater.inflate(R.layout.qw_filechooser, null);
        this.initUI();
        return view;
    }

    void initUI() {
        view.findViewById(R.id.ll_chooser0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQW();
            }
        });

        view.findViewById(R.id.ll_chooser1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBrowser();
            }
        });

        view.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide clears the static instance before the listener runs, so the listener can
                // open a new chooser right away.
                hide();
                listener.onCancel();
            }
        });
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        instance = null;
    }

    /**
     * Swiping the sheet away or tapping outside it lands here: the instance is cleared, but the
     * listener's onCancel is not called.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        instance = null;
    }

    public static void show(AppCompatActivity activity, IQWSelectListener<Integer> listener) {
        // Repeat calls while a chooser is open are dropped, and the first caller's listener stays
        // in effect.
        if (instance != null) {
            return;
        }
        instance = new QWFileChooser();
        instance.listener = listener;
        instance.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public static void hide() {
        if (instance == null) {
            return;
        }
        instance.dismiss();
        instance = null;
    }
}
