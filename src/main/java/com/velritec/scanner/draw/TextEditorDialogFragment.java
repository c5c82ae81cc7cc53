/*
 * Shows a dialog for entering text and picking one of six fixed colours, built entirely from views
 * created in code. The initial text and colour travel in the fragment arguments. onCreateView
 * reads them back and wires each swatch to update both mColorCode and the text colour. The Done
 * button dismisses the dialog, then passes non-empty text and the chosen colour to the listener
 * set with setOnTextEditorListener.
 */
package com.velritec.scanner.draw;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

/**
 * Text input with a row of colour swatches; Done hands the text and colour to the listener.
 * The views are built in code, so it needs no layout resources.
 */
public class TextEditorDialogFragment extends DialogFragment {
    public static final String TAG = TextEditorDialogFragment.class.getSimpleName();
    private static final String EXTRA_INPUT_TEXT = "extra_input_text";
    private static final String EXTRA_COLOR_CODE = "extra_color_code";
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};

    private EditText mAddTextEditText;
    private int mColorCode;
    /**
     * Not kept in the arguments, so a fragment recreated by the system has no listener until it is
     * set again, and until then Done reports nothing.
     */
    private TextEditorListener mTextEditorListener;

    public interface TextEditorListener {
        void onDone(String inputText, int colorCode);
    }

    public static TextEditorDialogFragment show(@NonNull AppCompatActivity appCompatActivity,
                                                @NonNull String inputText, int colorCode) {
        // Values passed as arguments rather than fields survive the fragment being recreated,
        // because the framework restores arguments.
        Bundle args = new Bundle();
        args.putString(EXTRA_INPUT_TEXT, inputText);
        args.putInt(EXTRA_COLOR_CODE, colorCode);
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.setArguments(args);
        fragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public static TextEditorDialogFragment show(@NonNull AppCompatActivity appCompatActivity) {
        // Defaults to empty text and COLORS[0], which is black.
        return show(appCompatActivity, "", COLORS[0]);
    }

    public void setOnTextEditorListener(TextEditorListener textEditorListener) {
        mTextEditorListener = textEditorListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Converts dp sizes to pixels. At density 2.0 the padding is 32 px, each swatch is 64 px
        // square and the gap is 8 px, so swatches sit 16 px from the row's top and bottom.
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        int size = (int) (32 * density);
        int gap = (int) (4 * density);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        // Read from the arguments each time the view is built, so the dialog starts at the colour
        // passed to show.
        mColorCode = requireArguments().getInt(EXTRA_COLOR_CODE);
        mAddTextEditText = new EditText(requireContext());
        mAddTextEditText.setText(requireArguments().getString(EXTRA_INPUT_TEXT));
        mAddTextEditText.setTextColor(mColorCode);
        root.addView(mAddTextEditText);

        LinearLayout colorRow = new LinearLayout(requireContext());
        colorRow.setGravity(Gravity.CENTER);
        for (int color : COLORS) {
            View swatch = new View(requireContext());
            swatch.setBackgroundColor(color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(gap, 2 * gap, gap, 2 * gap);
            swatch.setOnClickListener(v -> {
                // Each lambda captures its own loop colour. The chosen colour is kept for Done and
                // also applied to the text as a preview.
                mColorCode = color;
                mAddTextEditText.setTextColor(color);
            });
            colorRow.addView(swatch, params);
        }
        root.addView(colorRow);

        Button done = new Button(requireContext());
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            // The EditText is read after dismiss; the field still holds the view, so its text is
            // still there.
            dismiss();
            String inputText = mAddTextEditText.getText().toString();
            // Empty text adds nothing.
            if (!inputText.isEmpty() && mTextEditorListener != null) {
                mTextEditorListener.onDone(inputText, mColorCode);
            }
        });
        root.addView(done);
        mAddTextEditText.requestFocus();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart, once the dialog and its window exist. It stretches the dialog to
        // full width and fits its height to the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
