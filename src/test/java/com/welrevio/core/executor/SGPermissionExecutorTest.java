/*
 * Exercises permission requests made through SGPermissionExecutor, which return an SGPromise that
 * settles once the system permission dialog, started as an activity for result, answers. Each test
 * starts a request, lets StartRunner.settle drain pending work, feeds an answer back to the
 * activity, and settles again before reading the promise. The answer targets the
 * activity-for-result that the request started, so it can only be given after the first settle.
 * requestAnswered bundles that order for the tests that answer normally.
 */
package com.welrevio.core.executor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.daltavia.aasdx.SDKMainActivity;
import com.melnotro.tenants.gp.StartRunner;
import com.welrevio.core.executor.SGPermissionExecutor.PermissionResult;
import com.welrevio.core.tools.SGPromise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A plug-in's permission request on the game's activity, answered in Android's permission dialog. */
@RunWith(RobolectricTestRunner.class)
public class SGPermissionExecutorTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private SDKMainActivity activity;

    @Before
    public void startApp() {
        // A fresh SDKMainActivity per test gives each request a host with no permissions granted,
        // except where a test grants one itself.
        activity = Robolectric.buildActivity(SDKMainActivity.class).setup().get();
    }

    /** Requests permissions, then answers the dialog that the request showed, as the device's user. */
    private SGPromise<PermissionResult> requestAnswered(String answers, String... permissions) {
        SGPromise<PermissionResult> promise = SGPermissionExecutor.requestPermissionsAsync(activity, permissions);
        StartRunner.settle();
        // answers is a space-separated list matched to the permissions by position, as in the
        // mixed test, where grant deny applies to CAMERA and then RECORD_AUDIO.
        StartRunner.answerPermissions(activity, shadowOf(activity).getNextStartedActivityForResult(), answers);
        StartRunner.settle();
        return promise;
    }

    @Test
    public void aRequestAnsweredOnTheDeviceSettlesWithTheAnswer() {
        SGPromise<PermissionResult> promise = requestAnswered("grant", CAMERA);

        assertEquals(SGPromise.State.Fulfilled, promise.getState());
        assertArrayEquals(new String[]{CAMERA}, promise.getResult().permissions);
        // The result keeps the requested order: permissions and grantResults are parallel arrays
        // with one entry per permission.
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, promise.getResult().grantResults);
        // isGranted checks the app's permission state directly, not the promise's result, so it
        // shows the grant took effect on the device.
        assertTrue(SGPermissionExecutor.isGranted(activity, CAMERA));
    }

    @Test
    public void mixedAnswersAreGrantedPerPermission() {
        PermissionResult result = requestAnswered("grant deny", CAMERA, AUDIO).getResult();

        // allGranted needs every entry granted; a single deny makes it false while isGranted still
        // answers per permission name.
        assertFalse(result.allGranted());
        assertTrue(result.isGranted(CAMERA));
        assertFalse(result.isGranted(AUDIO));
    }

    @Test
    public void aDialogTheSystemCancelsGrantsNothing() {
        SGPromise<PermissionResult> promise = SGPermissionExecutor.requestPermissionsAsync(activity, CAMERA);
        StartRunner.settle();
        // A cancelled result with no data stands for a dialog dismissed without answers; the
        // promise still fulfils, but with an empty grantResults array.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        StartRunner.settle();

        assertEquals(0, promise.getResult().grantResults.length);
        // With no results at all, allGranted is false rather than vacuously true.
        assertFalse(promise.getResult().allGranted());
    }

    @Test
    public void aGrantedPermissionSettlesWithoutADialog() {
        // Granting up front lets the request settle without starting the dialog activity, which
        // the null next-started activity below confirms.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);

        SGPromise<PermissionResult> promise = SGPermissionExecutor.requestPermissionsAsync(activity, CAMERA);
        StartRunner.settle();

        assertTrue(promise.getResult().allGranted());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aListWithNoPermissionIsRejected() {
        // Blank and whitespace-only names count as missing, so this list is empty; the rejection
        // is immediate, with no settle needed before reading the state.
        SGPromise<PermissionResult> promise = SGPermissionExecutor.requestPermissionsAsync(activity, "", " ");

        assertEquals(SGPromise.State.Rejected, promise.getState());
        assertEquals("permissions is empty", promise.getException().errMsg);
    }
}
