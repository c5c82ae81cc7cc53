/*
 * Robolectric tests of the privacy and confirmation dialogs: PrivacyConfirm's small, big and full
 * dialogs, the PrivacyActivity page, CommonConfirm and H5Dialog. A link opens an H5Dialog page
 * with a WebView unless the Recorder marks it as handled. Agreeing in the big dialog or in
 * PrivacyActivity stores consent as MainMgr.hasAgreePrivacy sees it, while the small dialog's
 * agree does not. Stored consent is removed before each test and the static PrivacyActivity item
 * list is cleared after it, so no test sees another's state.
 */
package com.priratra.globallibs.ui;

import static com.priratra.globallibs.ui.Recorder.idle;
import static com.priratra.globallibs.ui.Recorder.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.AppStorage;
import com.priratra.globallibs.R;
import com.priratra.globallibs.base.BaseActivity;
import com.priratra.globallibs.business.MainMgr;
import com.priratra.globallibs.constant.Sys_Event;
import com.priratra.globallibs.event.AppEvent;
import com.priratra.globallibs.event.AppEventCallback;
import com.priratra.globallibs.listener.IDialogListener;
import com.priratra.globallibs.ui.activities.PrivacyActivity;
import com.priratra.globallibs.ui.dialog.CommonConfirm;
import com.priratra.globallibs.ui.dialog.H5Dialog;
import com.priratra.globallibs.ui.dialog.PrivacyConfirm;
import com.priratra.globallibs.ui.dialog.fulldialog.PermissionItem;
import com.priratra.globallibs.ui.dialog.fulldialog.PermissionTextItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogsTest {
    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    private final Recorder rec = new Recorder();

    @Before
    public void notAgreedYet() {
        // Removes the stored first-in key; after this, hasAgreePrivacy reads false, as the
        // small-dialog and disagree tests check.
        AppStorage.remove("mmkv_first_in");
    }

    @After
    public void clearPrivacyPage() {
        // Clears the static item list so it does not carry over to later tests.
        PrivacyActivity.permissionTextItems = null;
    }

    /** The latest dialog is the H5 page showing url under the given title; its close button closes it. */
    private void assertH5(String url, int titleId) {
        // Checks that the page is showing, that its WebView last loaded the URL and that the
        // header shows the title, then closes the page with its close image.
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(activity.getString(titleId), text(page, R.id.tv_head));
        page.findViewById(R.id.img_log_dialog).performClick();
        assertFalse(page.isShowing());
    }

    @Test
    public void smallDialogOpensUnhandledLinkAndReportsOk() {
        PrivacyConfirm.getInstance().showSmallDialog(activity, rec);
        Dialog small = ShadowDialog.getLatestDialog();

        small.findViewById(R.id.policy_privacy_link).performClick();
        // With rec.handled false, the link click is recorded as privacy and then opens the privacy
        // page.
        assertH5(AppInfo.getPrivacyLink(), R.string.privacy_policy);
        small.findViewById(R.id.agree).performClick();

        assertEquals(List.of("privacy", "ok"), rec.calls);
        assertFalse(small.isShowing());
        // The small dialog reports ok and closes, but stores no consent.
        assertFalse(MainMgr.getInstance().hasAgreePrivacy());
    }

    @Test
    public void linkHandledByCallerOpensNoPage() {
        // The listener claims the link, so the dialog opens no page of its own.
        rec.handled = true;
        PrivacyConfirm.getInstance().showSmallDialog(activity, rec);
        Dialog small = ShadowDialog.getLatestDialog();

        small.findViewById(R.id.user_agreement_link).performClick();

        // No new dialog appeared, yet the click was still reported as agreement.
        assertSame(small, ShadowDialog.getLatestDialog());
        assertEquals(List.of("agreement"), rec.calls);
    }

    @Test
    public void bigDialogLinksBracketsAndAgreeStoresConsent() {
        PrivacyConfirm.getInstance().showBigDialog(activity, rec);
        Dialog big = ShadowDialog.getLatestDialog();
        TextView text = big.findViewById(R.id.yonghu);
        Spanned s = (Spanned) text.getText();
        // The text is the resource string unchanged, with clickable spans laid over parts of it.
        assertEquals(activity.getString(R.string.dialog_policy_text2), s.toString());
        List<String> linked = new ArrayList<>();
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
            linked.add(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString());
        }
        // Each span starts at an opening bracket and ends before the closing one, with the
        // agreement link first.
        assertEquals(List.of("[User Agreement", "[Privacy Policy"), linked);

        // Clicking the first span opens the agreement page under the dialog_policy_title header.
        s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(text);
        assertH5(AppInfo.getAgreementLink(), R.string.dialog_policy_title);
        big.findViewById(R.id.agree).performClick();

        assertEquals(List.of("agreement", "ok"), rec.calls);
        // Agreeing in the big dialog stores consent.
        assertTrue(MainMgr.getInstance().hasAgreePrivacy());
    }

    @Test
    public void disagreeStoresNoConsent() {
        PrivacyConfirm.getInstance().showBigDialog(activity, rec);
        Dialog big = ShadowDialog.getLatestDialog();

        big.findViewById(R.id.disagree).performClick();

        assertEquals(List.of("cancel"), rec.calls);
        assertFalse(big.isShowing());
        assertFalse(MainMgr.getInstance().hasAgreePrivacy());
    }

    @Test
    public void fullDialogListsPermissionsUntilDismissed() {
        PrivacyConfirm confirm = PrivacyConfirm.getInstance();
        // Shows one row per permission item, in the order given.
        confirm.showFullDialog(activity, new PermissionItem[]{PermissionItem.sdcard, PermissionItem.camera});
        idle();

        // fullDialog is read directly from the PrivacyConfirm singleton.
        RecyclerView rows = confirm.fullDialog.findViewById(R.id.recyclerView);
        // Two items give two rows, and the second row shows camera's title and tip.
        assertEquals(2, rows.getChildCount());
        assertEquals(PermissionItem.camera.getTitle(), text(rows.getChildAt(1), R.id.title));
        assertEquals(PermissionItem.camera.getTip(), text(rows.getChildAt(1), R.id.tip));
        confirm.fullDialogDismiss();
        assertFalse(confirm.fullDialog.isShowing());
    }

    @Test
    public void privacyActivityNumbersTextGroupsAndReturnsConsent() {
        // The host is only created when showActivity runs; the started intent is read after start
        // and resume.
        ActivityController<BaseActivity> host = Robolectric.buildActivity(BaseActivity.class).create();
        List<Object> done = new ArrayList<>();
        PrivacyConfirm.showActivity(host.get(), new PermissionTextItem[]{PermissionTextItem.camera, PermissionTextItem.phone},
                R.mipmap.ic_launcher, done::add);
        host.start().resume();
        ShadowActivity.IntentForResult started = shadowOf(host.get()).getNextStartedActivityForResult();

        // Builds the privacy page from the intent the host started.
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, started.intent).setup().get();
        RecyclerView groups = page.findViewById(R.id.text_recyclerView);
        // Scrolls so that the second group is laid out and its view holder can be found.
        groups.scrollToPosition(1);
        idle();
        View group = groups.findViewHolderForAdapterPosition(1).itemView;
        // Group titles are numbered from 1, so the second item's title is prefixed with 2.
        assertEquals("2." + PermissionTextItem.phone.getTitle(), text(group, R.id.title));
        RecyclerView tips = group.findViewById(R.id.recyclerView);
        // Each of the phone item's three tips gets a row, and the third row shows getTip()[2].
        assertEquals(3, tips.getChildCount());
        assertEquals(PermissionTextItem.phone.getTip()[2], text(tips.getChildAt(2), R.id.tip));
        page.findViewById(R.id.agree).performClick();
        // Agree finishes the page with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // Delivering that result back to the host runs the done callback once and stores consent.
        shadowOf(host.get()).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(1, done.size());
        assertTrue(MainMgr.getInstance().hasAgreePrivacy());
    }

    @Test
    public void privacyConfirmOkSendsPrivacyAgreed() {
        List<Integer> events = new ArrayList<>();
        // Collects the id of every SYS_PRIVACY_AGREED event.
        AppEventCallback agreed = m -> events.add(m.id);
        AppEvent.getInstance().addListener(Sys_Event.SYS_PRIVACY_AGREED, agreed);
        CommonConfirm.getInstance().showDialog(activity, "Agree?", "Yes", "No", rec);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Agree?", shadowOf(dialog).getTitle());

        // The positive button sends SYS_PRIVACY_AGREED once and reports ok.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The listener is removed before asserting, since AppEvent is a singleton and would
        // otherwise keep it registered for later tests.
        AppEvent.getInstance().removeListener(Sys_Event.SYS_PRIVACY_AGREED, agreed);

        assertEquals(List.of(Sys_Event.SYS_PRIVACY_AGREED), events);
        assertEquals(List.of("ok"), rec.calls);
    }

    @Test
    public void confirmCancelAndAlertTitle() {
        // The cast selects the overload that takes IDialogListener.
        CommonConfirm.getInstance().showDialog(activity, "Delete?", "Yes", "No", (IDialogListener) rec);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of("cancel"), rec.calls);
        assertFalse(dialog.isShowing());

        // showAlert shows an AlertDialog whose title is the given message.
        CommonConfirm.getInstance().showAlert(activity, "Saved");
        idle();
        assertEquals("Saved", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void h5PagesShowChannelLinksWithTitles() {
        H5Dialog.getInstance().showAgreement(activity);
        assertH5(AppInfo.getAgreementLink(), R.string.dialog_policy_title);
        H5Dialog.getInstance().showPrivacy(activity);
        assertH5(AppInfo.getPrivacyLink(), R.string.privacy_policy);
        // showDialog takes any URL and a title resource, while showAgreement and showPrivacy use
        // the app's agreement and privacy links with fixed titles.
        H5Dialog.getInstance().showDialog(activity, "https://example.com/help", R.string.SYS_HINT);
        assertH5("https://example.com/help", R.string.SYS_HINT);
    }
}
