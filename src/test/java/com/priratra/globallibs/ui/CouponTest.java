/*
 * Robolectric tests of Coupon. Each Screen binds one Coupon to a get button, a received button and
 * a label. Clicking get starts a countdown that every bound screen shows, until the coupon expires
 * and the offer comes back. The @Before method removes the HasReceivedCoupon key from AppStorage
 * so that each test starts with no coupon received.
 */
package com.priratra.globallibs.ui;

import static com.priratra.globallibs.ui.Recorder.idle;
import static com.priratra.globallibs.ui.Recorder.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priratra.globallibs.AppStorage;
import com.priratra.globallibs.R;
import com.priratra.globallibs.base.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    /**
     * Built per test instance, since JUnit creates a new instance for every test method.
     */
    private final Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    private final String offer = activity.getString(R.string.over_100_immediately_minus_30_yuan);

    /** One screen's coupon views, counting onReceived. */
    private class Screen {
        final View get = new Button(activity);
        final View received = new Button(activity);
        final TextView label = new TextView(activity);
        final Coupon coupon = new Coupon();
        int receivedCalls;

        Screen() {
            // The runnable counts how often this screen's coupon reports a receipt. The other
            // arguments are the numbers 30 and 100, the three views and the hosting activity.
            coupon.init(30, 100, get, received, label, activity, () -> receivedCalls++);
        }

        /**
         * Checks the not-received state: the offer text in the label, get shown and received gone.
         */
        void assertOffer() {
            assertEquals(offer, label.getText().toString());
            assertEquals(View.VISIBLE, get.getVisibility());
            assertEquals(View.GONE, received.getVisibility());
        }
    }

    @Before
    public void noCoupon() {
        AppStorage.remove("HasReceivedCoupon");
    }

    @Test
    public void gettingCouponCountsDownOnEveryScreen() {
        Screen here = new Screen();
        Screen other = new Screen();
        here.assertOffer();

        here.get.performClick();
        idle();

        // Only the clicked screen's callback fires, but both screens switch to the received state
        // and show the countdown.
        assertEquals(1, here.receivedCalls);
        assertTrue(here.coupon.isReceived());
        for (Screen s : new Screen[]{here, other}) {
            assertEquals(View.GONE, s.get.getVisibility());
            assertEquals(View.VISIBLE, s.received.getVisibility());
            // The countdown starts at 30:00, and 29:5x is also accepted in case a second has
            // already passed.
            assertTrue(s.label.getText().toString(), s.label.getText().toString().matches("有效期： (30:00|29:5\\d)"));
        }
    }

    @Test
    public void couponExpiresAfterThirtyMinutes() {
        Screen here = new Screen();
        here.get.performClick();
        // One minute after receiving, the label reads 29:00 or 28:59, allowing one second of
        // slack.
        idleFor(60_000);
        assertTrue(here.label.getText().toString().matches("有效期： (28:59|29:00)"));

        // 29 more minutes make 30 in all, which ends the coupon: the screen goes back to the offer
        // and isReceived turns false.
        idleFor(29 * 60_000);

        here.assertOffer();
        assertFalse(here.coupon.isReceived());
    }

    @Test
    public void aClosedScreensCouponFollowsNoMore() {
        ActivityController<BaseActivity> closed = Robolectric.buildActivity(BaseActivity.class).setup();
        TextView label = new TextView(activity);
        new Coupon().init(30, 100, new Button(activity), new Button(activity), label, closed.get(), () -> { });
        // Destroying the activity that owns this coupon must stop it from following later changes,
        // so its label keeps the offer after another screen's click.
        closed.pause().stop().destroy();

        new Screen().get.performClick();
        idle();
        assertEquals(offer, label.getText().toString());
    }
}
