/*
 * Starts the privacy policy adapter and opens its settings dialog in English. It checks the text
 * and the single button, and that the button closes the dialog. The merged config is reset first,
 * so the items come from the shipped configuration.
 */
package com.welrevio.privacypolicyadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
    public void thePolicySettingShowsTheShippedItemsAndClosesWithItsButton() {
        // The application executor is started before the config is merged and the adapter is
        // started.
        SGApplicationExecutor.startWork(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the shipped welrevioConfig.json's items, whatever config another test merged
        SGConfigExecutor.updateMergeConfigData(SGConfigExecutor.localJsonObject());
        new PrivacyPolicyAdapter().startWork();

        SGPrivacyPolicyExecutor.showPrivacyPolicySetting(activity, SGLanguage.en);
        // Runs queued work so the dialog is showing before ShadowDialog is asked for the latest
        // one.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyPolicyDialog && dialog.isShowing());
        String content = ((TextView) dialog.findViewById(R.id.content)).getText().toString();
        assertTrue(content, content.contains("Privacy Policy and User Agreement"));
        LinearLayout buttons = dialog.findViewById(R.id.linearLayout_btn);
        // The setting offers exactly one button.
        assertEquals(1, buttons.getChildCount());
        Button button = (Button) buttons.getChildAt(0);
        // The text names the button's own label, so changing either the label or the wording must
        // keep the two matching.
        assertTrue(content, content.contains("Tap " + button.getText() + " "));
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissal is checked only after the looper has run the work queued by the click.
        assertFalse(dialog.isShowing());
    }
}
