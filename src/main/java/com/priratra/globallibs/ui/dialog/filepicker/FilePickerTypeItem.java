/*
 * Filter chip view: a FrameLayout that inflates its layout, shows a string resource as its title,
 * and switches between a highlighted and a plain background and text color through toggleHigh.
 */
package com.priratra.globallibs.ui.dialog.filepicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratra.globallibs.R;

public class FilePickerTypeItem extends FrameLayout {
    public int filetype;
    private int txtid;

    public FilePickerTypeItem(Context context, int txtid,  int filetype) {
        super(context);
        this.txtid=txtid;
        this.filetype=filetype;
        View.inflate(context, R.layout.filepicker_typeitem,this);
        initView(context);
    }

    void initView(Context context){
        setTitle();
    }

    public void setTitle(){
        TextView tv = findViewById(R.id.txt_title);
        // setText(int) treats txtid as a string resource id, not as a number to print.
        tv.setText(this.txtid);
    }

    public void toggleHigh(boolean enable){
        LinearLayout bg=findViewById(R.id.ll_bg);
        TextView txt = findViewById(R.id.txt_title);
        // Both branches set the background and the color, so a chip can be toggled either way any
        // number of times.
        if (enable) {
            bg.setBackgroundResource(R.drawable.filepicker_type_bg);
            txt.setTextColor(Color.parseColor("#FEFFFE"));
        }
        else{
            bg.setBackgroundResource(R.drawable.filepicker_type_bg_low);
            txt.setTextColor(Color.parseColor("#4A5A7B"));
        }
    }
}
