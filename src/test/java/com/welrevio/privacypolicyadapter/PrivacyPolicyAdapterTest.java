package com.welrevio.privacypolicyadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrevio.core.classs.SGLanguage;
import com.welrevio.core.executor.SGApplicationExecutor;
import com.welrevio.core.executor.SGConfigExecutor;
import com.welrevio.core.executor.SGPrivacyPolicyExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The privacy policy module (sandbox shared with the other plug-in tests, see PlayGamesAdapterTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welrevio.googleadapter")
public class PrivacyPolicyAdapterTest {

    @Test
    public void thePolicySettingShowsTheConfiguredItemsAndClosesWithItsButton() {
        SGApplicationExecutor.startWork(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsonObject config = SGConfigExecutor.localJsonObject();
        config.add("privacy_policy_items", JsonParser.parseString(
                "[{\"type\":\"PrivacyPolicy\",\"url\":\"https://example.com/privacy\"},{\"type\":\"UserAgreement\",\"url\":\"https://example.com/terms\"}]"));
        SGConfigExecutor.updateMergeConfigData(config);
        new PrivacyPolicyAdapter().startWork();

        SGPrivacyPolicyExecutor.showPrivacyPolicySetting(activity, SGLanguage.en);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyPolicyDialog && dialog.isShowing());
        String content = ((TextView) dialog.findViewById(R.id.content)).getText().toString();
        assertTrue(content, content.contains("Privacy Policy and User Agreement"));
        LinearLayout buttons = dialog.findViewById(R.id.linearLayout_btn);
        assertEquals(1, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
