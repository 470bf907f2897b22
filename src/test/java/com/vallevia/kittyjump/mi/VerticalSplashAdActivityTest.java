/*
 * Checks that the splash activity ends by starting UnityPlayerActivity and finishing, whether SDK
 * init fails, the ad load fails, or nothing fails, and also on a second resume. It steers the stub
 * ad SDK through the network state: the stubs answer on the main looper and fail when the shadow
 * connectivity manager has no active network.
 */
package com.vallevia.kittyjump.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VerticalSplashAdActivityTest {

    /**
     * MimoSdk.isOnline then returns false, so any init or load answered afterwards fails.
     */
    private static void goOffline() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
    }

    private static void assertWentToGame(VerticalSplashAdActivity activity) {
        assertTrue(ShadowToast.showedToast("去往UnityPlayerActivity"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheSplashAdThenGoesToTheGame() {
        VerticalSplashAdActivity activity = Robolectric.buildActivity(VerticalSplashAdActivity.class).setup().get();
        assertTrue(ShadowToast.showedToast("广告SDK初始化成功"));
        ViewGroup container = activity.findViewById(R.id.splash_ad_container);
        assertEquals(1, container.getChildCount());
        // Back is expected to be consumed while the splash shows, without finishing.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        // Moves past the stub's 3000 ms splash timer, whose dismissal removes the view and is
        // expected to lead to the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, container.getChildCount());
        assertWentToGame(activity);
    }

    @Test
    public void offlineInitFailsAndStillGoesToTheGame() {
        goOffline();
        VerticalSplashAdActivity activity = Robolectric.buildActivity(VerticalSplashAdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ShadowToast.showedToast("广告SDK初始化失败"));
        assertWentToGame(activity);
    }

    @Test
    public void anAdThatFailsStillGoesToTheGame() {
        ActivityController<VerticalSplashAdActivity> controller = Robolectric.buildActivity(VerticalSplashAdActivity.class).create();
        // Runs one posted task while still online, then cuts the network before the rest run, so a
        // later stub answer fails.
        shadowOf(Looper.getMainLooper()).runOneTask();
        goOffline();
        shadowOf(Looper.getMainLooper()).idle();
        assertWentToGame(controller.get());
    }

    @Test
    public void theSecondResumeGoesToTheGame() {
        ActivityController<VerticalSplashAdActivity> controller = Robolectric.buildActivity(VerticalSplashAdActivity.class).setup();
        // Nothing is started while the first splash is on screen.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Pausing and resuming again is expected to go to the game at once, without waiting for
        // the ad.
        controller.pause().resume();
        assertWentToGame(controller.get());
    }
}
