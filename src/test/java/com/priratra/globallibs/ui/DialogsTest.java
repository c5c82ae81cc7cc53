/*
 * Robolectric tests of the library's dialogs. Each test opens a dialog through its static or
 * singleton entry point, drives it by clicks, back presses or elapsed time, and checks the texts
 * shown, whether the dialog is still showing and what the shared Recorder received. Recorder.calls
 * gets one entry per callback, such as ok, cancel or ok:final, so each asserted list gives both
 * which callbacks ran and in what order. The later tests also cover dialogs that the system
 * recreates, and the storage permission flow that goes through ScopeStorageDialog to the settings
 * screen and back.
 */
package com.priratra.globallibs.ui;

import static com.priratra.globallibs.ui.Recorder.idle;
import static com.priratra.globallibs.ui.Recorder.idleFor;
import static com.priratra.globallibs.ui.Recorder.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.priratra.globallibs.R;
import com.priratra.globallibs.base.BaseActivity;
import com.priratra.globallibs.permission.PermissionTool;
import com.priratra.globallibs.ui.dialog.InputDialog;
import com.priratra.globallibs.ui.dialog.Loading;
import com.priratra.globallibs.ui.dialog.LoginWarnDialog;
import com.priratra.globallibs.ui.dialog.LottieLoading;
import com.priratra.globallibs.ui.dialog.Progress;
import com.priratra.globallibs.ui.dialog.ScopeStorageDialog;
import com.priratra.globallibs.ui.dialog.TipDialog;
import com.priratra.globallibs.ui.dialog.Tips;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * A new, resumed activity for each test instance. Dialogs shown from it are looked up through
     * ShadowDialog or through its support fragment manager.
     */
    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    private final Recorder rec = new Recorder();

    @Test
    public void tipDialogHasDefaultTextsAndReportsOkOnly() {
        // With no title or button text given, the dialog uses the SYS_HINT and determine resource
        // strings.
        TipDialog.show("Save first?", activity, rec);
        idle();
        // TipDialog keeps its shown fragment in the static instance field, which gives access to
        // its Dialog.
        Dialog dialog = TipDialog.instance.getDialog();
        assertEquals(activity.getString(R.string.SYS_HINT), text(dialog, R.id.title));
        assertEquals("Save first?", text(dialog, R.id.tip));
        assertEquals(activity.getString(R.string.determine), text(dialog, R.id.determine));

        dialog.findViewById(R.id.determine).performClick();
        idle();
        // The determine button reports ok and nothing else, then dismisses the dialog.
        assertEquals(List.of("ok"), rec.calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOnTipDialogReportsCancelOnce() {
        TipDialog.show(activity, rec);
        idle();
        Dialog dialog = TipDialog.instance.getDialog();

        // calls holds a single cancel afterwards, so a back press reports it only once.
        dialog.onBackPressed();
        idle();
        assertEquals(List.of("cancel"), rec.calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tipDialogInstanceFormReportsCancel() {
        // The cast picks the overload that takes Activity. This form is read from the latest
        // dialog with no idle in between.
        TipDialog.getInstance().show("Leave?", "Changes are lost", (Activity) activity, rec);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Leave?", text(dialog, R.id.title));
        assertEquals("Changes are lost", text(dialog, R.id.tip));

        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(List.of("cancel"), rec.calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tipShowsToast() {
        Tips.tip(activity, R.string.SYS_HINT);
        idle();
        assertEquals(activity.getString(R.string.SYS_HINT), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputDialogFocusesTextAndReturnsIt() {
        InputDialog.getInstance().showDialog(activity, R.string.SYS_HINT, "draft", rec);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.txt_input);
        assertEquals(activity.getString(R.string.SYS_HINT), text(dialog, R.id.txt_title));
        assertEquals("draft", input.getText().toString());
        // After 100 ms the input has taken focus, and the InputMethodManager shadow shows the soft
        // keyboard as visible.
        idleFor(100);
        assertTrue(input.isFocused());
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        input.setText("final");
        dialog.findViewById(R.id.tv_ok).performClick();
        // A second dialog from the same singleton is cancelled. calls then holds the typed text
        // from the first dialog after ok:, followed by a plain cancel from the second.
        InputDialog.getInstance().showDialog(activity, R.string.SYS_HINT, "", rec);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals(List.of("ok:final", "cancel"), rec.calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingShowsAndHidesAfterDelays() {
        Loading.show(activity, 300);
        // Loading.show waits out its delay: at 299 ms no fragment has the tag yet, and at 300 ms
        // the dialog is showing.
        idleFor(299);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading dialog"));
        idleFor(1);
        DialogFragment loading = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("loading dialog");
        assertTrue(loading.getDialog().isShowing());

        // hide likewise waits its 200 ms before the fragment is removed.
        Loading.hide(200);
        idleFor(200);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading dialog"));
    }

    @Test
    public void lottieLoadingShowsTheLoadingAnimation() {
        LottieLoading.show(activity);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LottieAnimationView animation = dialog.findViewById(R.id.animation);
        // Waits until the animation view has a composition before checking the dialog.
        Wait.until(() -> animation.getComposition() != null);
        assertTrue(dialog.isShowing());

        LottieLoading.hide(activity);
        idle();
        assertFalse(dialog.isShowing());

        LottieLoading.show(activity);
        // Hiding right after show, before the looper runs, leaves no fragment under the loading
        // dialog tag at all. This is the same tag Loading uses.
        LottieLoading.hide(activity);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading dialog"));
    }

    @Test
    public void progressFillsOverItsSecondsAndTakesSetProgress() {
        Progress.show(activity, 3);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ProgressBar bar = dialog.findViewById(R.id.globalprogressbar);
        idleFor(1500);
        // With 3 seconds to fill, 1500 ms gives about 50 percent; the range 45 to 55 allows for
        // tick timing.
        assertTrue("half way: " + bar.getProgress(), bar.getProgress() >= 45 && bar.getProgress() <= 55);
        idleFor(1600);
        // By 3100 ms the bar has reached 100 and stays there.
        assertEquals(100, bar.getProgress());

        Progress.setProgress(7);
        idle();
        // setProgress(7) shows 70, so each unit counts as ten percent.
        assertEquals(70, bar.getProgress());
        Progress.hide();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginWarningShowsTypeTextAndReportsChoice() {
        // Type 1 shows the weixin warning text and type 2 the phone one. Agree reports ok,
        // disagree reports cancel, and both close their dialog.
        new LoginWarnDialog(1).pop(activity, rec);
        idle();
        Dialog weixin = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.tip_login_warn_weixin), text(weixin, R.id.warnContent));
        weixin.findViewById(R.id.agree).performClick();
        idle();

        new LoginWarnDialog(2).pop(activity, rec);
        idle();
        Dialog phone = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.tip_login_warn_phone), text(phone, R.id.warnContent));
        phone.findViewById(R.id.disagree).performClick();
        idle();

        assertEquals(List.of("ok", "cancel"), rec.calls);
        assertFalse(weixin.isShowing());
        assertFalse(phone.isShowing());
    }

    @Test
    public void dialogsTheSystemRecreatesCloseThemselvesAndHideStillWorks() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        TipDialog.show("Save first?", controller.get(), rec);
        ScopeStorageDialog.show(controller.get(), rec);
        new LoginWarnDialog(1).pop(controller.get(), rec);
        Progress.show(controller.get());
        LottieLoading.show(controller.get());
        idle();
        // Each of the five dialogs lives as a fragment of the activity.
        assertEquals(5, controller.get().getSupportFragmentManager().getFragments().size());

        controller.recreate();
        idle();
        // After recreate the fragment manager holds none of them, because the restored dialogs
        // close themselves.
        assertEquals(List.of(), controller.get().getSupportFragmentManager().getFragments());
        // Hiding through the static entry points after recreation must not fail, even though their
        // dialogs are gone.
        ScopeStorageDialog.hide();
        Progress.hide();
        LottieLoading.hide(controller.get());
        idle();
        ScopeStorageDialog.show(controller.get(), rec);
        idle();
        // A new show after recreation works normally and adds exactly one fragment.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        // Closes what this test still has open.
        ScopeStorageDialog.hide();
        TipDialog.hide();
    }

    private static int imageRes(ImageView view) {
        // The resource id the image's drawable was created from, as the drawable shadow records
        // it.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void scopeStorageDialogAnimatesAndReportsChoice() {
        ScopeStorageDialog.show(activity, rec);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = dialog.findViewById(R.id.img_allow);
        // The allow image starts as closed, shows open after 1 s, and is closed again after 4 s in
        // all.
        assertEquals(R.drawable.scopestoragedialog_btn_close, imageRes(image));
        idleFor(1000);
        assertEquals(R.drawable.scopestoragedialog_btn_open, imageRes(image));
        idleFor(3000);
        assertEquals(R.drawable.scopestoragedialog_btn_close, imageRes(image));

        image.performClick();
        dialog.findViewById(R.id.closebtn).performClick();
        // The image reports ok and the close button reports cancel; the dialog itself is dismissed
        // through hide.
        assertEquals(List.of("ok", "cancel"), rec.calls);
        ScopeStorageDialog.hide();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void manageStorageAsksThroughScopeStorageDialog() {
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowAppOpsManager appOps = shadowOf(activity.getSystemService(AppOpsManager.class));
        int uid = activity.getApplicationInfo().uid;
        // Sets the all-files-access app op to errored, so the permission is not granted and the
        // request has to ask.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        List<Boolean> results = new ArrayList<>();
        PermissionTool.requestManageStorage(activity, results::add);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Allow closes the dialog and starts the all-files-access settings screen for a result.
        dialog.findViewById(R.id.btn_allow).performClick();
        idle();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", settings.intent.getAction());

        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Grants the op, then returns through onActivityResult_ManageStorage with the request code
        // the settings screen was started with; the callback gets true.
        PermissionTool.onActivityResult_ManageStorage(activity, settings.requestCode, Activity.RESULT_OK, null);
        assertEquals(List.of(true), results);

        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        PermissionTool.requestManageStorage(activity, results::add);
        idle();
        // With the op denied again, closing the dialog reports false, which is appended after the
        // earlier true.
        ShadowDialog.getLatestDialog().findViewById(R.id.closebtn).performClick();
        assertEquals(List.of(true, false), results);
    }
}
