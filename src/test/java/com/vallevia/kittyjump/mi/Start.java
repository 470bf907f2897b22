/*
 * Drives the app as a user launching it would, for SECONDS of simulated time, and prints what
 * shows up. Each pass of the loop first launches the activity named by the pending intent. It then
 * advances the main looper one second and reports new toasts, dialogs and permission requests. An
 * intent that a running activity started becomes the next one to launch, and finishing activities
 * are torn down. The shared seen list stops anything from being printed or answered twice.
 */
package com.vallevia.kittyjump.mi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Starts the app under Robolectric, its host here, as a device with its own ANDROID_ID would: the
 * manifest's launcher first, then each activity that the app starts; the clock runs on a second at a
 * time, the permission request is answered Allow, and the toasts, dialogs, the activity on screen and
 * the app's log are printed.
 * Not a test: run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The loop runs SECONDS + 1 passes, so 10 gives 11 passes, covering simulated seconds 0 to 10.
     */
    private static final int SECONDS = 10;

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout, so the stubs' log lines appear among the "=="
        // lines.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // A fresh random hex id on every run, read back by the TalkingData stub as the account id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong()));
        // Null when the manifest has no launcher, in which case nothing is launched and the loop
        // only idles.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<ActivityController<? extends Activity>> running = new ArrayList<>();
        // Toasts, dialogs and permission requests already handled. The shadows keep returning
        // everything shown so far, so without this list each would be printed again every second
        // and a request would be answered again.
        List<Object> seen = new ArrayList<>();
        for (int second = 0; second <= SECONDS; second++) {
            if (intent != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup runs create, start, postCreate, resume and visible, so the activity is on
                // screen before any time passes.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                running.add(controller);
                ViewGroup content = controller.get().findViewById(android.R.id.content);
                System.out.println("== on screen: " + type.getSimpleName() + " showing "
                        + content.getChildAt(0).getClass().getSimpleName());
                // Cleared so the same intent is not launched again on the next pass.
                intent = null;
            }
            // Runs every task due within the next second. For example, a task posted with a 3000
            // ms delay at time zero runs during the third pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Toast toast : shadowOf(app).getShownToasts()) {
                if (!seen.contains(toast)) {
                    seen.add(toast);
                    // The text is read by reflection from the shadow's field named text.
                    System.out.println("== toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
                }
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!seen.contains(dialog)) {
                    seen.add(dialog);
                    // An AlertDialog prints its message; any other dialog prints its toString.
                    System.out.println("== dialog: " + (dialog instanceof AlertDialog
                            ? shadowOf((AlertDialog) dialog).getMessage() : dialog));
                }
            }
            // Iterates a copy because finished controllers are removed from running inside this
            // loop, and removing from the list being iterated would throw
            // ConcurrentModificationException.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
                Activity activity = controller.get();
                // Stays the same object until the activity makes a new request, so the seen check
                // answers each request once.
                PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request != null && !seen.contains(request)) {
                    seen.add(request);
                    System.out.println("== allowed: " + Arrays.toString(request.requestedPermissions));
                    // Grants in the shadow first, so permission checks made inside the callback
                    // see the grant. Then it delivers an all-granted result, as the Allow button
                    // would.
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                    int[] results = new int[request.requestedPermissions.length];
                    Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                }
                // getNextStartedActivity consumes the intent. If two activities start one in the
                // same pass, the later one overwrites intent, and only it is launched.
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (started != null && started.getComponent() != null) {
                    intent = started;
                }
                // Finishing activities go through pause, stop and destroy so their teardown runs,
                // and they are no longer polled.
                if (activity.isFinishing()) {
                    controller.pause().stop().destroy();
                    running.remove(controller);
                }
            }
        }
    }
}
