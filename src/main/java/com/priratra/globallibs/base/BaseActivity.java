/*
 * Gives activities one place to pick files, take photos, open the album, run speech recognition,
 * show tips and loading dialogs, and style the status bar. Picker and speech requests start here,
 * and their answers come back through onActivityResult, which passes each result on to the file
 * helper and, once speech has been used, to the speech helper. Every AppEvent callback added
 * through addListener is remembered so that onDestroy can unregister it; after onDestroy the
 * listener map is null and must not be touched.
 */
package com.priratra.globallibs.base;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.R;
import com.priratra.globallibs.event.AppEvent;
import com.priratra.globallibs.event.AppEventCallback;
import com.priratra.globallibs.file.FileInfo;
import com.priratra.globallibs.file.FilePickListener;
import com.priratra.globallibs.file.FileSelector;
import com.priratra.globallibs.listener.IGetDataListener;
import com.priratra.globallibs.misc.SpeechRecognize;
import com.priratra.globallibs.permission.PermissionTool;
import com.priratra.globallibs.ui.dialog.Loading;
import com.priratra.globallibs.ui.dialog.Tips;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * Base activity that routes activity results to the file and speech helpers, and permission results
 * to PermissionTool, and tracks event listeners in evtlist so they can be unregistered in onDestroy.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * In this class it is only assigned in onActivityResult, so it stays null until the first
     * activity result arrives.
     */
    protected AppCompatActivity context;
    private FileSelector filetool = new FileSelector();
    /**
     * Created on the first speechRecognize call; until then it is null, which is why
     * onActivityResult checks it before forwarding.
     */
    private SpeechRecognize speechRecognize;
    /**
     * Keyed by event id, so it holds one callback per id: adding a second callback for the same id
     * replaces the stored one, and only the stored one is unregistered in onDestroy.
     */
    public HashMap<Integer, AppEventCallback> evtlist = new HashMap<>();

    public BaseActivity() {

    }

    /**
     * The picked files are not handed to the caller's listener directly; the call is wrapped in
     * AppUtil.execAfterOpenAdComplete. Camera and album results skip this wrapper and go straight
     * to their listener.
     */
    public void openFile(final String mimetype, final FilePickListener listener) {
        filetool.openFile(this, mimetype, new FilePickListener() {
            @Override
            public void onOpenFile(List<FileInfo> files) {
                AppUtil.execAfterOpenAdComplete(() -> {
                    listener.onOpenFile(files);
                });
            }
        });
    }

    /**
     * Same as the single-type version, but several mime types are offered at once.
     */
    public void openFile(final String[] mimetypes, final FilePickListener listener) {
        filetool.openFile(this, mimetypes, new FilePickListener() {
            @Override
            public void onOpenFile(List<FileInfo> files) {
                AppUtil.execAfterOpenAdComplete(() -> {
                    listener.onOpenFile(files);
                });
            }
        });
    }

    public void openCamera(final String ext, final FilePickListener listener) {
        filetool.openCamera(this, ext, listener);
    }

    public void openFrontCamera(final String ext, final FilePickListener listener) {
        filetool.openFrontCamera(this, ext, listener);
    }

    public void openAlbum(final String mimetype, final FilePickListener listener) {
        filetool.openAlbum(this, mimetype, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultData) {
        AppUtil.d("onActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, resultData);
        this.context = this;
        if (this.filetool != null) {
            this.filetool.onResult(requestCode, resultCode, resultData);
        }

        if (this.speechRecognize != null) {
            this.speechRecognize.onResult(this, requestCode, resultCode, resultData);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs after the framework's own handling so PermissionTool sees the same results the
        // activity did.
        PermissionTool.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Calls toString on the argument, so passing null throws NullPointerException.
     */
    public void tip(Object str) {
        Tips.tip(this, str.toString());
    }

    public void tip(int resid) {
        Tips.tip(this, resid);
    }

    public void tipSysErr() {
        Tips.tip(this, R.string.sys_failed);
    }

    protected void initStatusBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                .init();
    }

    protected void initStatusBar(boolean isDarkFont, View statusBarView) {
        ImmersionBar.with(this)
                .statusBarDarkFont(isDarkFont)   //状态栏字体是否深色，不写默认为亮色
                .statusBarView(statusBarView)
                .init();
    }

    protected void initStatusBar(boolean isDarkFont) {
        ImmersionBar.with(this)
                .statusBarDarkFont(isDarkFont)   //状态栏字体是否深色，不写默认为亮色
                .init();
    }

    /**
     * The callback is registered with AppEvent before it is recorded. Because the test uses ||, an
     * entry is stored when either the id or the callback is non-null.
     */
    public void addListener(final Integer evtid, final AppEventCallback listener) {
        AppEvent.getInstance().addListener(evtid, listener);

        if (listener != null || evtid != null) {
            this.evtlist.put(evtid, listener);
        }
    }

    /**
     * The map entry is removed by id alone, whichever callback is passed.
     */
    public void removeListener(final Integer evtid, final AppEventCallback listener) {
        AppEvent.getInstance().removeListener(evtid, listener);
        this.evtlist.remove(evtid);
    }

    /**
     * 语音识别，返回一个列表
     */
    public void speechRecognize(String title, String lang, IGetDataListener<List<String>> speechListener) {
        if(speechRecognize == null) {
            speechRecognize = new SpeechRecognize();
        }

        speechRecognize.speechRecognize(this, title, lang, speechListener);
    }

	public void showLoading() {
		Loading.show(this);
	}

	public void hideLoading() {
		Loading.hide(this);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters each remembered id/callback pair from the shared AppEvent instance so the
        // singleton stops calling back into a destroyed activity.
        Iterator<Entry<Integer, AppEventCallback>> iterator = evtlist.entrySet().iterator();
        Entry<Integer, AppEventCallback> e;

        while (iterator.hasNext()) {
            e = iterator.next();
            AppEvent.getInstance().removeListener(e.getKey(), e.getValue());
        }
        evtlist.clear();
        // Any addListener or removeListener call after this point throws NullPointerException.
        evtlist = null;
    }
}
