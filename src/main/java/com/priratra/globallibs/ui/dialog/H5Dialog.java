/*
 * Keeps one shared instance that shows a URL in a full-screen WebView dialog with a title and a
 * close icon; showAgreement and showPrivacy supply links from AppInfo and do nothing when a link
 * is null. A new Dialog is built when the activity differs from the remembered one, otherwise the
 * existing one is reused. The dismiss listener forgets both the activity and the dialog, so the
 * next call builds afresh.
 */
package com.priratra.globallibs.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.R;
import com.priratra.globallibs.ui.UIUtil;

public class H5Dialog {


    private Activity activity;
    private Dialog h5Dialog;
    private static H5Dialog self;

    public static H5Dialog getInstance() {
        if (self == null) {
            self = new H5Dialog();
        }
        return self;
    }

    public void showDialog(Activity activity, String url, int titleId) {
        Dialog validDialog;
        // A different or absent activity gets a new Dialog. The same activity reuses h5Dialog,
        // which is shown here and then given fresh content below.
        if (this.activity == null || this.activity != activity) {
            this.activity = activity;
            h5Dialog = new Dialog(activity, R.style.full_screen_dialog);
        } else {
            h5Dialog.show();
        }
        // The layout is inflated again on every call, so the URL and the title replace whatever
        // was shown before.
        validDialog = h5Dialog;

        //加载哪个layout
        ViewGroup layoutRoot = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.h5_dialog, null, false);
        //把布局对象设置给对话框
        validDialog.setContentView(layoutRoot);
        //获取根节点的布局参数
        ViewGroup.LayoutParams layoutParams = layoutRoot.getLayoutParams();
        //重写根节点布局的宽高
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        //设置对话框宽度为屏幕的宽度
        layoutParams.width = dm.widthPixels;
        //设置对话框高度为屏幕的高度
        layoutParams.height = dm.heightPixels;
        //重写绘制该布局
        layoutRoot.setLayoutParams(layoutParams);
        //获取对话框显示的位置-底部
        Window window = validDialog.getWindow();
        //设置底部弹出
        window.setGravity(Gravity.BOTTOM);
        validDialog.setCanceledOnTouchOutside(false);//点击外部不关闭对话框
        WebView webView = layoutRoot.findViewById(R.id.webView);
        // With a WebViewClient set, links open inside this WebView instead of being handed to a
        // browser.
        WebViewClient viewClient = new WebViewClient();
        webView.setWebViewClient(viewClient);


        ImageView img_log_dialog = layoutRoot.findViewById(R.id.img_log_dialog);
        TextView txt_title = layoutRoot.findViewById(R.id.tv_head);
        // titleId is a string resource id, not text.
        txt_title.setText(titleId);
        webView.loadUrl(url);


        validDialog.show();
        // The close icon is the way out, since touches outside the dialog are ignored.
        img_log_dialog.setOnClickListener((v) -> {
            UIUtil.closeDialog(validDialog);
        });
        // Once closed, the shared instance lets go of the activity and its dialog.
        validDialog.setOnDismissListener(d -> {
            this.activity = null;
            h5Dialog = null;
        });
    }

    public void showAgreement(Activity activity) {
        String agreement = AppInfo.getAgreementLink();
        // A missing link skips the dialog entirely.
        if (agreement == null) return;
        showDialog(activity, agreement, R.string.dialog_policy_title);
    }

    public void showPrivacy(Activity activity) {
        String privacy = AppInfo.getPrivacyLink();
        if (privacy == null) return;
        showDialog(activity, privacy, R.string.privacy_policy);
    }
}
