/*
 * The test method wires the run together in a fixed order. It filters the log, starts the SDK
 * server stub, reads the script and substitutes its placeholders, launches SDKMainActivity,
 * settles, and only then gives the lines to UnityPlayer.play. Play receives a step callback that
 * settles the looper and plays the system's part for started activities, and it receives DEVICE
 * for lines spoken by the device. Two static fields carry state between steps: started holds
 * activities until they finish, and permissionDialog holds a permission request until a
 * "permissions" line answers it. settle is used after each step so posted and timed work has run
 * before the script goes on.
 */
package com.melnotro.tenants.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;

import com.daltavia.aasdx.SDKMainActivity;
import com.unity3d.player.UnityPlayer;
import com.welrevio.server.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The start: the app (its Application and the launcher activity) under Robolectric, with the SDK server stand-in,
 * playing the game's script named by -Dscript=FILE (see ./start); the pom leaves it out of the test run. In the
 * script, ${server} stands for the server's URL and ${secret} for the app secret it checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    /**
     * The stub server receives the same value the script gets for ${secret}, so the two always
     * agree.
     */
    private static final String SECRET = "start-secret";
    /** The app's own activities started for it (see startActivities), each with the request that asked for it. */
    private static final Map<ActivityController<? extends Activity>, IntentForResult> started = new LinkedHashMap<>();
    /** Android's permission dialog, shown until the device's user answers it (null when none is shown). */
    private static IntentForResult permissionDialog;
    /** The device's part in the script: a volume key ("volume up", "volume down") and the permission dialog's answer. */
    private static final Map<String, Consumer<String>> DEVICE = Map.of(
            "volume", StartRunner::pressVolumeKey,
            "permissions", answers -> {
                // An answer with no pending request is an error in the script and stops the run.
                if (permissionDialog == null) {
                    throw new IllegalStateException("no permission dialog is shown");
                }
                answerPermissions(UnityPlayer.currentActivity, permissionDialog, answers);
                // The dialog is answered only once; another answer needs a new request.
                permissionDialog = null;
            });

    @Test
    public void start() throws Exception {
        // The script file's path, passed as a system property when the runner is started.
        String script = System.getProperty("script");
        // the SDK's own log lines, the game's WeChat helpers' and the WeChat OpenSDK's, indented under the call
        // that caused them
        ShadowLog.stream = new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                // Matches the ShadowLog line form "X/TAG: message". It keeps I, W or E lines whose
                // tag starts with SG or WELREVIO, and lines of any level from the two named tag
                // families; everything else is dropped.
                if (line.matches("[IWE]/(SG|WELREVIO).*|./(登录测试|MicroMsg\\.).*")) {
                    super.println("  " + line);
                }
            }
        };
        // start returns the server's URL, which replaces ${server} in every line.
        String server = SdkServerStub.start(SECRET);
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(script))) {
            lines.add(line.replace("${server}", server).replace("${secret}", SECRET));
        }
        // setup() takes the launcher activity through create, start and resume; the settle after
        // it lets the app's startup work finish before the first line runs.
        Robolectric.buildActivity(SDKMainActivity.class).setup();
        settle();
        // The step callback settles first, so that any activity started during the step is already
        // queued for startActivities.
        UnityPlayer.play(lines, () -> {
            settle();
            startActivities();
        }, DEVICE);
    }

    /**
     * The system's part for the activities the app starts: prints each started intent, starts the one that names an
     * activity of the app, and once that one finishes, gives its result back if it was started for one.
     */
    private static void startActivities() {
        IntentForResult request;
        // Drains every intent the current activity has started since the last call.
        while ((request = shadowOf(UnityPlayer.currentActivity).getNextStartedActivityForResult()) != null) {
            Intent intent = request.intent;
            // Every intent is printed, including those the app never starts.
            System.out.println("  started " + (intent.getAction() != null ? intent.getAction() + " " : "") + intent.toUri(0));
            // Every intent is handed to WeChatHost, whatever its target.
            WeChatHost.receive(intent); // WeChat's activity is handed its request
            // Only the request is remembered; the dialog stays pending until a "permissions" line
            // answers it.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                permissionDialog = request;
            }
            // Only components inside the app's own package are actually started; the rest are just
            // printed.
            if (intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                Class<? extends Activity> type;
                try { // an activity-alias (WeChat's <package>.wxapi.WXEntryActivity) starts its target
                    ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                            .getActivityInfo(intent.getComponent(), 0);
                    // Resolves an activity-alias to its target class, and otherwise uses the
                    // declared activity's own class.
                    type = Class.forName(info.targetActivity != null ? info.targetActivity : info.name)
                            .asSubclass(Activity.class);
                } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
                    // A manifest entry with no matching class stops the run.
                    throw new IllegalStateException(e);
                }
                // The activity is started through resume and remembered together with its request,
                // so its result can be returned when it finishes.
                started.put(Robolectric.buildActivity(type, intent).setup(), request);
                settle();
            }
        }
        // Iterates over a copy because finished activities are removed from started in the loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(started.keySet())) {
            Activity activity = controller.get();
            // Activities that are still running stay in started and are checked again on the next
            // step.
            if (activity.isFinishing()) {
                controller.pause().stop().destroy();
                request = started.remove(controller);
                // Plain startActivity records a request code of -1, so only activities started for
                // a result give one back.
                if (request.requestCode >= 0) {
                    shadowOf(UnityPlayer.currentActivity).receiveResult(request.intent,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                // Lets the receiving activity process the result before the next activity is
                // checked.
                settle();
            }
        }
    }

    /**
     * The device's volume key ("up" or "down"), as Android handles it: the music stream's volume moves one step and,
     * if it changed, Android broadcasts the change.
     */
    public static void pressVolumeKey(String key) {
        // Any other key is rejected before the volume changes.
        if (!key.equals("up") && !key.equals("down")) {
            throw new IllegalArgumentException("volume up or volume down");
        }
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Clamps to the stream's range; with a maximum of 15, "up" at 15 stays at 15, so no
        // broadcast is sent.
        int after = Math.max(audio.getStreamMinVolume(AudioManager.STREAM_MUSIC),
                Math.min(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), before + (key.equals("up") ? 1 : -1)));
        // Flag 0 shows no volume UI and plays no sound.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, after, 0);
        if (after != before) {
            // Carries the stream type, the new value and the old value, so receivers can tell
            // which way the volume moved.
            app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                    .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)
                    .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", after)
                    .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", before));
        }
    }

    /**
     * The user's answer to Android's permission dialog that activity started: "grant" or "deny" for each permission
     * it asks for, in its order. A granted permission stays granted on the device, and the answer goes back to the
     * activity as Android hands it back.
     */
    public static void answerPermissions(Activity activity, IntentForResult dialog, String answers) {
        // The permissions the activity asked for, in the order the answers must follow.
        String[] names = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Answers are separated by whitespace, so "grant deny" answers two permissions.
        String[] words = answers.split("\\s+");
        // A wrong count, or any word other than grant and deny, throws before anything is granted.
        if (words.length != names.length || !Arrays.asList("grant", "deny").containsAll(Arrays.asList(words))) {
            throw new IllegalArgumentException("grant or deny for each of " + Arrays.toString(names));
        }
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = words[i].equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                // The grant is put on the application, so later permission checks see it too.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
            }
        }
        // The result code is RESULT_OK even when permissions are denied; each permission's own
        // answer is carried in the results array.
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Runs the main looper, with its clock and real time moving on, until it has stayed idle for a while. */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        // Stops after 10 quiet rounds in a row, or after 400 rounds in all, which is at most 12 s
        // of real sleep and 20 s of looper clock.
        for (int i = 0; i < 400 && quiet < 10; i++) {
            // Busy is read before running, so a round in which work was waiting resets the quiet
            // count even if that work finishes during the round.
            boolean busy = !looper.isIdle();
            // Moves the looper clock 50 ms forward and runs the tasks that have come due, delayed
            // ones included.
            looper.idleFor(Duration.ofMillis(50));
            try {
                // The real sleep lets background threads, such as the server stub's, finish and
                // post their results to the looper.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops settling early.
                Thread.currentThread().interrupt();
                return;
            }
            // Only consecutive quiet rounds count, so at least 10 rounds (500 ms of looper clock)
            // always run.
            quiet = busy ? 0 : quiet + 1;
        }
    }
}
