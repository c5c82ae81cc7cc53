/*
 * Shows a file picker as a DialogFragment, with the static instance field keeping it to one at a
 * time. The static entry points choose a view type, which is the ZH or GOOGLE variant of doc,
 * audio or image, by calling needAdditionalTab. They may then pass through FileChooser or
 * QWFileChooser, and finally either open the system picker through the shared FileSelector
 * (picktype 1) or ask for storage access and create this dialog (picktype 0). Inside the dialog,
 * initUI wires up a file-type controller, a directory controller, a search box and an adapter.
 * Choosing a directory scans on a background thread, and updateAdapter then hands the list to the
 * adapter and hides Loading. The host activity has to pass its results into onActivityResult so
 * that granted permissions resume a held scan and FileSelector receives its files.
 */
package com.priratra.globallibs.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.R;
import com.priratra.globallibs.base.BaseActivity;
import com.priratra.globallibs.constant.FileMIME;
import com.priratra.globallibs.file.FileInfo;
import com.priratra.globallibs.file.FileSearcher;
import com.priratra.globallibs.file.FileSelector;
import com.priratra.globallibs.listener.IFilePickerListener;
import com.priratra.globallibs.listener.IQWFilePickerListener;
import com.priratra.globallibs.listener.IQWSelectListener;
import com.priratra.globallibs.listener.ISelectListener;
import com.priratra.globallibs.permission.FilePickerPermission;
import com.priratra.globallibs.permission.PermissionTool;
import com.priratra.globallibs.ui.UIUtil;
import com.priratra.globallibs.ui.dialog.filepicker.FileChooser;
import com.priratra.globallibs.ui.dialog.filepicker.FilePickerAdapter;
import com.priratra.globallibs.ui.dialog.filepicker.FilePickerAdapterBase;
import com.priratra.globallibs.ui.dialog.filepicker.FilePickerAudioAdapter;
import com.priratra.globallibs.ui.dialog.filepicker.FilePickerDirController;
import com.priratra.globallibs.ui.dialog.filepicker.FilePickerImageAdapter;
import com.priratra.globallibs.ui.dialog.filepicker.FilePickerTypeController;
import com.priratra.globallibs.ui.dialog.filepicker.QWFileChooser;

import java.util.List;

public class FilePickerDialog extends DialogFragment {

    /**
     * In these view types the units digit picks the directory set (1 gives DIRS_ZH, 2 gives
     * DIRS_GOOGLE) and the tens digit picks the adapter in initUI (0 doc, 1 audio, 2 image); for
     * example, 22 is an image grid with only the phone directory.
     */
    public final static int TYPE_ZH_DOC = 1;
    public final static int TYPE_GOOGLE_DOC = 2;
    public final static int TYPE_ZH_AUDIO = 11;
    public final static int TYPE_GOOGLE_AUDIO = 12;
    public final static int TYPE_ZH_IMAGE = 21;
    public final static int TYPE_GOOGLE_IMAGE = 22;

    // 0:手机, 1:微信, 2:QQ
    public final static int[] DIRS_ZH = new int[]{FilePickerDirController.PHONE, FilePickerDirController.WECHAT, FilePickerDirController.QQ};
    /**
     * GOOGLE view types get only the phone directory, so the directory bar has a single entry.
     */
    public final static int[] DIRS_GOOGLE = new int[]{FilePickerDirController.PHONE};
    private static final String TAG = "filepicker_dialog";
    /**
     * Directory whose scan waits for the root storage permission; -1 means none is pending.
     * onDirSeleceted sets it and resumeHoldDirSeach consumes it.
     */
    private int holdDirType = -1;
    private AppCompatActivity activity;
    private LinearLayout typeContainer;
    private View view;
    /**
     * Extensions for every type in fileTypeList. They serve as the full filter when FILE_TYPE_ALL
     * is chosen and as the scan filter for each directory.
     */
    private String all_exts[];
    private SearchView searchView;
    private int[] fileTypeList;
    private IFilePickerListener listener;
    private RecyclerView recyclerView1;
    private FilePickerAdapterBase adapter;
    private LinearLayout dirContainer;
    private LinearLayout bottomContainer;
    private FilePickerTypeController typeController;
    private FilePickerDirController dirController;
    /**
     * One of the TYPE_* values; it decides the layout manager, the directory set and the adapter
     * class.
     */
    private int viewType;
    private LinearLayout btnRefresh;
    /**
     * At 1, each tap is reported at once and the submit bar is hidden; above 1, picks accumulate
     * in the adapter until btn_submit is pressed.
     */
    private int maxSelected = 1;

    /**
     * Static so that the static show path for picktype 1 and the static onActivityResult reach the
     * same selector that started the system picker.
     */
    static FileSelector filetool = new FileSelector();

    public FilePickerDialog() {
    }

    /**
     * Stores the values that initUI reads later; showAdvancePicker is the only caller and sets
     * listener straight after.
     */
    public FilePickerDialog(AppCompatActivity activity,
                            int viewType,
                            int[] fileTypeList,
                            int maxSelected) {
        this.viewType = viewType;
        this.fileTypeList = fileTypeList;
        this.activity = activity;
        this.maxSelected = maxSelected;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FilePickerDialog);
        UIUtil.closeIfRecreated(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the listener means no selection is delivered to the caller after the fragment
        // is gone.
        listener = null;
        // One the system takes down with its activity no longer blocks the next show.
        if (instance == this) instance = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //加载布局文件
        view = inflater.inflate(R.layout.dialog_filepicker, null);
        initUI();
        return view;
    }

    void initUI() {
        dirContainer = view.findViewById(R.id.dir_container);
        typeContainer = view.findViewById(R.id.type_container);
        recyclerView1 = view.findViewById(R.id.recyclerView1);
        bottomContainer = view.findViewById(R.id.ll_bottom);
        searchView = view.findViewById(R.id.searchview);
        btnRefresh = view.findViewById(R.id.ll_refresh);
        all_exts = FileMIME.getExts(fileTypeList);

        Context context = requireContext();
        // The bottom bar holds btn_submit, which is needed only when more than one file may be
        // picked.
        bottomContainer.setVisibility(maxSelected > 1 ? View.VISIBLE : View.GONE);

        // Images are laid out in a 3-column grid; documents and audio use a vertical list with
        // dividers.
        if (viewType == TYPE_ZH_IMAGE || viewType == TYPE_GOOGLE_IMAGE) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            recyclerView1.setLayoutManager(layoutManager);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView1.setLayoutManager(layoutManager);
            recyclerView1.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }

        // Each branch pairs a directory set with an adapter class; for example, TYPE_ZH_AUDIO (11)
        // gives DIRS_ZH and FilePickerAudioAdapter.
        int[] dirs = new int[]{FilePickerDirController.PHONE};
        if (viewType == TYPE_ZH_DOC) {
            dirs = DIRS_ZH;
            adapter = new FilePickerAdapter();
        } else if (viewType == TYPE_GOOGLE_DOC) {
            dirs = DIRS_GOOGLE;
            adapter = new FilePickerAdapter();
        } else if (viewType == TYPE_ZH_AUDIO) {
            dirs = DIRS_ZH;
            adapter = new FilePickerAudioAdapter();
        } else if (viewType == TYPE_GOOGLE_AUDIO) {
            dirs = DIRS_GOOGLE;
            adapter = new FilePickerAudioAdapter();
        } else if (viewType == TYPE_ZH_IMAGE) {
            dirs = DIRS_ZH;
            adapter = new FilePickerImageAdapter();
        } else if (viewType == TYPE_GOOGLE_IMAGE) {
            dirs = DIRS_GOOGLE;
            adapter = new FilePickerImageAdapter();
        }
        adapter.maxSelected = maxSelected;
        recyclerView1.setAdapter(adapter);
        // In single-select mode each adapter selection goes straight to the caller's listener;
        // with maxSelected above 1 it is ignored here and btn_submit delivers the whole set.
        adapter.setListener(selected -> {
            if (maxSelected <= 1) {
                listener.onSelected(selected);
            }
        });

        //初始化文件类型控制器
        typeController = new FilePickerTypeController(typeContainer, fileTypeList, new ISelectListener<Integer>() {
            @Override
            public void onOK(Integer filetype) {
                // A file-type tab narrows the adapter's extensions without rescanning.
                onFileTypeSeleceted(filetype);
            }

            @Override
            public void onCancel() {

            }
        });

        //初始化文件夹控制器
        dirController = new FilePickerDirController(dirContainer, dirs, new ISelectListener<Integer>() {
            @Override
            public void onOK(Integer dirtype) {
                // Choosing a directory starts a fresh scan, which may wait on a permission first.
                onDirSeleceted(dirtype);
            }

            @Override
            public void onCancel() {

            }
        });

        //按搜索关键字过滤文件
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke is passed to the adapter's filter; returning false leaves the
                // SearchView's default handling in place.
                adapter.setKeyword(newText);
                return false;
            }
        });

        view.findViewById(R.id.btn_close).setOnClickListener(v -> {
            // The static hide dismisses whichever picker is held in instance and clears it.
            hide(activity);
        });

        view.findViewById(R.id.btn_submit).setOnClickListener(v -> {
            // Hands over the adapter's current selection; this handler does not dismiss the
            // dialog.
            listener.onSelected(adapter.getSelected());
        });

        //刷新
        btnRefresh.setOnClickListener(view -> refreshFiles());

        initSearchView();
    }

    /**
     * Shows Loading, rescans the storage root, then reruns the scan for the selected directory;
     * that scan's updateAdapter hides Loading again.
     */
    void refreshFiles() {
        Loading.show(activity);
        // 可以刷新文件缓存
        FileSearcher.scanRoot(result -> {
            onDirSeleceted(dirController.selectedType);
        });
    }


    void initSearchView() {
        searchView.setIconifiedByDefault(false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Clearing instance here lets the show family open a picker again after any kind of
        // dismissal.
        instance = null;
        super.onDismiss(dialog);
    }

    /**
     * The WECHAT and QQ directories need the root storage permission. Without it, the permission
     * is requested and dirtype is held so that resumeHoldDirSeach can retry once onActivityResult
     * reports the grant.
     */
    void onDirSeleceted(int dirtype) {
        if (dirtype == FilePickerDirController.WECHAT ||
                dirtype == FilePickerDirController.QQ) {
            //获取微信/QQ文件夹的文件需要root存储权限
            if (!FilePickerPermission.hasRootStoragePermission(activity)) {
                FilePickerPermission.requestRootStoragePermission(activity);
                holdDirType = dirtype;
                return;
            }
        }
        // Loading is shown before the background work, and updateAdapter hides it when the list
        // arrives.
        Loading.show(activity);
        AppUtil.newThread(() -> {
            // The phone directory first runs scanFilesByExt and reads the matching files in its
            // callback; WECHAT and QQ read straight from WX_DIR or QQ_DIR.
            if (dirtype == FilePickerDirController.PHONE) {
                FileSearcher.scanFilesByExt(all_exts, result -> {
                    List<FileInfo> flist = FileSearcher.getDocumentFiles(all_exts);
                    updateAdapter(dirtype, flist);
                });
            } else if (dirtype == FilePickerDirController.WECHAT) {
                List<FileInfo> flist = FileSearcher.getDocumentFiles(all_exts, FileSearcher.WX_DIR);
                updateAdapter(dirtype, flist);
            } else if (dirtype == FilePickerDirController.QQ) {
                List<FileInfo> flist = FileSearcher.getDocumentFiles(all_exts, FileSearcher.QQ_DIR);
                updateAdapter(dirtype, flist);
            }
        });
    }

    /**
     * Called from the background thread or a scan callback. It does the count, the adapter data
     * and the Loading hide together inside AppUtil.run with the activity.
     */
    void updateAdapter(final int dirtype, final List<FileInfo> flist) {
        AppUtil.run(activity, () -> {
            dirController.setFileCount(dirtype, flist.size());
            adapter.setData(flist);
            Loading.hide();
        });
    }

    /**
     * holdDirType is reset before the retry, so a second call does nothing. onDirSeleceted checks
     * the permission again and may hold once more.
     */
    public void resumeHoldDirSeach() {
        if (holdDirType < 0) return;
        int dirType = holdDirType;
        holdDirType = -1;
        // The retry runs after a 100 delay through AppUtil.runDelay.
        AppUtil.runDelay(100, () -> {
            onDirSeleceted(dirType);
        });
    }

    void onFileTypeSeleceted(int filetype) {
        // FILE_TYPE_ALL restores every extension in all_exts; any other type filters to that
        // type's extensions alone.
        if (filetype == FileMIME.FILE_TYPE_ALL) {
            adapter.setExts(all_exts);
        } else {
            String exts[] = FileMIME.getExts(new int[]{filetype});
            adapter.setExts(exts);
        }
    }

    /**
     * 让用户选择选择器的样式
     */
    public static void show(AppCompatActivity activity, int viewType,
                            final int[] fileTypeList,
                            final int maxSelected,
                            final IFilePickerListener listener) {
        // Ignored while a picker exists. Otherwise FileChooser lets the user pick the style, and
        // its picktype is passed to the six-argument show.
        if (instance != null) return;
        FileChooser.show(activity, new ISelectListener<Integer>() {
            @Override
            public void onOK(Integer picktype) {
                FileChooser.hide();
                // Argument order here is picktype, then viewType; the four trailing values are
                // forwarded unchanged.
                show(activity, picktype, viewType, fileTypeList, maxSelected, listener);
            }

            @Override
            public void onCancel() {
                FileChooser.hide();
            }
        });
    }

    public static void showQW(AppCompatActivity activity, int viewType,
                              final int[] fileTypeList,
                              final int maxSelected,
                              final IFilePickerListener listener,
                              final IQWFilePickerListener qw_listener) {
        if (instance != null) return;
        // Like show, but the chooser offers a QW option that hands control to qw_listener, and a
        // browse option that goes straight to the in-app picker.
        QWFileChooser.show(activity, new IQWSelectListener<Integer>() {
            @Override
            public void onCancel() {
                QWFileChooser.hide();
            }

            @Override
            public void onQW() {
                // The chooser is not hidden on this path; qw_listener.onWX takes over from here.
                qw_listener.onWX();
            }

            @Override
            public void onBrowser() {
                QWFileChooser.hide();
                show(activity, 0, viewType, fileTypeList, maxSelected, listener);
            }
        });
    }

    public static void show(AppCompatActivity activity,
                            int picktype,
                            int viewType,
                            int[] fileTypeList,
                            int maxSelected,
                            IFilePickerListener listener) {
        if (instance != null) return;
        // picktype 0 opens the in-app dialog after storage access, 1 opens the system picker, and
        // -1 returns to the style chooser; any other value does nothing.
        if (picktype == 0) {
            showAdvancePicker(activity, viewType, fileTypeList, maxSelected, listener);
        } else if (picktype == 1) {
            // The system picker is filtered by MIME types derived from fileTypeList, and its
            // result reaches filetool through onActivityResult.
            String mimes[] = FileMIME.getMimeTypes(fileTypeList);
            filetool.openFile(activity, mimes, list -> {
                listener.onSelected(list);
            });
        } else if (picktype == -1) {
            show(activity, viewType, fileTypeList, maxSelected, listener);
        }
    }

    public static void show(BaseActivity activity,
                            int maxSelected,
                            final int[] fileTypeList,
                            IFilePickerListener listener) {
        // Uses the ZH doc layout with extra directories unless needAdditionalTab says the phone
        // directory is enough.
        int fileType = TYPE_ZH_DOC;
        if (!FilePickerDialog.needAdditionalTab()) fileType = TYPE_GOOGLE_DOC;
        show(activity, fileType, fileTypeList, maxSelected, listener);
    }

    /**
     * True only when this is not a Google build and the root storage permission is needed; both
     * checks must pass before the extra directories are offered.
     */
    public static boolean needAdditionalTab() {
        if (AppUtil.isGoogle()) return false;
        if (!FilePickerPermission.needRootStoragePermission()) return false;
        return true;
    }

    /**
     * Same flow as the BaseActivity overload: the view type comes from needAdditionalTab and the
     * types are fixed to word, excel, ppt and pdf.
     */
    public static void showDocs(AppCompatActivity activity, int maxSelected,
                                IFilePickerListener listener) {
        int fileType = TYPE_ZH_DOC;
        if (!FilePickerDialog.needAdditionalTab()) fileType = TYPE_GOOGLE_DOC;
        show(activity, fileType,
                new int[]{FileMIME.FILE_TYPE_WORD, FileMIME.FILE_TYPE_EXCEL, FileMIME.FILE_TYPE_PPT, FileMIME.FILE_TYPE_PDF},
                maxSelected, listener);
    }

    public static void showDocs(BaseActivity activity, int maxSelected,
                                IFilePickerListener listener) {
        int fileType = TYPE_ZH_DOC;
        if (!FilePickerDialog.needAdditionalTab()) fileType = TYPE_GOOGLE_DOC;
        show(activity, fileType,
                new int[]{FileMIME.FILE_TYPE_WORD, FileMIME.FILE_TYPE_EXCEL, FileMIME.FILE_TYPE_PPT, FileMIME.FILE_TYPE_PDF},
                maxSelected, listener);
    }

    public static void showPhotos(BaseActivity activity, int maxSelected,
                                  IFilePickerListener listener) {
        int fileType = TYPE_ZH_IMAGE;
        if (!FilePickerDialog.needAdditionalTab()) fileType = TYPE_GOOGLE_IMAGE;
        show(activity, fileType,
                new int[]{FileMIME.FILE_TYPE_IMAGE},
                maxSelected, listener);
    }

    public static void showAudios(BaseActivity activity, int maxSelected,
                                  IFilePickerListener listener) {
        int fileType = TYPE_ZH_AUDIO;
        if (!FilePickerDialog.needAdditionalTab()) fileType = TYPE_GOOGLE_AUDIO;
        show(activity, fileType,
                new int[]{FileMIME.FILE_TYPE_AUDIO},
                maxSelected, listener);
    }

    public static void showAudiosQW(BaseActivity activity, int maxSelected,
                                  IFilePickerListener listener,
                                  IQWFilePickerListener qw_listener) {
        // Google builds skip the QW chooser and use the plain audio picker.
        if(AppUtil.isGoogle()) {
            showAudios(activity, maxSelected, listener);
            return;
        }

        int fileType = TYPE_ZH_AUDIO;
        if (!FilePickerDialog.needAdditionalTab()) fileType = TYPE_GOOGLE_AUDIO;

        showQW(activity, fileType,
                new int[]{FileMIME.FILE_TYPE_AUDIO},
                maxSelected, listener, qw_listener);
    }

    static FilePickerDialog instance;

    /**
     * 关闭对话框
     */
    public static void hide(AppCompatActivity activity) {
        // A failing dismiss is logged rather than raised, and instance is cleared either way so a
        // later show is not blocked.
        if (instance == null) return;
        try {
            instance.dismiss();
        } catch (Exception e) {
            AppUtil.e(e);
        }
        instance = null;
    }

    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode,
                                           Intent data) {
        // Every result is offered to the manage-storage handler, to FilePickerPermission and to
        // filetool. A held directory scan resumes only when FilePickerPermission reports the
        // result as its own and a picker exists.
        PermissionTool.onActivityResult_ManageStorage(activity, requestCode, resultCode, data);
        if (FilePickerPermission.onActivityResult(activity, requestCode, resultCode, data)) {
            if (instance != null) instance.resumeHoldDirSeach();
        }
        if(filetool != null) filetool.onResult(requestCode, resultCode, data);
        // Always returns true, whichever handler the result belonged to.
        return true;
    }

    /**
     * 申请存储权限后显示内置文件选择器
     */
    static void showAdvancePicker(AppCompatActivity activity, int viewType, int[] fileTypeList,
                                  int maxSelected, IFilePickerListener listener) {
        // Nothing opens when access is denied. On a grant, the dialog is created inside
        // AppUtil.run.
        PermissionTool.requestManageStorage(activity, isgranted -> {
            if (!isgranted) return;
            AppUtil.run(() -> {
                // instance is set before show, so the guards in the show family stop a second
                // picker while this one is open; the listener is set on the field because the
                // constructor does not take it.
                instance = new FilePickerDialog(activity, viewType, fileTypeList, maxSelected);
                instance.listener = listener;
                instance.show(activity.getSupportFragmentManager(), TAG);
            });
        });
    }
}
