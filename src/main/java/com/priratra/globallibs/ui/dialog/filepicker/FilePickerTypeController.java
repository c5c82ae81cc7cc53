package com.priratra.globallibs.ui.dialog.filepicker;

import android.content.Context;
import android.widget.LinearLayout;

import com.priratra.globallibs.constant.FileMIME;
import com.priratra.globallibs.listener.ISelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of file-type chips. A chip for type 0 is always added first, ahead of the types in typeList.
 */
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
        // With one type there is nothing to choose, so no chips are built and no initial selection
        // is sent. reset() still reports 0.
        if (fileTypeList.length==1){
            return;
        }
        Context context= container.getContext();
        FilePickerTypeItem typeItem = new FilePickerTypeItem(context, FileMIME.EXT_NAME_LIST[0], 0);
        typeItem.setOnClickListener(view -> clickItem(0));
        container.addView(typeItem);
        typeItems.add(typeItem);
        for (int i=0;i<fileTypeList.length;i++){
            int filetype = fileTypeList[i];
            // typeList values index EXT_NAME_LIST, so each must be a valid index into it.
            int typenameresid = FileMIME.EXT_NAME_LIST[filetype];
            FilePickerTypeItem typeItem1 = new FilePickerTypeItem(context,typenameresid,filetype);
            typeItem1.setOnClickListener(view -> clickItem(filetype));
            container.addView(typeItem1);
            typeItems.add(typeItem1);
        }
        // Starts on type 0 and notifies the listener during construction.
        clickItem(0);
    }

    public void reset(){
        clickItem(0);
    }

    void clickItem(int filetype){
        for (int i=0;i<typeItems.size();i++){
            FilePickerTypeItem item = typeItems.get(i);
            // If typeList also contains 0, both chips for type 0 highlight together.
            item.toggleHigh(item.filetype == filetype);
        }
        listener.onOK(filetype);
    }
}
