package com.priratra.globallibs.ui.dialog.fulldialog;

/**
 * Icon, title and explanation for one permission row. The static items are shared and mutable,
 * so a setter call changes them for every caller.
 */
public class PermissionItem {
    public static PermissionItem sdcard = new PermissionItem(android.R.drawable.stat_notify_sdcard,
            "读取和写入SD卡", "缓存首次启动标记；读取本地文件及导出文件，保存编辑好的文件。");
    public static PermissionItem camera = new PermissionItem(android.R.drawable.ic_menu_camera,
            "访问摄像头", "扫描文档时使用，可将图片转成文档或者识别图片上的文字。");

    int id;
    String title;
    String tip;

    public PermissionItem(int id, String title, String tip) {
        this.id = id;
        this.title = title;
        this.tip = tip;
    }

    /**
     * Drawable resource id of the row icon.
     */
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
