/*
 * Robolectric tests of SplashPage's timing on the paused main looper, advancing its clock by set
 * amounts. The splash must open Main2Activity only once three seconds have passed, and open
 * nothing if it is left before then.
 */
package com.BrinoVo.RECScreenRecorder;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashPageTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
    }

    @Test
    public void showsTheSplashThenOpensTheMainScreenAfterThreeSeconds() {
        SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        // The splash image is the first child of the content view.
        ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());

        // At 2900 ms nothing has started and the splash is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Another 200 ms takes the clock past 3000 ms: Main2Activity starts with the extra Check
        // set to 0 and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("Check", -1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashWithBackBeforeThreeSecondsOpensNothing() {
        ActivityController<SplashPage> controller = Robolectric.buildActivity(SplashPage.class).setup();
        // Back, then destroy, before three seconds; after 3100 ms nothing may start, so the
        // pending start must be cancelled when the splash is left.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
