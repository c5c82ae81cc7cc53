/*
 * Builds a row of file-type filter chips: an "all" chip with FILE_TYPE_ALL, followed by one chip
 * for each entry of fileTypeList, titled from FileMIME.EXT_NAME_LIST. Clicking a chip highlights
 * the chips of that type and passes the type to the listener, and reset goes back to "all". The
 * "all" chip starts selected, so the listener is called during construction.
 */
package com.priratra.globallibs.ui.dialog.filepicker;

import android.content.Context;
import android.widget.LinearLayout;

import com.priratra.globallibs.constant.FileMIME;
import com.priratra.globallibs.listener.ISelectListener;

import java.util.ArrayList;
import java.util.List;

public class FilePickerTypeController {
    LinearLayout container;
    List<FilePickerTypeItem> typeItems = new ArrayList<FilePickerTypeItem>();
    int[] fileTypeList;
    ISelectListener<Integer> listener;

    public FilePickerTypeController(LinearLayout container, int[] typeList, ISelectListener<Integer> listener){
        this.container=container;
        this.fileTypeList=typeList;
        this.listener=listener;
        initUI();
    }

    private void initUI(){
        // A single type needs no filter row: nothing is added and construction calls no listener,
        // though reset still passes FILE_TYPE_ALL to it.
        if (fileTypeList.length==1){
            return;
        }
        Context context= container.getContext();
        FilePickerTypeItem allItem = new FilePickerTypeItem(context, FileMIME.EXT_NAME_LIST[FileMIME.FILE_TYPE_ALL], FileMIME.FILE_TYPE_ALL);
        allItem.setOnClickListener(view -> clickItem(FileMIME.FILE_TYPE_ALL));
        container.addView(allItem);
        typeItems.add(allItem);
        for (int i=0;i<fileTypeList.length;i++){
            int filetype = fileTypeList[i];
            int typenameresid = FileMIME.EXT_NAME_LIST[filetype];
            FilePickerTypeItem typeItem = new FilePickerTypeItem(context,typenameresid,filetype);
            typeItem.setOnClickListener(view -> clickItem(filetype));
            container.addView(typeItem);
            typeItems.add(typeItem);
        }
        clickItem(FileMIME.FILE_TYPE_ALL);
    }

    public void reset(){
        clickItem(FileMIME.FILE_TYPE_ALL);
    }

    void clickItem(int filetype){
        for (int i=0;i<typeItems.size();i++){
            FilePickerTypeItem item = typeItems.get(i);
            // Chips are matched by type, so a type listed twice, or one equal to FILE_TYPE_ALL,
            // lights up several chips.
            item.toggleHigh(item.filetype == filetype);
        }
        listener.onOK(filetype);
    }
}
