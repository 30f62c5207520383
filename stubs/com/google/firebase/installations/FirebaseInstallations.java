// Stand-in for Firebase Installations (com.google.firebase.installations.FirebaseInstallations). The
// served firebase-installations needs a FirebaseApp set up for a Firebase project and registers the
// id with Google's server; here there is neither, so the id is one made up on this device.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstallations {
    private static FirebaseInstallations instance;

    /**
     * New on every process start here; Firebase keeps the installation id across launches.
     */
    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    public Task<String> getId() {
        return Tasks.forResult(id);
    }
}
