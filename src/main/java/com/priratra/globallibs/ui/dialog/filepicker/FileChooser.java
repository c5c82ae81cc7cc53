/*
 * Bottom-sheet dialog with two choices and a cancel row, reporting index 0 or 1, or a cancel, to
 * an ISelectListener<Integer>. The static show creates at most one sheet at a time through the
 * static instance field, and a call to show while a sheet is up is ignored. That field is cleared
 * by hide and by the dismiss and cancel callbacks, so a new sheet can be opened afterwards. The
 * two option rows leave the sheet open; the cancel row hides it before calling onCancel.
 */
package com.priratra.globallibs.ui.dialog.filepicker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.priratra.globallibs.R;
import com.priratra.globallibs.listener.ISelectListener;

public class FileChooser extends BottomSheetDialogFragment {
    public ISelectListener<Integer> listener;
    private View view;
    static FileChooser instance;
    private static final String TAG = "filechooser_dialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.FilePickerBottomSheet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.filechooser, null);
        initUI();
        return view;
    }

    void initUI() {
        view.findViewById(R.id.ll_chooser0).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onOK(0);
            }
        });
        view.findViewById(R.id.ll_chooser1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onOK(1);
            }
        });
        view.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // hide runs before onCancel, so instance is already null when the listener reacts,
                // and the listener can call show again.
                hide();
                listener.onCancel();
            }
        });
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        instance = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        instance = null;
    }

    public static void show(AppCompatActivity activity, ISelectListener<Integer> listener) {
        if (instance != null) {
            return;
        }
        instance = new FileChooser();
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
