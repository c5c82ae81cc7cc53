/*
 * Hosts a web-based document editor in a WebView and ties it to native saving, image picking and
 * session recovery. Native code drives the page by loading javascript: URLs that call js_
 * functions. The page answers through postMessage on the injected ReactNativeWebView object,
 * sending JSON whose action field handleMsg dispatches. An ActivityTouchListener created in init
 * turns idle intervals into automatic saves and a closing keyboard into an input-hide call. Edits
 * store the page URL, file name and save path in AppStorage so getLastSession can offer them
 * again.
 */
package com.priratra.globallibs.doceditor;

import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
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

import androidx.appcompat.app.AppCompatActivity;

import com.priratra.globallibs.AppStorage;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.R;
import com.priratra.globallibs.file.ImageOption;
import com.priratra.globallibs.listener.IDialogListener;
import com.priratra.globallibs.listener.IGetDataListener;
import com.priratra.globallibs.misc.HelperFunc;
import com.priratra.globallibs.ui.dialog.Loading;
import com.priratra.globallibs.ui.dialog.TipDialog;
import com.priratra.globallibs.ui.dialog.Tips;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DocEditorView extends WebView implements ActivityTouchListener.OnUserEventListener {
    /**
     * onEditorCmd receives a map with the keys saveurl, filename and action; saveurl is null when
     * the page message carried no url.
     */
    public interface EditorListener {
        void onEditorClose();
        void onEditorCmd(HashMap<String, String> map);
    }

    /**
     * Keys of the recovery record. Only SESSION_KEY gets an expiry and only it is removed by
     * clearSession, and getLastSession treats its absence as meaning there is no session.
     */
    private final static String SESSION_KEY = "DocEditorView_SESSION";
    private final static String SESSION_FILENAME_KEY = "DocEditorView_FILENAME_SESSION";
    private final static String SESSION_SAVEPATH_KEY = "DocEditorView_SAVEPATH_SESSION";

    /**
     * Lifetime given to AppStorage for the stored URL: 60 * 60 = 3600 seconds.
     */
    private final static int SESSION_EXPIRE = 60 * 60; //s
    /**
     * Request code for the image picker; onActivityResultAboveL fills the pending upload callback
     * only for results carrying this code.
     */
    private final static int FILECHOOSER_RESULTCODE = 101;
    private String url;
    private String filename;
    private String save_filepath;
    private EditorListener listener;
    /**
     * isDocLoaded is set only by the page's docloaded message and isDocChanged only by changed;
     * saveDoc and quitEditor act only when both are true.
     */
    private boolean isDocLoaded = false;
    private boolean isDocChanged = false;
    private AppCompatActivity mCurrentActivity;
    private LinearLayout llLoading;
    /**
     * Holds the WebView's file-chooser callback from onShowFileChooser until the host activity
     * forwards its result to onActivityResultAboveL, which answers and clears it.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private ActivityTouchListener activityTouchListener;

    protected static final String JAVASCRIPT_INTERFACE = "ReactNativeWebView";

    protected class WebViewBridge {
        @JavascriptInterface
        public void postMessage(String string) {
            onPostMessage(string);
        }
    }

    protected class EditorChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that the app now owns filePathCallback. The accept
            // types in fileChooserParams are ignored and only images are offered.
            mUploadCallbackAboveL = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            Intent chooser = Intent.createChooser(intent,"图片选择");

            mCurrentActivity.startActivityForResult(chooser,FILECHOOSER_RESULTCODE);
            return true;

        }
    }

    protected class EditorWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            // When FontCache returns a response for this URL it is served in place of a network
            // load; otherwise the default handling applies.
            WebResourceResponse response = FontCache.getCache(view.getContext(), url);
            if (response != null) {
                return response;
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Pairs with the showCenterLoading call at the end of init, hiding the overlay once
            // the editor page has finished loading.
            hideCenterLoading();
        }
    }

    public DocEditorView(Context context) {
        super(context);
        // The context must be an AppCompatActivity or this cast throws. The activity is later used
        // for dialogs, the picker, string lookups and UI-thread posts.
        mCurrentActivity = (AppCompatActivity)context;
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showCenterLoading() {
        showCenterLoading("");
    }

    public void showCenterLoading(String tip) {
        addLoadingView();
        if (llLoading != null) {
            llLoading.setVisibility(VISIBLE);
        }
    }

    public void hideCenterLoading() {
        if (llLoading != null) {
            llLoading.setVisibility(GONE);
        }
    }

    //只添加一次，后续不删除
    private void addLoadingView() {
        if (llLoading == null) {
            // The loading overlay covers the whole editor.
            addView(View.inflate(mCurrentActivity, R.layout.layout_global_center_loading, null), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            llLoading = findViewById(R.id.ll_global_center_loading);
        }
    }

    public void init(String url, String filename, String savepath, EditorListener listener) {
        this.listener = listener;
        this.url = url;
        this.filename = filename;
        this.save_filepath = savepath;
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new EditorWebViewClient());
        setWebChromeClient(new EditorChromeClient());
        // The bridge is registered before loadUrl because an injected object is visible only to
        // pages loaded after it was added.
        addJavascriptInterface(new WebViewBridge(), JAVASCRIPT_INTERFACE);
        loadUrl(url);
        showCenterLoading();
        // 开启调试 setWebContentsDebuggingEnabled 用于在Chrome浏览器上面模拟当前的页面，开发者只需要连接手机即可。
        if (AppUtil.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // activityTouchListener exists only from this point on. dispatchTouchEvent,
        // dispatchKeyEvent, docChanged and closeEditor all use it, so init must run before the
        // view takes input. Its idle countdown starts immediately.
        activityTouchListener = new ActivityTouchListener(mCurrentActivity, this);
        isDocLoaded = false;
    }

    private void onPostMessage(String msg) {
        Log.e(TAG, msg);
        String action = null;
        String saveurl = null;
        JSONObject jsonObject = null;

        // Malformed JSON, or JSON without an action, makes the parse throw and leaves action null,
        // so the message is only logged. url is optional and stays null when absent.
        try {
            jsonObject = new JSONObject(msg);
            action = jsonObject.getString("action");
            if (jsonObject.has("url")) {
                saveurl = jsonObject.getString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null && action != null) {
            handleMsg(saveurl, action);
        }
    }

    private void handleMsg(String saveurl, String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put("saveurl", saveurl);
        map.put("filename", filename);
        map.put("action", action);

        // Unknown actions match no branch and are ignored. For example, {"action":"quit"} with no
        // url closes at once, while a quit message with a url first asks whether to save.
        if (action.equals("init")) {
            listener.onEditorCmd(map);
        } else if (action.equals("docloaded")) {
            isDocLoaded = true;
        } else if (action.equals("changed")) {
            docChanged(map);
        }
        else if (action.equals("save")) {
            // A save message without a url downloads nothing in saveFile but still reaches the
            // listener through docSaved.
            saveFile(saveurl, false);
            docSaved(map);
        } else if (action.equals("quit")) {
            if (saveurl == null) {
                closeEditor();
            } else {
                // The dialog is shown on the UI thread because this path starts on the bridge
                // thread.
                mCurrentActivity.runOnUiThread(() -> showDialog(map));
            }
        }
    }

    private void docSaved(final HashMap<String, String> map) {
        listener.onEditorCmd(map);
    }

    private void docChanged(final HashMap<String, String> map) {
        // Every change rewrites the session record, which renews the stored URL's expiry. It also
        // counts as user activity, so the next idle tick skips saving.
        storeSession(this, filename, save_filepath);

        isDocChanged = true;
        activityTouchListener.userActive();
    }

    //保存并退出
    public void quitEditor() {
        // Asks the page to start a download with quit flag 1 only when a loaded document has
        // unsaved changes; otherwise the editor closes directly.
        if (isDocLoaded && isDocChanged) {
            js_startDownload(1);
        } else {
            closeEditor();
        }
    }

    private void showDialog(HashMap<String, String> map) {
        TipDialog.getInstance().show(mCurrentActivity.getString(R.string.SYS_HINT), mCurrentActivity.getString(R.string.SAVE_HINT), mCurrentActivity, new IDialogListener() {
            @Override
            public void onCancel() {
                closeEditor();
            }

            @Override
            public void onOK() {
                // OK forwards the quit map to the listener and saves with isquit true, so a
                // successful download ends in quitEditor; Cancel closes without saving.
                listener.onEditorCmd(map);
                saveFile(map.get("saveurl"), true);
            }
        });
    }

    public void closeEditor() {
        // The stored URL is dropped first so no recovery is offered, then the page releases its
        // editor. Next the timer and keyboard listener stop so no further autosave fires, and the
        // owner is told last.
        clearSession();
        js_ReleaseEditor();
        activityTouchListener.close();
        listener.onEditorClose();
    }

    public void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Any other request code answers the pending callback with no file.
        if (requestCode != FILECHOOSER_RESULTCODE
                || mUploadCallbackAboveL == null) {
            if (mUploadCallbackAboveL != null) mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
            return;
        }


        // The picked URIs are processed with these width, height and quality values before being
        // handed to the page. A cancelled pick or missing intent answers with null so the pending
        // chooser is still resolved.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            List<Uri> srclist = Utils.collectUrisFromData(intent);
            ImageOption option = new ImageOption();
            option.maxWidth = 1000;
            option.maxHeight = 1000;
            option.quality = 80;

            Uri[] dataUris = Utils.getProcessList(srclist, option, mCurrentActivity);
            mUploadCallbackAboveL.onReceiveValue(dataUris);
            mUploadCallbackAboveL = null;
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }

    //标记为保存
    public void saveDoc() {
        if (isDocLoaded && isDocChanged) {
            // The flag is cleared before the request, so a second idle tick with no new edits
            // sends nothing until a later changed message sets it again.
            isDocChanged = false;
            js_startDownload(0);
        }
    }

    public void resetDocChanged() {
        isDocChanged = false;
    }

    // ---------------touch and keyboard-------------
    @Override
    public void onKeyboardVisibilityChanged(boolean opened) {
        // Only a closing keyboard is forwarded to the page; opening is ignored.
        if (!opened){
            js_inputHide();
        }
    }

    @Override
    public void onUserLeave() {
        //保存文档
        saveDoc();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch or key event reaching this view sets the activity flag, so the next idle tick
        // does not save.
        activityTouchListener.userActive();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        activityTouchListener.userActive();
        return super.dispatchKeyEvent(event);
    }

    // ---------------javascript-------------

    public void execJSMethod(String funName) {
        // For example, execJSMethod("inputHide") runs js_inputHide() in the page.
        execJavascript("js_" + funName + "()");
    }
    private void js_ReleaseEditor() {
        execJavascript("js_releaseEditor()");
    }

    private void js_startDownload(int isquit) {
        execJavascript("js_startDownload(" + isquit + ")");
    }

    private void js_inputHide() {
        execJavascript("js_inputHide()");
    }

    private void execJavascript(String script) {
        // Posted to the UI thread because WebView calls belong there, and callers include the
        // Timer thread and the bridge thread.
        mCurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The script is URL-encoded before being placed in the javascript: URL; for
                    // example js_startDownload(1) becomes js_startDownload%281%29.
                    loadUrl("javascript:" + URLEncoder.encode(script, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    //----------common----------
    private void saveFile(String saveurl, boolean isquit) {
        // Without a save URL from the page there is nothing to download, so neither the loading
        // indicator nor a tip is shown.
        if (saveurl == null) return;

        Loading.show(mCurrentActivity, 300);
        HelperFunc.safedownload(saveurl, save_filepath, new IGetDataListener<String>() {
            @Override
            public void onSuccess(String data) {
                // Success clears the stored URL at once, while the UI updates wait 1000 ms. After
                // resetDocChanged, a quitting save calls quitEditor, which then finds isDocChanged
                // false and goes straight to closeEditor.
                DocEditorView.clearSession();
                AppUtil.runDelay(1000, () -> {
                    Loading.hide();
                    Tips.tip(mCurrentActivity, R.string.doc_saved_success);
                    resetDocChanged();

                    if (isquit) {
                        quitEditor();
                    }
                });
            }

            @Override
            public void onFailure(Object log) {
                // Failure leaves the session record in place, so getLastSession can still return
                // it.
                AppUtil.runDelay(1000, () -> {
                    Loading.hide();
                    Tips.tip(mCurrentActivity, R.string.sys_failed);
                });
            }
        });
    }

    private static void storeSession(DocEditorView docEditorView, String filename, String savepath) {
        AppUtil.d("storeSession");
        AppUtil.run(() -> {
            // getUrl is read inside the task handed to AppUtil.run. Only the URL is stored with
            // SESSION_EXPIRE; the file name and save path are stored without an expiry.
            AppStorage.putString(SESSION_KEY, docEditorView.getUrl(), SESSION_EXPIRE);
            AppStorage.putString(SESSION_FILENAME_KEY, filename);
            AppStorage.putString(SESSION_SAVEPATH_KEY, savepath);
        });
    }

    public static String[] getLastSession() {
        // Returns url, file name and save path in the same order as init's parameters, or null
        // when no URL is stored. The other two keys are not checked.
        String url = AppStorage.getString(SESSION_KEY);
        if (url == null) return null;
        String filename = AppStorage.getString(SESSION_FILENAME_KEY);
        String savepath = AppStorage.getString(SESSION_SAVEPATH_KEY);
        return new String[] {url, filename, savepath};
    }

    public static void clearSession() {
        AppUtil.d("clearSession");
        // Only the URL key is removed; the file name and save path stay stored, but getLastSession
        // no longer returns them.
        AppStorage.remove(SESSION_KEY);
    }
}
