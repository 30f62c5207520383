package com.melnotro.tenants.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: the app (its Application and the launcher activity) under Robolectric, with the SDK server stand-in,
 * playing the game's script named by -Dscript=FILE (see ./start); the pom leaves it out of the test run. In the
 * script, ${server} stands for the server's URL and ${secret} for the app secret it checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    private static final String SECRET = "start-secret";
    /** The app's own activities started for it (see startActivities), each with the request that asked for it. */
    private static final Map<ActivityController<? extends Activity>, IntentForResult> started = new LinkedHashMap<>();

    @Test
    public void start() throws Exception {
        String script = System.getProperty("script");
        // the SDK's own log lines, the game's WeChat helpers' and the WeChat OpenSDK's, indented under the call
        // that caused them
        ShadowLog.stream = new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                if (line.matches("[IWE]/(SG|WELREVIO).*|./(登录测试|MicroMsg\\.).*")) {
                    super.println("  " + line);
                }
            }
        };
        String server = SdkServerStub.start(SECRET);
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(script))) {
            lines.add(line.replace("${server}", server).replace("${secret}", SECRET));
        }
        Robolectric.buildActivity(SDKMainActivity.class).setup();
        settle();
        UnityPlayer.play(lines, () -> {
            settle();
            startActivities();
        });
    }

    /**
     * The system's part for the activities the app starts: prints each started intent, starts the one that names an
     * activity of the app, and once that one finishes, gives its result back if it was started for one.
     */
    private static void startActivities() {
        IntentForResult request;
        while ((request = shadowOf(UnityPlayer.currentActivity).getNextStartedActivityForResult()) != null) {
            Intent intent = request.intent;
            System.out.println("  started " + (intent.getAction() != null ? intent.getAction() + " " : "") + intent.toUri(0));
            WeChatHost.receive(intent); // WeChat's activity is handed its request
            if (intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                Class<? extends Activity> type;
                try { // an activity-alias (WeChat's <package>.wxapi.WXEntryActivity) starts its target
                    ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                            .getActivityInfo(intent.getComponent(), 0);
                    type = Class.forName(info.targetActivity != null ? info.targetActivity : info.name)
                            .asSubclass(Activity.class);
                } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                started.put(Robolectric.buildActivity(type, intent).setup(), request);
                settle();
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(started.keySet())) {
            Activity activity = controller.get();
            if (activity.isFinishing()) {
                controller.pause().stop().destroy();
                request = started.remove(controller);
                if (request.requestCode >= 0) {
                    shadowOf(UnityPlayer.currentActivity).receiveResult(request.intent,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                settle();
            }
        }
    }

    /** Runs the main looper, with its clock and real time moving on, until it has stayed idle for a while. */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 10; i++) {
            boolean busy = !looper.isIdle();
            looper.idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }
}
