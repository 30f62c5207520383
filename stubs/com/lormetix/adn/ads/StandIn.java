// Stands in for the LormeTix ad SDK (not served): not an SDK class, the stand-in's own shared part. A full-screen
// ad shown in an activity is a plain dialog: a tap on it is a click, and closing it (Back) dismisses the ad.
package com.lormetix.adn.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.TextView;

public final class StandIn {
    private StandIn() {}

    public static void showFullScreen(Activity activity, String text, Runnable onClick, Runnable onDismiss) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> onClick.run());
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> onDismiss.run());
        dialog.show();
    }
}
