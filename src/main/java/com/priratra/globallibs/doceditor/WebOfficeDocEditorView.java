/*
 * Hosts a web document editor in a WebView and relays commands both ways between the page and the
 * app. The page calls postMessage on the ReactNativeWebView bridge with JSON holding "action" and
 * an optional "url". Each message becomes a map of saveurl, filename and action and is sent to the
 * listener, the loading state, user-activity tracking or the quit flow. In the other direction,
 * saveDoc and quitEditor run page functions through javascript: URLs on the UI thread. Touch and
 * key events mark user activity, and image-picker results must be passed back through
 * onActivityResultAboveL. init must run before anything else, because it creates the listener and
 * the activity tracker.
 */
package com.priratra.globallibs.doceditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.R;
import com.priratra.globallibs.base.BaseActivity;
import com.priratra.globallibs.file.ImageOption;
import com.priratra.globallibs.ui.UIUtil;
import com.priratra.globallibs.ui.dialog.Progress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 전자문서 편집기 WebView
 */

public class WebOfficeDocEditorView extends WebView  implements ActivityTouchListener.OnUserEventListener{
    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {

    }

    @Override
    public void onUserLeave() {

    }

    /**
     * The host receives params through onEditorCmd for the init, save and confirmed-quit actions,
     * and through onEditorClose when the editor should be dismissed.
     */
    public interface EditorListener{
        public void onEditorCmd(HashMap<String ,String > params);
        public void onEditorClose();
    }
    private EditorListener listener;
    private BaseActivity mCurrentActivity;
    private String url;
    private String filename;
    /**
     * Set by the docloaded message and reset by init.
     */
    private boolean isDocLoaded = false;

    private ActivityTouchListener activityTouchListener;

    public void showCenterLoading(){
        showCenterLoading("");
    }

    /**
     * Goes through AppUtil.run and shows both the inline overlay and a Progress dialog;
     * hideCenterLoading clears both.
     */
    public void showCenterLoading(String text) {
        AppUtil.run(()->{
            //로딩화면 표시
            addLoadingView();
            if (llLoading != null) {
                llLoading.setVisibility(VISIBLE);
            }
            Progress.show(mCurrentActivity, 4);
        });
    }

    public void hideCenterLoading() {
        AppUtil.run(()-> {
            if (llLoading != null) {
                llLoading.setVisibility(GONE);
            }
            Progress.hide();
        });
    }

    private LinearLayout llLoading;
    private void addLoadingView(){
        if (llLoading == null) {
            addView(View.inflate(mCurrentActivity, R.layout.layout_global_center_loading, null), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            llLoading = findViewById(R.id.ll_global_center_loading);
        }
    }
    /**
     * The context must be a BaseActivity, which is later used for inflation, dialogs,
     * runOnUiThread and startActivityForResult.
     */
    public WebOfficeDocEditorView(Context context) {
        super(context);
        mCurrentActivity = (BaseActivity) context;
    }

    public void init(String fileurl, String filename, EditorListener editorlistener){
        this.listener = editorlistener;
        this.url = fileurl;
        this.filename = filename;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        //WebView 설정
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new EditorWebViewClient());
        // The chrome client handles the page's file-chooser requests.
        setWebChromeClient(new EditorChromeClient());

        //JS 연동
        addJavascriptInterface(new WebViewBridge(), JAVASCRIPT_INTERFACE);

        //전자문서 받기
        loadUrl(url);
        // The overlay stays up until the page posts docloaded, since this class's onPageFinished
        // does not hide it.
        showCenterLoading();


        if (AppUtil.isDebug()) {
            //웹 콘텐츠 디버깅 허용
            WebView.setWebContentsDebuggingEnabled(true);
        }

         // Created last; touch dispatch, key dispatch and closeEditor all use it.
         activityTouchListener = new ActivityTouchListener(mCurrentActivity, this);
        isDocLoaded = false;
    }
    /**
     * Called from the JavaScript bridge, which WebView runs off the UI thread. For
     * {"action":"save","url":"u"} this calls handleMsg("u","save"). If the JSON is malformed or
     * has no action key, getString throws, cmd stays null and the message is dropped.
     */
    private void onPostMessage(String msg) {
        Log.e("ContentValues", msg);
        JSONObject data = null;
        String cmd = null;
        String url = null;
        try {
            data = new JSONObject(msg);
            cmd = data.getString("action");
            if (data.has("url")) {
                url = data.getString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data == null || cmd == null) {
            return;
        }
        handleMsg(url, cmd);
    }

    /**
     * saveurl is null when the page sent no url, and actions not listed here are ignored. The
     * listener is called on the bridge thread.
     */
    private void handleMsg(String url, String action){
        HashMap<String ,String > params = new HashMap<>();
        params.put("saveurl",url);
        params.put("filename", filename);
        params.put("action", action);
        if (action.equals("init")){
            //문서편집기가 시작되었다
            listener.onEditorCmd(params);
        } else  if (action.equals("docloaded")) {
            //문서 로딩이 완료된 상태
            isDocLoaded = true;
            hideCenterLoading();
        }
        else if(action.equals("changed")){
            //문서가 수정되었다
            docChanged(params);
        } else if (action.equals("save")) {
            //문서 저장 결과 전달
            docSaved(params);
        } else if (action.equals("quit")) {
            //편집기 종료 요청(url 이 있으면 확인 대화상자 표시)
            if (url == null) {
                // A quit without a url closes at once; with a url the dialog is built on the UI
                // thread, because dialogs must be shown there.
                closeEditor();
            } else {
                mCurrentActivity.runOnUiThread(() -> showDialog(params));
            }
        }
    }


    private void docSaved(final HashMap<String ,String > params) {
        listener.onEditorCmd(params);
    }

    private void docChanged(final HashMap<String ,String > params) {
        // An edit counts as user activity for ActivityTouchListener.
        activityTouchListener.userActive();
    }

    public void quitEditor(){
        js_quitEditor();
    }

    /**
     * 편집기를 나갈 때 저장 결과를 처리할지 확인하는 대화상자
     */
    private void showDialog(HashMap<String ,String > params) {
        // A tap outside does not dismiss the dialog, so the quit or cancel button normally
        // decides.
        View dialogView = LayoutInflater.from(mCurrentActivity).inflate(R.layout.doc_editor_dialog, null, false);
        AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity)
                .setView(dialogView)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialogView.findViewById(R.id.quit).setOnClickListener(v -> {
            UIUtil.closeDialog(dialog);
            if (params.get("saveurl") == null) {
                closeEditor();
                return;
            }
            // Stops activity tracking and hands the quit params with saveurl to the host, which
            // then takes over closing.
            activityTouchListener.close();
            listener.onEditorCmd(params);
        });
        dialogView.findViewById(R.id.cancel).setOnClickListener(v -> {
            UIUtil.closeDialog(dialog);
            // Cancel also closes the editor, but without giving the save URL to the host.
            closeEditor();
        });
        dialog.show();
    }

    /**
     * 편집기를 닫는다
     */
    public void closeEditor() {
        // Tracking is stopped before the host is told to close.
        activityTouchListener.close();
        listener.onEditorClose();
    }

    /**
     * 사진선택
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private static final int FILECHOOSER_RESULTCODE = 101;

    /**
     * Must be forwarded from the activity's onActivityResult. With code 101, RESULT_OK and data,
     * the picked URIs are processed to at most 1000x1000 at quality 80. In every other case a
     * pending callback receives null. Every branch clears the callback so that the next chooser
     * request can store a new one.
     */
    public void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadCallbackAboveL != null) {
            if(resultCode == Activity.RESULT_OK && data != null){
                List<Uri> list = Utils.collectUrisFromData(data);
                ImageOption option = new ImageOption();
                option.maxWidth = 1000;
                option.maxHeight = 1000;
                option.quality = 80;
                Uri[] rets = Utils.getProcessList(list, option, mCurrentActivity);
                mUploadCallbackAboveL.onReceiveValue(rets);
                mUploadCallbackAboveL = null;
            }
            else{
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        }
        else{
            if (mUploadCallbackAboveL != null) mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
    }

    /**
     * 문서 저장 요청
     */
    public void saveDoc() {
        // Runs the page's doSave().
        js_startDownload(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch reports activity before normal dispatch.
        activityTouchListener.userActive();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each key event reports activity the same way.
        activityTouchListener.userActive();
        return super.dispatchKeyEvent(event);
    }

    /**
     * For example, execJSMethod("foo") runs js_foo() in the page.
     */
    public void execJSMethod( String method){
        execJavascript("js_" + method + "()");
    }

    /**
     * 전자문서 저장 요청
     */
    private void js_startDownload(int isQuit) {
         execJavascript("doSave()");
    }

    /**
     * 문서 편집기를 닫습니다(필요하면 파일 저장)
     */
    private void js_quitEditor() {
        execJavascript("doSaveQuit()");
    }

    /**
     * JavaScript 호출
     */
    private void execJavascript(final String script) {
        // Callers include the bridge thread, and WebView calls must be made on the UI thread.
        mCurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The script is URL-encoded, so doSave() is sent as doSave%28%29. UTF-8 is a
                    // standard charset, so the catch block is not reached.
                    loadUrl("javascript:" + URLEncoder.encode(script, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * JS 브리지 클래스
     */
    protected class WebViewBridge {
        @JavascriptInterface
        public void postMessage(String msg) {
            // Exposed to page script as ReactNativeWebView.postMessage.
            onPostMessage(msg);
        }
    }
    /**
     * JS 브리지 이름
     */
    protected static final String JAVASCRIPT_INTERFACE = "ReactNativeWebView";

    protected class EditorWebViewClient extends WebViewClient {
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Passes every request through unchanged, with no FontCache lookup.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hiding the loading state waits for the page's docloaded message.
            super.onPageFinished(view, url);
        }
    }

    protected class EditorChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Kept until onActivityResultAboveL delivers a result; returning true tells the
            // WebView that the app will call it.
            mUploadCallbackAboveL = filePathCallback;
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            // Only images are offered, and the result comes back under request code 101.
            mCurrentActivity.startActivityForResult(Intent.createChooser(i, "图片选择"), FILECHOOSER_RESULTCODE);
            return true;
        }
    }
}
