/*
 * Checks under Robolectric that the analytics SDK stays off through MainActivity's startup and
 * starts only once MainMgr records privacy consent. It then sends one plain event and one event
 * with a map.
 */
package com.priratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.business.MainMgr;
import com.umeng.commonsdk.UMConfigure;
import com.velritec.scanner.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsSDKTest {
    @Test
    public void umengStartsOnlyAfterConsentAndSendsEvents() {
        // Reset first because the flag is static and could be left true by an earlier test in the
        // same process.
        AnalyticsSDK.hasUMInit = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(AnalyticsSDK.hasUMInit);

        MainMgr.getInstance().privacyAgreed();
        assertTrue(AnalyticsSDK.hasUMInit);
        assertEquals("um0000000000000000000000", UMConfigure.sAppkey);
        // These calls have no assertions; the test only requires them not to throw once the SDK
        // has started.
        AppUtil.umEvent(RuntimeEnvironment.getApplication(), "scan");
        AppUtil.umEventWithMap(RuntimeEnvironment.getApplication(), "export", Collections.singletonMap("type", "pdf"));
    }
}
