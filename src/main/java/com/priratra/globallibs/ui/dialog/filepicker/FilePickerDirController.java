/*
 * Builds a tab row of source directories, one FilePickerDirItem for each entry in dirlist, with
 * the title and icon taken from ResData by type constant. Clicking a tab records selectedType,
 * shows the underline only on tabs of that type and passes the type to the listener. setFileCount
 * adds a count to the first tab whose type matches. dirlist must be non-empty, because its first
 * entry is read during construction.
 */
package com.priratra.globallibs.ui.dialog.filepicker;

import android.view.View;
import android.widget.LinearLayout;

import com.priratra.globallibs.R;
import com.priratra.globallibs.listener.ISelectListener;

import java.util.ArrayList;
import java.util.List;

public class FilePickerDirController {
    public static final int PHONE = 0;
    public static final int WECHAT = 1;
    public static final int QQ = 2;

    public static int[][] ResData = {
            {R.string.filepicker_dir_phone, R.drawable.filepicker_publicicon},
            {R.string.filepicker_dir_weixin, R.drawable.filepicker_wxicon},
            {R.string.filepicker_dir_qq, R.drawable.filepicker_qqicon}
    };

    LinearLayout container;
    List<FilePickerDirItem> dirItemList = new ArrayList<FilePickerDirItem>();
    int[] dirlist;
    public int selectedType = -1;
    ISelectListener<Integer> listener;

    public FilePickerDirController(LinearLayout container, int[] dirlist, ISelectListener<Integer> listener){
        this.container=container;
        this.dirlist=dirlist;
        this.listener=listener;
        initUI();
    }

    public void setFileCount(int dirtype, int count){
        for (int i=0;i<dirItemList.size();i++){
            FilePickerDirItem item=dirItemList.get(i);
            if (item.dirtype == dirtype){
                item.setFileCount(count);
                break;
            }
        }
    }
    private void initUI(){
        for (int i=0;i<dirlist.length;i++){
            int dirtype = dirlist[i];
            // Each type must be 0, 1 or 2, matching the rows of ResData, or this indexing throws.
            int[] res = ResData[dirtype];
            FilePickerDirItem item = new FilePickerDirItem(container.getContext(), dirtype, res[0], res[1]);
            // dirtype is a new local on each iteration, so each lambda captures its own type.
            item.setOnClickListener(view -> clickItem(dirtype));
            container.addView(item);
            dirItemList.add(item);
        }
        // Selects the first type during construction, so the listener is called before the
        // constructor returns.
        clickItem(dirlist[0]);

        // With a single directory there is nothing to switch between, so the tab row is hidden,
        // though that type is still selected above.
        if (dirlist.length==1){
            container.setVisibility(View.GONE);
        }else{
            container.setVisibility(View.VISIBLE);
        }
    }

    void clickItem(int dirtype){
        selectedType = dirtype;
        for (int i = 0; i < dirItemList.size(); i++) {
            FilePickerDirItem item = dirItemList.get(i);
            item.toggleLine(item.dirtype == dirtype);
        }
        listener.onOK(dirtype);
    }
}
