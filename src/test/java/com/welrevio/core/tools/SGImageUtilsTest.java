/*
 * Feeds base64ToBitmap a data-URL header with no Base64 payload, and passes as long as the call
 * returns without throwing.
 */
package com.welrevio.core.tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SGImageUtilsTest {

    @Test
    public void headerWithAnEmptyPayloadDoesNotThrow() {
        // Robolectric's BitmapFactory makes a bitmap of any bytes, so only the throw is checked.
        SGImageUtils.base64ToBitmap("data:image/png;base64,");
    }
}
