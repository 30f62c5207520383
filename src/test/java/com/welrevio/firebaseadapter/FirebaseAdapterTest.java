/*
 * Starts the Firebase adapter on the test Application. It then checks that SGFirebaseExecutor
 * reports support and answers both ID requests with non-empty strings.
 */
package com.welrevio.firebaseadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welrevio.core.executor.SGApplicationExecutor;
import com.welrevio.core.executor.SGFirebaseExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The Firebase module once started (sandbox shared with the other plug-in tests, see
 * PlayGamesAdapterTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welrevio.googleadapter")
public class FirebaseAdapterTest {

    @Test
    public void theStartedModuleAnswersTheAppInstanceAndInstallationIds() {
        // The application executor is started before the adapter's startWork.
        SGApplicationExecutor.startWork(RuntimeEnvironment.getApplication());
        new FirebaseAdapter().startWork();
        // Lets tasks posted during startup run before the IDs are requested.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ids = new ArrayList<>();

        SGFirebaseExecutor.getAppInstanceId().whenSuccess(ids::add);
        SGFirebaseExecutor.getFirebaseInstallId().whenSuccess(ids::add);
        // Delivers the two whenSuccess callbacks. A failed request adds nothing, which the size
        // check catches. Both entries are checked, so their order does not matter.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SGFirebaseExecutor.isSupport());
        assertEquals(2, ids.size());
        assertTrue(!ids.get(0).isEmpty() && !ids.get(1).isEmpty());
    }
}
