/*
 * Adapter that shows image thumbnails from the base class's filtered list, each loaded at 300 by
 * 300 while the cell is bound. Tapping the thumbnail reports the file through onSelected. The
 * check area is shown only when maxSelected is above 1; it toggles the check box, whose listener
 * adds the file to or removes it from selectedlist within the maxSelected cap.
 */
package com.priratra.globallibs.ui.dialog.filepicker;

import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.priratra.globallibs.R;
import com.priratra.globallibs.file.AlbumUtil;
import com.priratra.globallibs.file.FileInfo;

public class FilePickerImageAdapter extends FilePickerAdapterBase {

    /**
     * The thumbnail size requested from AlbumUtil.getImgThumb for every cell.
     */
    Size IMAGE_SIZE = new Size(300, 300);
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.filepicker_imageitem, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        FileInfo info = this.filterlist.get(position);
        CheckBox chek = holder.itemView.findViewById(R.id.chk_file);
        LinearLayout ck_container = holder.itemView.findViewById(R.id.chk_container);
        ImageView img = holder.itemView.findViewById(R.id.img_file);

        // The bitmap is fetched inside onBindViewHolder itself, so its cost is paid again each
        // time a cell is bound during scrolling.
        img.setImageBitmap(AlbumUtil.getImgThumb(info.fileUri, IMAGE_SIZE));
        img.setOnClickListener(view -> {
            chek.toggle();
            chek.toggle();
            onSelected(info);
        });
        if (maxSelected <= 1) {
            ck_container.setVisibility(View.GONE);
            return;
        }
        ck_container.setOnClickListener(view -> {
            chek.toggle();
            onSelected(info);
        });
        // Recycled cells get their check mark re-synced from selectedlist on every bind, before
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

    @Override
    public void onViewRecycled(@NonNull FilePickerAdapterBase.MyViewHolder holder) {
        ImageView img = holder.itemView.findViewById(R.id.img_file);
        // Clearing the image on recycle drops the view's reference to the old bitmap, so a cell
        // waiting for reuse does not keep it alive.
        img.setImageDrawable(null);
        super.onViewRecycled(holder);
    }

}
