/*
 * Robolectric tests of the app's start-up. appInit loads the server config and reloads the stored
 * user, and checkUpdate compares the server's version code with BuildConfig.VERSION_CODE. appInit
 * works asynchronously and signals completion with AppEvent 100, which the helper waits for.
 */
package com.priratra.globallibs.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.priratra.globallibs.R;
import com.priratra.globallibs.event.AppEvent;
import com.velritec.scanner.BuildConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import stubs.server.AppServer;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private final AppServer server = AppServer.get();
    private final MainMgr mgr = MainMgr.getInstance();

    /** Runs the app's start-up config load and waits for its event 100. */
    private void appInit() {
        CompletableFuture<Boolean> inited = new CompletableFuture<>();
        // The listener is registered before appInit, so an event fired early is not missed.
        AppEvent.getInstance().addListener(100, message -> inited.complete(true));
        mgr.appInit();
        Wait.until(inited::isDone);
    }

    @Test
    public void appInitLoadsTheConfigAndTheStoredUser() throws Exception {
        Wait.Answer<Boolean> login = new Wait.Answer<>();
        // A Google login with a random subject stores a credential without needing an activity or
        // an SMS code.
        mgr.googleLogin(UUID.randomUUID().toString(), new JSONObject(), login);
        assertTrue(login.ok());
        int uid = mgr.getUserinfo().uid;
        // A restart: the credential is stored, the user info is not loaded yet.
        mgr.setUserinfo(null);

        appInit();
        // appInit loads the user again from the stored credential and gets back the same uid.
        assertEquals(uid, mgr.getUserinfo().uid);
        // The config is read by section name; the support section's email comes from the server.
        assertEquals("support@docscan.example", mgr.getCfg("support").optString("email"));
        CompletableFuture<Object> onInited = new CompletableFuture<>();
        // execOnInited still runs its callback when init has already finished. The test waits
        // until it has been called.
        mgr.execOnInited(onInited::complete);
        Wait.until(onInited::isDone);
    }

    @Test
    public void onlyANewerServerBuildShowsTheUpdateDialogThatOpensTheMarket() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server is set first to an older version code and then to one equal to the app's.
        // Neither may show a dialog; only a strictly higher code prompts an update.
        for (int older : new int[] {BuildConfig.VERSION_CODE - 10, BuildConfig.VERSION_CODE}) {
            server.setVersion(older);
            appInit();
            mgr.checkUpdate(activity);
            // This relies on no dialog having been shown earlier in the test, since ShadowDialog
            // reports the most recent one.
            assertNull(ShadowDialog.getLatestDialog());
        }

        server.setVersion(BuildConfig.VERSION_CODE + 1);
        appInit();
        // After appInit the version info holds the server's new code. Its title is what the dialog
        // shows.
        assertEquals(BuildConfig.VERSION_CODE + 1, mgr.getVerInfo().newver);
        mgr.checkUpdate(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(mgr.getVerInfo().title, ((TextView) dialog.findViewById(R.id.tv_update_title)).getText().toString());
        dialog.findViewById(R.id.btn_update_sure).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
