/*
 * RecyclerView adapter that draws audio rows from the base class's filtered list: full name, short
 * file size, local modification date and an icon looked up from the full name. Tapping the row or
 * the check area toggles the check box and reports the file through onSelected. With maxSelected
 * at 1 or less, the check area is hidden and no check listener is attached. Otherwise, checking or
 * unchecking adds the file to or removes it from selectedlist, capped at maxSelected.
 */
package com.priratra.globallibs.ui.dialog.filepicker;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.priratra.globallibs.R;
import com.priratra.globallibs.constant.FileMIME;
import com.priratra.globallibs.file.FileInfo;
import com.priratra.globallibs.misc.HelperFunc;

public class FilePickerAudioAdapter extends FilePickerAdapterBase {

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        // No parent is passed to inflate, so MyViewHolder sets full-width, wrap-height layout
        // params.
        View view = LayoutInflater.from(context).inflate(R.layout.filepicker_audioitem, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        FileInfo info = this.filterlist.get(position);
        TextView nametv = holder.itemView.findViewById(R.id.file_name_tv);
        TextView ctimetv = holder.itemView.findViewById(R.id.file_ctime_tv);
        TextView sizetv = holder.itemView.findViewById(R.id.file_size_tv);
        CheckBox chek = holder.itemView.findViewById(R.id.chk_file);
        LinearLayout ck_container = holder.itemView.findViewById(R.id.chk_container);
        LinearLayout infoll = holder.itemView.findViewById(R.id.ll_fileitem);
        ImageView img = holder.itemView.findViewById(R.id.img_file);
        nametv.setText(info.getFullName());

        // Sizes and times that are not positive are left blank rather than shown as 0 B or epoch
        // time.
        if (info.fileSize > 0) {
            String size = Formatter.formatShortFileSize(context, info.fileSize);
            sizetv.setText(size);
        } else {
            sizetv.setText(EMPTY_STRING);
        }
        if (info.mtime > 0) {
            // Converts seconds to milliseconds: an mtime of 1600000000 is passed as 1600000000000.
            ctimetv.setText(HelperFunc.getLocalDateStr(info.mtime * 1000));
        } else {
            ctimetv.setText(EMPTY_STRING);
        }

        infoll.setOnClickListener(view -> {
            chek.toggle();
            onSelected(info);
        });
        int iconId = FileMIME.getAudioIcon(info.getFullName());
        img.setImageResource(iconId);
        // Returning here leaves row and check taps as a visual toggle plus a report, so
        // selectedlist never changes in single-select mode.
        if (maxSelected <= 1) {
            ck_container.setVisibility(View.GONE);
            return;
        }
        ck_container.setOnClickListener(view -> {
            chek.toggle();
            onSelected(info);
        });
        // Recycled rows get their check mark re-synced from selectedlist on every bind, before
        // this row's listener is attached, so the sync adds or removes nothing.
        chek.setOnCheckedChangeListener(null);
        chek.setChecked(isSelected(info));
        // 选中状态绑定数据
        chek.setOnCheckedChangeListener((compoundButton, selected) -> {
            if (selected) {
                addSelected(info);
            } else {
                removeSelected(info);
            }
        });
    }
}
