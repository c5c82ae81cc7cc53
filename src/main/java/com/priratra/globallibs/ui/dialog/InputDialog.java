/*
 * Keeps one shared instance that shows a text-entry AlertDialog, prefilled with origin and titled
 * from a string resource. The OK button closes the dialog and passes the typed text to
 * listener.onOK; the cancel button closes it and calls onCancel.
 */
package com.priratra.globallibs.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.priratra.globallibs.R;
import com.priratra.globallibs.listener.ISelectListener;
import com.priratra.globallibs.misc.DisplayUtils;
import com.priratra.globallibs.ui.UIUtil;

public class InputDialog {
    private static InputDialog self = null;

    public static InputDialog getInstance() {
        if (self == null) {
            self = new InputDialog();
        }
        return self;
    }

    public void showDialog(Activity currentActivity, int title_id, String origin, ISelectListener<String> listener) {
        //创建dialog,样式
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, R.style.MyDialog);
        //设置布局
        builder.setView(R.layout.dialog_input);
        //创建对话框
        AlertDialog dialog = builder.create();
        // The dialog is shown first so the layout given to setView is installed before the
        // findViewById calls and the window resize below. As an example of the width, a
        // 1080-pixel-wide screen gives 1080 × 0.86 = 928.8, cast to 928.
        dialog.show();
        Window window = dialog.getWindow();
        //获取窗口属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置宽高
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //宽度为屏幕宽度的86%
        lp.width = (int) (DisplayUtils.getScreenWidth(currentActivity) * .86);
        //添加进去
        window.setAttributes(lp);

        TextView txt_title = dialog.findViewById(R.id.txt_title);
        txt_title.setText(title_id);
        TextView ok = dialog.findViewById(R.id.tv_ok);
        TextView cancel = dialog.findViewById(R.id.tv_cancel);
        EditText edt_title = dialog.findViewById(R.id.txt_input);
        // origin prefills the field, and focusEditText sends focus there.
        edt_title.setText(origin);
        UIUtil.focusEditText(edt_title);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.closeDialog(dialog);
                // The text is passed as typed, untrimmed; an empty field gives an empty string.
                String content = edt_title.getText().toString();
                listener.onOK(content);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.closeDialog(dialog);
                // Cancel reports no text.
                listener.onCancel();
            }
        });
    }
}
