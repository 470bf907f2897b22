/*
 * Checks UnityPlayerActivity against the stub SDKs, which report by writing Android log lines, so
 * most assertions count matching ShadowLog lines per tag. Each test starts the activity through
 * start with chosen permissions granted, then calls its methods or lifecycle. It idles the main
 * looper where needed, because the stubs answer init, loads and shows by posting to it.
 * Robolectric resets the log, toasts and shadow state between tests, so every count begins at
 * zero.
 */
package com.vallevia.kittyjump.mi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * The permissions the activity is expected to request. assertArrayEquals also checks their
     * order.
     */
    private static final String[] REQUESTED = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET};
    /**
     * The exact line the UnityPlayer stub logs for UnitySendMessage("SdkMgr", "HandleShowResult",
     * "0"). Counting it shows that a show result reached Unity.
     */
    private static final String HANDLE_SHOW_RESULT = "UnitySendMessage SdkMgr.HandleShowResult \"0\"";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that tests can drive the lifecycle further after start, for example newIntent or
     * pause/stop/destroy.
     */
    private ActivityController<UnityPlayerActivity> controller;

    /**
     * Grants before building, so checks made during onCreate see them. With no arguments nothing
     * is granted.
     */
    private UnityPlayerActivity start(String... granted) {
        shadowOf(app).grantPermissions(granted);
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        return controller.get();
    }

    /**
     * Counts lines whose message contains text as a substring. For example, "AD_INTERSTITIAL"
     * matches both "load AD_INTERSTITIAL ..." and "show AD_INTERSTITIAL".
     */
    private static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    /**
     * Runs the tasks due now without moving the clock, so delayed posts such as the splash timer
     * stay pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View lastChild(View view) {
        ViewGroup group = (ViewGroup) view;
        return group.getChildAt(group.getChildCount() - 1);
    }

    /**
     * The MiCommplatform stub answers back with an AlertDialog whose positive button reports 10001
     * and whose negative button reports 10002. Idling afterwards runs anything posted from the
     * listener.
     */
    private static void pressBackAndAnswer(UnityPlayerActivity activity, int button) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void startsUnityGameCenterTalkingDataAndTheRewardVideo() {
        // A fixed id, so the account line can be matched exactly: TDGAAccount prints "id type",
        // giving "device-1 ANONYMOUS".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        UnityPlayerActivity activity = start(REQUESTED);
        View content = lastChild(activity.findViewById(android.R.id.content));
        assertTrue(content instanceof UnityPlayer);
        assertTrue(content.isFocused());
        // MiAppInfo prints "appId appKey appType", so "offline" matches the app type in the Init
        // line.
        assertEquals(1, logged("MiCommplatform", "offline"));
        assertEquals(1, logged("TalkingData", "channel Mi"));
        assertEquals(1, logged("TalkingData", "account device-1 ANONYMOUS"));
        // No idle is called, so this count relies on setup having already run the stub's posted
        // init answer and video load.
        assertEquals(1, logged("RewardVideo_AD", "onAdLoaded"));
    }

    @Test
    public void missingPermissionsAreRequestedAndTheAdSdkStartsWhenBothAreGranted() {
        // With nothing granted, all three permissions are expected in one request, and the SDK
        // must not init yet.
        UnityPlayerActivity activity = start();
        assertArrayEquals(REQUESTED, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, logged("MimoSdk", "init"));

        // INTERNET is denied in the result array, yet the reward video is expected to load. Only
        // the two permissions granted here decide whether the ad SDK starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(0, REQUESTED, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Runs the init answer and the load answer that the stub posted.
        idle();
        assertEquals(1, logged("RewardVideo_AD", "onAdLoaded"));
    }

    @Test
    public void aRefusedPermissionOpensTheAppSettingsAndFinishes() {
        // WRITE_EXTERNAL_STORAGE is still refused in the result, which is expected to end in the
        // settings screen for this package and a finish, with no SDK init.
        UnityPlayerActivity activity = start(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(0, REQUESTED, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("权限"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(activity.isFinishing());
        assertEquals(0, logged("MimoSdk", "init"));
    }

    @Test
    public void anOfflineInitIsTriedAgainUntilItSucceeds() {
        UnityPlayerActivity activity = start();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // With a null active network, MimoSdk.isOnline returns false, so each posted init answer
        // is onSdkInitFailed.
        network.setActiveNetworkInfo(null);
        // Called directly because, with no permissions granted, setup never starts the SDK.
        activity.InitMimoSdk();
        // Each task is one failed answer, after which the activity is expected to call init again.
        // One direct call plus 3 retries gives 4 init lines.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(4, logged("MimoSdk", "init"));
        assertEquals(0, logged("MimoSdk", "load"));

        // Restores the saved network, so the pending retry succeeds and idle runs init, load and
        // the load answer through.
        network.setActiveNetworkInfo(online);
        idle();
        assertEquals(1, logged("RewardVideo_AD", "onAdLoaded"));
    }

    @Test
    public void gameEventsReachTalkingDataWithTheirParametersIfAny() {
        UnityPlayerActivity activity = start();
        activity.GameCustomEvents("win", Collections.singletonMap("level", 3));
        activity.GameCustomEvents("lose", Collections.emptyMap());
        // The stub prints a non-null map followed by a space, so an empty map would print "{} ".
        // "event lose app" therefore holds only if empty parameters reach the stub as null.
        assertEquals(1, logged("TalkingData", "event win {level=3} app"));
        assertEquals(1, logged("TalkingData", "event lose app"));
    }

    @Test
    public void aReadyRewardVideoPlaysReportsToUnityAndTheNextLoads() {
        // With everything granted, the video loaded during setup. Its stub show posts present
        // through dismissed in one task, after which a second load is expected, so onAdLoaded is
        // counted 2.
        start(REQUESTED).ShowAd("0");
        idle();
        assertEquals(1, logged("Unity", HANDLE_SHOW_RESULT));
        assertEquals(2, logged("RewardVideo_AD", "onAdLoaded"));
        // The substring matches both load and show lines, so zero means the interstitial was
        // neither loaded nor shown.
        assertEquals(0, logged("MimoSdk", "AD_INTERSTITIAL"));
    }

    @Test
    public void withNoVideoReadyAnInterstitialShowsInstead() {
        // Nothing is granted, so no video has loaded and ShowAd("0") is expected to fall back to
        // the interstitial.
        start().ShowAd("0");
        idle();
        assertEquals(1, logged("MimoSdk", "show AD_INTERSTITIAL"));
    }

    @Test
    public void anInterstitialShowsOverTheWindowAndReportsItsDismissalToUnity() {
        UnityPlayerActivity activity = start();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Counted first because the interstitial is expected to add exactly one view to the decor.
        int views = decor.getChildCount();
        activity.ShowAd("1");
        // ShowAd is expected to post its work, so nothing is loaded until the looper runs.
        assertEquals(0, logged("MimoSdk", "load AD_INTERSTITIAL"));
        idle();
        assertEquals(views + 1, decor.getChildCount());

        // The stub's placeholder closes on click, and its dismiss removes the view and calls
        // onAdDismissed synchronously, so the next checks need no idle.
        lastChild(decor).performClick();
        assertEquals(views, decor.getChildCount());
        assertEquals(1, logged("Unity", HANDLE_SHOW_RESULT));
    }

    @Test
    public void otherAdTypesDoNothing() {
        UnityPlayerActivity activity = start();
        activity.ShowAd("2");
        activity.ShowAd("x");
        idle();
        // Even the init line is absent because, with nothing granted, the SDK never starts.
        assertTrue(ShadowLog.getLogsForTag("MimoSdk").isEmpty());
    }

    @Test
    public void theBannerShowsAtTheBottomOnTheMainThread() {
        UnityPlayerActivity activity = start();
        activity.ShowBannerAd();
        // Not found before idle, so the banner is expected to be added through a post to the main
        // thread.
        assertNull(activity.findViewById(R.id.container));
        idle();
        ViewGroup banner = activity.findViewById(R.id.container);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // The single child is the stub's placeholder view.
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void theLifecycleReachesUnityAndDestroyRecyclesTheAds() {
        UnityPlayerActivity activity = start();
        activity.ShowBannerAd();
        idle();
        activity.onLowMemory();
        // One onLowMemory and two trims are made, yet two lowMemory lines are expected, so exactly
        // one of these three calls must not reach Unity.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        activity.onWindowFocusChanged(false);
        Intent intent = new Intent("again");
        controller.newIntent(intent);
        assertSame(intent, activity.getIntent());
        ViewGroup banner = activity.findViewById(R.id.container);
        controller.pause().stop().destroy();

        // start and resume come from setup, pause and stop from the teardown. "windowFocusChanged
        // false" tells the explicit call apart from any true one made during setup.
        for (String call : new String[]{"start", "resume", "pause", "stop", "configurationChanged", "windowFocusChanged false", "quit"}) {
            assertEquals(call, 1, logged("Unity", call));
        }
        assertEquals(2, logged("Unity", "lowMemory"));
        // The stub's recycle removes its placeholder, so an empty container shows that destroy
        // recycled the banner.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void inputReachesUnity() {
        UnityPlayerActivity activity = start();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // Multiple-character key event; it is the third key dispatch counted.
        activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        MotionEvent motion = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        activity.onTouchEvent(motion);
        activity.onGenericMotionEvent(motion);
        // Three key events plus the touch and generic motion events make 5.
        assertEquals(5, logged("Unity", "injectEvent"));
    }

    @Test
    public void backAsksTheGameCenterAndOnlyAConfirmedExitKillsTheProcess() {
        UnityPlayerActivity activity = start();
        pressBackAndAnswer(activity, AlertDialog.BUTTON_NEGATIVE);
        // ShadowProcess records killProcess of this pid instead of dying, so the check is safe to
        // run in the test.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(activity.isFinishing());

        pressBackAndAnswer(activity, AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void printTextShowsAToast() {
        start().PrintText("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
