/*
 * Covers MainActivity's wiring as native modules see it. Building a ReactHost must make its
 * activity the current one in both Config and MyActivityManager. NativeTool's loading calls add
 * and then remove the loading dialog fragment. UpdaterModule shows the update dialog once the
 * version stub announces a newer build.
 */
package com.velritec.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.business.MainMgr;
import com.velritec.libs.UpdaterModule;
import com.velritec.scanner.contants.Config;
import com.velritec.scanner.tool.NativeTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AppServer;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void nativeToolShowsAndHidesTheLoadingOverlayThroughMainActivity() {
        ReactHost host = new ReactHost();
        MainActivity main = host.activity;
        assertSame(main, Config.context);
        assertSame(main, MyActivityManager.getInstance().getCurrentActivity());
        NativeTool tool = host.module("NativeTool");

        tool.showLoading();
        // Idling runs the posted fragment transaction before the lookup; the same holds after
        // hideLoading.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("loading dialog"));

        tool.hideLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("loading dialog"));
    }

    @Test
    public void updaterModuleShowsTheUpdateDialogForANewerVersion() throws Exception {
        // The stub server reports one build above the app's own, so an update is due.
        AppServer.get().setVersion(AppInfo.appBuildNumber + 1);
        ReactHost host = new ReactHost();
        // Polls until MainMgr holds the new version info, which checkUpdate reads.
        Wait.until(() -> MainMgr.getInstance().getVerInfo() != null
                && MainMgr.getInstance().getVerInfo().newver == AppInfo.appBuildNumber + 1);
        host.<UpdaterModule>module("UpdaterModule").checkUpdate();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's title must equal the title in the fetched version info.
        assertEquals(MainMgr.getInstance().getVerInfo().title,
                ((TextView) dialog.findViewById(com.priratra.globallibs.R.id.tv_update_title)).getText().toString());
    }
}
