/*
 * Checks that WXEntryActivity turns WeChat's responses into messages for the game, by sending a
 * successful login and a cancelled share straight to onResp and looking for the UnitySendMessage
 * lines it prints to the captured standard output.
 */
package com.melnotro.tenants.wxapi;

import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Gathers everything printed during one test.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void captureOut() {
        out = System.out;
        // Autoflush is on, so each println reaches the buffer before the assertions read it.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreOut() {
        // Puts the real stream back so later tests print normally.
        System.setOut(out);
    }

    @Test
    public void weChatRepliesReachTheGame() {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = 0;
        auth.code = "code1";
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = -2;

        // Each response goes to a freshly created activity that setup has taken through create,
        // start and resume.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(auth);
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(share);

        assertTrue(printed.toString().contains("UnitySendMessage wxsdk.ReceiveAuthorizeMsg code1\n"));
        // errCode -2 is reported to the game as "Failed".
        assertTrue(printed.toString().contains("UnitySendMessage wxsdk.ReceiveShareCallBack Failed\n"));
    }
}
