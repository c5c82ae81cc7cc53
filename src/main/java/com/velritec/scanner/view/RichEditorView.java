/*
 * React Native view manager registered as "RichEditor". It wraps an EditText. Every text change
 * sends the full text to JS as a "GetText" event, and get_text sends it on demand. set_text
 * replaces the text, and out_dent adds or removes a leading-margin span over the whole text.
 * isHandle is one flag on the manager, shared by every view it creates, and it records the last
 * out_dent choice.
 */
package com.velritec.scanner.view;

import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.velritec.scanner.R;
import com.velritec.scanner.contants.Config;

import java.util.Map;

public class RichEditorView extends SimpleViewManager<View> {
    /**
     * 段落缩进
     */
    private static final int COMMAND_OUT_DENT = 0;

    private static final int COMMAND_SET_TEXT = 1;

    /**
     * 获取文本
     */
    private static final int COMMAND_GET_TEXT = 2;
    /**
     * This is set only by out_dent and read only by getText.
     */
    private boolean isHandle;

    @NonNull
    @Override
    protected View createViewInstance(@NonNull ThemedReactContext reactContext) {
        View view = LayoutInflater.from(reactContext).inflate(R.layout.rich_editor, null);
        EditText editText = view.findViewById(R.id.my_editor);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit emits the whole text, including edits made by setText in
                // receiveCommand.
                String text = editText.getText().toString();
                getText(text);
            }
        });

        return view;
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "out_dent",COMMAND_OUT_DENT,
                "set_text",COMMAND_SET_TEXT,
                "get_text",COMMAND_GET_TEXT
        );
    }

    @Override
    public void receiveCommand(@NonNull View root, int commandId, @Nullable ReadableArray args) {
        EditText editText = root.findViewById(R.id.my_editor);
        // The text is read as a plain String, so any spans already on the text are not carried
        // over.
        String text = editText.getText().toString();
        switch (commandId){
            case COMMAND_OUT_DENT:
                boolean isOutDent = args.getBoolean(0);
                isHandle = isOutDent;
                if (isOutDent){
                    SpannableString spannableString = new SpannableString(text);
                    /*
                     * LeadingMarginSpan.Standard(first, rest)
                     *  first：首行缩进距离,单位px
                     *  rest：除首行之外其他行左缩进距离,单位px
                     */
                    LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(120,30);
                    // The span covers the whole text: 120 px indent on the first line and 30 px on
                    // the rest. Calling setText fires the watcher, so this change also sends a
                    // GetText event.
                    spannableString.setSpan(span, 0, spannableString.length(), 0);
                    editText.setText(spannableString);
                } else {
                    // Setting the plain string back removes the margin span.
                    editText.setText(text);
                }
                break;
            case COMMAND_SET_TEXT:
                // This change also goes through afterTextChanged, so JS receives a GetText event
                // for it.
                editText.setText(args.getString(0));
                break;
            case COMMAND_GET_TEXT:
                getText(text);
                break;
        }
    }

    /**
     * A SpannableString's toString returns only its characters. The margin span therefore does not
     * travel with the event, and the emitted string matches the input text whether or not isHandle
     * is set.
     */
    private void getText(String text) {
        if (isHandle){
            SpannableString spannableString = new SpannableString(text);
            LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(60,30);
            spannableString.setSpan(span, 0, spannableString.length(), 0);
            text = spannableString.toString();
            Log.i("处理文本",text);
        }
        // The event goes through the shared Config context, not through this view's context.
        Config.reactApplicationContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("GetText",text);
    }

    @Override
    public String getName() {
        return "RichEditor";
    }
}
