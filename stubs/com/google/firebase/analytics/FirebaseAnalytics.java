// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics; firebase-analytics
// is not served): there is no measurement service, so it prints one line for each thing it is handed
// ("[firebase] ..."): events with their parameters (the default event parameters added, as Firebase
// sends them with every event), user id and properties, consent. The app instance id is one made up
// for this process.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {

    public enum ConsentType {
        AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED, DENIED
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().serializeSpecialFloatingPointValues()
            .disableHtmlEscaping().create();
    private static FirebaseAnalytics instance;

    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");
    private final Bundle defaultParameters = new Bundle();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        System.out.println("[firebase] setAnalyticsCollectionEnabled " + enabled);
    }

    public void setUserProperty(String name, String value) {
        // Any name and value are printed here; Firebase ignores a user property whose name or
        // value is too long or whose name is reserved.
        System.out.println("[firebase] setUserProperty " + name + "=" + value);
    }

    public void setUserId(String id) {
        System.out.println("[firebase] setUserId " + id);
    }

    /** Printed with the default event parameters first; a parameter of the event replaces a default of its name. */
    public void logEvent(String name, Bundle params) {
        Bundle sent = new Bundle(defaultParameters);
        if (params != null) {
            sent.putAll(params);
        }
        // Any event name is printed here; Firebase drops an event whose name is not valid, such as
        // one over 40 characters, and logs an error.
        System.out.println("[firebase] logEvent " + name + " " + json(sent));
    }

    /** Adds to the default event parameters; a null value removes that one, a null bundle all of them. */
    public void setDefaultEventParameters(Bundle parameters) {
        System.out.println("[firebase] setDefaultEventParameters " + (parameters == null ? null : json(parameters)));
        if (parameters == null) {
            defaultParameters.clear();
            return;
        }
        defaultParameters.putAll(parameters);
        for (String key : parameters.keySet()) {
            if (parameters.get(key) == null) {
                defaultParameters.remove(key);
            }
        }
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        System.out.println("[firebase] setConsent " + consentSettings);
    }

    public Task<String> getAppInstanceId() {
        return Tasks.forResult(appInstanceId);
    }

    /** The parameters as JSON, so a number shows as a number and a string in quotes. */
    private static String json(Bundle bundle) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return GSON.toJson(map);
    }
}
