/*
 * A single directory tab: a FrameLayout that inflates its own layout and shows a title string, an
 * icon, and an underline that toggleLine makes visible or invisible.
 */
package com.priratra.globallibs.ui.dialog.filepicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratra.globallibs.R;

public class FilePickerDirItem extends FrameLayout {
    public int dirtype;
    private int txtid;
    private int imgid;
    private int filenum;

    public FilePickerDirItem(Context context,int dirtype,int txtId,int imgId) {
        super(context);
        this.dirtype = dirtype;
        this.txtid=txtId;
        this.imgid=imgId;
        View.inflate(context,R.layout.filepicker_diritem,this);
        initView();
    }

    void initView(){
        setTitle();
        setIcon();
    }

    public void setTitle(){
        // -1 means no count, so the first title is the plain string.
        setFileCount(-1);
    }

    public void setFileCount(int count){
        this.filenum=count;
        TextView tv = findViewById(R.id.txt_title);
        String titleText = getContext().getResources().getString(this.txtid);
        // A count of zero or more is appended in parentheses, e.g. title "Phone" with 12 gives
        // "Phone(12)"; a negative count restores the plain title.
        if (count >= 0) {
            tv.setText(titleText + "(" + count + ")");
        } else {
            tv.setText(titleText);
        }
    }

    public void setIcon(){
        ImageView iv = findViewById(R.id.img_icon);
        iv.setImageResource(this.imgid);
    }

    public void toggleLine(boolean show){
        ViewGroup vg = findViewById(R.id.fl_line);
        if (show){
            vg.setVisibility(VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the line's space, so the tab's height stays the
            // same when the selection moves.
            vg.setVisibility(INVISIBLE);
        }
    }

}
