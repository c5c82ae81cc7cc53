/*
 * Shows a non-cancelable warning before login, with the message chosen by logintype. Agree closes
 * the dialog and calls listener.onOK; disagree closes it and calls onCancel. listener and close
 * come from BaseFragmentDialog.
 */
package com.priratra.globallibs.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priratra.globallibs.R;
import com.priratra.globallibs.base.BaseFragmentDialog;
import com.priratra.globallibs.constant.AppConstants;
import com.priratra.globallibs.ui.UIUtil;

public class LoginWarnDialog extends BaseFragmentDialog {

    View view;
    int logintype; //1:weixin,2:phone

    /**
     * With this constructor logintype keeps its default, and the message falls back to whatever
     * the layout holds.
     */
    public LoginWarnDialog() {
    }

    public LoginWarnDialog(int logintype)
    {
        this.logintype = logintype;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.loading_dialog);
        setCancelable(false);
        UIUtil.closeIfRecreated(this, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //加载布局文件
        view = inflater.inflate(R.layout.login_warn_dialog, null);

        TextView tv = view.findViewById(R.id.warnContent);
        // When logintype matches neither constant, the layout's own text is left in place.
        if(logintype == AppConstants.LOING_PHONE)
        {
            tv.setText(R.string.tip_login_warn_phone);
        }else if(logintype == AppConstants.LOING_WECHAT )
        {
            tv.setText(R.string.tip_login_warn_weixin);
        }

        view.findViewById(R.id.agree).setOnClickListener((v)->{
            // The dialog is closed before the listener runs, in both buttons.
            close();
            listener.onOK();
        });

        view.findViewById(R.id.disagree).setOnClickListener(v->{
            close();
            listener.onCancel();
        });
        return view;
    }
}
