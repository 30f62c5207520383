/*
 * Checks the order in which SGAccountExecutor informs its listeners. A listener registered early
 * gets the login and then the change, each as new token and old token, with "none" for a missing
 * account. A listener registered after the change is called at once with the current account.
 */
package com.welrevio.core.executor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welrevio.core.classs.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SGAccountExecutorTest {

    private static AccountInfo account(String token) {
        AccountInfo info = new AccountInfo();
        info.token = token;
        return info;
    }

    private static String tokenOf(AccountInfo info) {
        return info == null ? "none" : info.token;
    }

    @Test
    public void listenersGetTheCurrentAccountFirstAndLateOnesAtOnce() {
        List<String> seen = new ArrayList<>();
        SGAccountExecutor.registerListener((info, old) -> seen.add(tokenOf(info) + "<-" + tokenOf(old)));
        // Registering already calls the listener with the current account, so the list is cleared
        // to keep only this test's events.
        seen.clear();

        SGAccountExecutor.sendAccountDidLogin(account("a"));
        // Idling delivers the posted notice before the next step; the late listener needs no idle
        // because it is called during registration.
        shadowOf(Looper.getMainLooper()).idle();
        SGAccountExecutor.sendAccountDidChange(account("a"), account("b"));
        shadowOf(Looper.getMainLooper()).idle();
        SGAccountExecutor.registerListener((info, old) -> seen.add("late:" + tokenOf(info)));

        assertEquals(List.of("a<-none", "b<-a", "late:b"), seen);
    }
}
