/*
 * Acts as the entry screen. If the user has already accepted the user protocol, it forwards
 * straight to MainActivity. Otherwise it first shows a privacy confirmation listing the storage
 * and camera permissions, then forwards. Acceptance is read from the table that React Native's
 * AsyncStorage uses, under the key USERPROTOCOLACCEPTKEY.
 */
package com.velritec.scanner;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.ui.dialog.PrivacyConfirm;
import com.priratra.globallibs.ui.dialog.fulldialog.PermissionItem;
import com.reactnativecommunity.asyncstorage.ReactDatabaseSupplier;

public class LaunchActivity extends AppCompatActivity {
    /**
     * 启动页，在这里申请权限以及显示隐私协议
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app is reopened onto an existing task, this screen is not the task's root, so
        // it closes without starting a second launch flow.
        if (!isTaskRoot()) {
            finish();
            return;
        }


        if (hasAgreePrivacy()) {
            startActivity(new Intent(LaunchActivity.this, MainActivity.class));
            finish();
            return;
        }

        PermissionItem listPermission[] = {PermissionItem.sdcard, PermissionItem.camera};
        listPermission[0].setTitle("读取和写入SD卡");
        listPermission[0].setTip("读取本地文件及导出文件，保存编辑好的文件。");
        listPermission[1].setTitle("访问摄像头");
        listPermission[1].setTip("扫描文档时使用，可将图片转成文档或者识别图片上的文字");

        PrivacyConfirm.showActivity(LaunchActivity.this, listPermission, R.mipmap.ic_launcher, (isAgree) -> {
            startActivity(new Intent(LaunchActivity.this, MainActivity.class));
            finish();
        });
    }

    /**
     * 用于判断是否同意隐私协议
     */
    public boolean hasAgreePrivacy() {
        ReactDatabaseSupplier reactDatabaseSupplier = ReactDatabaseSupplier.getInstance(AppInfo.appContext);
        String columns[] = {"key", "value"};
        String selection[] = {"USERPROTOCOLACCEPTKEY"};
        Cursor cursor = reactDatabaseSupplier.get().query("catalystLocalStorage", columns, "key in (?)", selection, null, null, null);

        // Any row with that key counts as agreement, and its value is not read. The cursor is
        // closed on both paths.
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }
}
