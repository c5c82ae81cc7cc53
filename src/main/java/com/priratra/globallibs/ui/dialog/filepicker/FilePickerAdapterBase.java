/*
 * Shared state and filtering for the file picker's list adapters. flist holds every file passed to
 * setData, filterlist holds the subset shown, and selectedlist holds the files checked so far.
 * setData, setKeyword and setExts all lead to searchList, which rebuilds filterlist and refreshes
 * the whole list. Subclasses bind rows from filterlist and route check changes to addSelected and
 * removeSelected, which cap the selection at maxSelected, while onSelected tells the
 * IFilePickerListener about each tapped file. setData must run before any bind, because
 * selectedlist is only created there.
 */
package com.priratra.globallibs.ui.dialog.filepicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.constant.FileMIME;
import com.priratra.globallibs.file.FileInfo;
import com.priratra.globallibs.listener.IFilePickerListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FilePickerAdapterBase extends RecyclerView.Adapter<FilePickerAdapterBase.MyViewHolder> {
    final static String EMPTY_STRING = "";
    protected Context context;
    protected String keyword = EMPTY_STRING;
    protected String[] exts = null;
    public int maxSelected = 1;
    protected List<FileInfo> selectedlist;
    protected List<FileInfo> flist = new ArrayList<FileInfo>();
    protected List<FileInfo> filterlist = new ArrayList<FileInfo>();
    protected IFilePickerListener listener;

    static class MyViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.itemView = itemView;
        }
    }


    public int getItemCount() {
        return this.filterlist.size();
    }

    public void setData(List<FileInfo> list) {
        flist = list;
        // filterlist starts as the very same list object; searchList then either keeps sharing it
        // or replaces it with a new list.
        filterlist = list;
        // A new data set drops every previous selection.
        selectedlist = new ArrayList<>();
        searchList();
    }

    public void setListener(IFilePickerListener listener) {
        this.listener = listener;
    }

    public void setKeyword(String k) {
        if (k == null) k = EMPTY_STRING;
        // null counts as empty, and an unchanged keyword skips refiltering.
        if (k.equals(keyword)) return;
        keyword = k;
        searchList();
    }

    public void setExts(String[] exts) {
        // Only a change from null to null skips the work; passing the same array again still
        // refilters.
        if (this.exts == null && exts == null) {
            return;
        }
        this.exts = exts;
        searchList();
    }

    private void searchList() {
        // With no extension filter and no keyword, flist itself is shown without copying.
        if (exts == null && keyword.equals(EMPTY_STRING)) {
            filterlist = flist;
            notifyDataSetChanged();
            return;
        }
        filterlist = new ArrayList<FileInfo>();
        for (int i = 0; i < flist.size(); i++) {
            FileInfo finfo = flist.get(i);
            if (!matchMime(finfo)) {
                continue;
            }
            if (keyword.length() > 0) {
                // This is a case-insensitive substring match on fileName only, not on the
                // extension, e.g. keyword "Rep" matches "annual_report".
                if (finfo.fileName.toLowerCase().indexOf(keyword.toLowerCase()) >= 0) {
                    filterlist.add(finfo);
                    continue;
                }
            } else {
                filterlist.add(finfo);
            }
        }
        for (int i = 0; i < filterlist.size(); i++) {
            AppUtil.d("file=" + filterlist.get(i).fileName + "-" + filterlist.get(i).fileExt);
        }
        notifyDataSetChanged();
    }

    boolean matchMime(FileInfo finfo) {
        if (exts == null) return true;
        if (FileMIME.isExt(finfo.fileExt, exts)) {
            return true;
        } else {
            return false;
        }
    }

    public List<FileInfo> getSelected() {
        return selectedlist;
    }

    void addSelected(FileInfo finfo) {
        // Past maxSelected the check is undone: rebinding sets each box from selectedlist.
        if (selectedlist.size() >= maxSelected) {
            notifyDataSetChanged();
            return;
        }
        selectedlist.add(finfo);
    }

    void removeSelected(FileInfo finfo) {
        selectedlist.remove(finfo);
    }

    boolean isSelected(FileInfo finfo) {
        return selectedlist.indexOf(finfo) >= 0;
    }

    void onSelected(FileInfo finfo) {
        // Reports a one-element list holding the tapped file, whether or not the file made it into
        // selectedlist.
        List<FileInfo> l = new ArrayList<FileInfo>();
        l.add(finfo);
        listener.onSelected(l);
    }
}
