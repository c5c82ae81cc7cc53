/*
 * Starts LaunchActivity under Robolectric and follows the activities it starts with the StartApp
 * helpers, checking the privacy-consent flow. A first run must show PrivacyActivity with the app
 * name, two permission lines and the agree button. Agreeing records consent in MainMgr and opens
 * MainActivity. Consent stored either through MainMgr or as a React Native async-storage row sends
 * LaunchActivity straight to MainActivity. Disagreeing must end the process with status 0.
 */
package com.velritec.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ContentValues;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.R;
import com.priratra.globallibs.business.MainMgr;
import com.priratra.globallibs.ui.activities.PrivacyActivity;
import com.reactnativecommunity.asyncstorage.ReactDatabaseSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.List;

import stubs.host.StartApp;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Each call builds a fresh LaunchActivity and returns the first activity it started, so the
     * result shows its routing for the current consent state.
     */
    private static Activity launchNext() {
        return StartApp.next(Robolectric.buildActivity(LaunchActivity.class).setup().get());
    }

    @Test
    public void firstRunShowsPrivacyScreenAndAgreeStartsMain() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Activity privacy = StartApp.next(launch);
        assertTrue(privacy instanceof PrivacyActivity);
        List<String> texts = StartApp.texts(privacy);
        // Passing texts.toString() as the message lists everything the screen held when an
        // expected text is missing.
        assertTrue(texts.toString(), texts.contains(AppUtil.getAppName()));
        assertTrue(texts.toString(), texts.contains("读取和写入SD卡"));
        assertTrue(texts.toString(), texts.contains("访问摄像头"));
        assertTrue(texts.toString(), texts.contains(privacy.getString(R.string.agree)));

        Activity main = StartApp.agree(launch, privacy);
        assertTrue(main instanceof MainActivity);
        assertTrue(MainMgr.getInstance().hasAgreePrivacy());
        // The launcher must be finishing once it has started MainActivity.
        assertTrue(launch.isFinishing());
    }

    @Test
    public void nextLaunchGoesStraightToMain() {
        MainMgr.getInstance().setAgreePrivacy();
        assertTrue(launchNext() instanceof MainActivity);
    }

    @Test
    public void reactNativeConsentRowAlsoSkipsPrivacy() {
        ContentValues row = new ContentValues();
        // The row goes straight into the async-storage table under the key and value the JS side
        // uses for its consent flag.
        row.put("key", "USERPROTOCOLACCEPTKEY");
        row.put("value", "1");
        ReactDatabaseSupplier storage = ReactDatabaseSupplier.getInstance(RuntimeEnvironment.getApplication());
        storage.get().insert("catalystLocalStorage", null, row);
        try {
            // MainMgr's own flag is still false here, so reaching MainActivity shows that
            // LaunchActivity also reads the async-storage row.
            assertFalse(MainMgr.getInstance().hasAgreePrivacy());
            assertTrue(launchNext() instanceof MainActivity);
        } finally {
            // Clearing and closing the database means later tests start without the consent row.
            storage.clearAndCloseDatabase();
        }
    }

    @Test
    public void disagreeExitsTheApp() {
        Activity privacy = launchNext();
        SecurityManager before = System.getSecurityManager();
        // A manager whose checkExit throws turns the app's System.exit into a SecurityException
        // that the test can catch, carrying the exit status in its message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Every other permission check is allowed, so only the exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            privacy.findViewById(R.id.disagree).performClick();
            // Reached only if the click returned without calling System.exit.
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restoring the previous manager stops exit interception from reaching other tests.
            System.setSecurityManager(before);
        }
        // The privacy screen has already finished itself, and consent was never recorded.
        assertTrue(privacy.isFinishing());
        assertFalse(MainMgr.getInstance().hasAgreePrivacy());
    }
}
