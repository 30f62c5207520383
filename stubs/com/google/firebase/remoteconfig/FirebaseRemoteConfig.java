// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig;
// firebase-config is not served). It plays a Remote Config backend on which the project has published
// no values: fetchAndActivate succeeds on the main thread once a fetch's round trip (FETCH_MILLIS) has
// passed and activates an empty set, so every key answers its in-app default, read from the defaults XML resource
// (<defaultsMap><entry><key/><value/></entry>...) and converted as Firebase converts values; a key with
// no default answers the type's own (false, 0, 0, ""). It prints the settings and defaults it is handed.
// Firebase takes the app's context from FirebaseApp; here it is the running app's.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    /** How long the backend takes to answer a fetch. */
    private static final long FETCH_MILLIS = 2000;

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new LinkedHashMap<>();
    private boolean activated;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        System.out.println("[remoteconfig] setConfigSettingsAsync minimumFetchIntervalInSeconds="
                + settings.getMinimumFetchIntervalInSeconds());
        // The settings are only printed, so every fetchAndActivate here waits FETCH_MILLIS, where
        // Firebase answers a fetch within the minimum fetch interval from its cache with no round
        // trip.
        return Tasks.forResult(null);
    }

    /** Replaces the defaults with the entries of the XML resource. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new LinkedHashMap<>();
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if (parser.getName().equals("entry") && key != null) {
                        read.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            return Tasks.forException(e);
        }
        defaults.clear();
        defaults.putAll(read);
        System.out.println("[remoteconfig] setDefaultsAsync " + defaults);
        return Tasks.forResult(null);
    }

    /** True when it activated the fetched set, false when that set was already active. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            source.setResult(!activated);
            activated = true;
        }, FETCH_MILLIS);
        return source.getTask();
    }

    public boolean getBoolean(String key) {
        return TRUE.matcher(getString(key)).matches();
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
