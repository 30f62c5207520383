/*
 * Robolectric tests for SDKMainActivity's static helpers. One writes a sized file into the
 * download cache and checks the printed size and the deletion; the other checks the link that
 * joinQQGroup starts. System.out is swapped for a buffer so that printed lines can be asserted.
 */
package com.daltavia.aasdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class SDKMainActivityTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;
    private SDKMainActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(SDKMainActivity.class).setup().get();
        out = System.out;
        // The swap happens only after setup, so output from starting the activity stays out of the
        // buffer; autoflush makes each println visible at once.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreOut() {
        System.setOut(out);
    }

    @Test
    public void downloadedApksAreMeasuredInMegabytesThenDeleted() throws Exception {
        File apk = new File(activity.getExternalCacheDir(), "com_qq_e_download/apk/game.apk");
        apk.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(2_500_000);
        }

        SDKMainActivity.getDirSize();
        SDKMainActivity.deleteDir();

        // 2,500,000 bytes must print as the whole number 2, not 2.5.
        assertTrue(printed.toString().contains("UnitySendMessage wxsdk.ReceiveFileDownSize 2\n"));
        assertFalse(apk.exists());
    }

    @Test
    public void joiningAQqGroupOpensTheQqLinkWithTheKey() {
        assertTrue(SDKMainActivity.joinQQGroup("k1"));

        String link = shadowOf(activity).getNextStartedActivity().getData().toString();
        assertTrue(link.startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        // %26k%3Dk1 is the URL-encoded "&k=k1", so the key travels as a k parameter inside the url
        // value.
        assertTrue(link.endsWith("%26k%3Dk1"));
    }
}
