/*
 * Both methods wait for an activity from SGActivityExecutor, build an intent and start it through
 * startActivityForListener. onClose is invoked from that call's result callback.
 */
package com.welrevio.core.executor;

import android.content.Intent;
import android.net.Uri;

import com.welrevio.core.activity.SGWebActivity;
import com.welrevio.core.classs.Action;

/**
 * Opens a web page in SGWebActivity or in the system browser, on the main activity. onClose runs
 * when the page's activity returns.
 */
public class SGWebExecutor {

    public static void showWebView(String url) {
        showWebView(url, null);
    }

    public static void showWebView(String url, Action onClose) {
        // Runs only once the activity promise succeeds. If it never succeeds, no page opens and
        // onClose never runs.
        SGActivityExecutor.getActivityAsync().whenSuccess(activity -> {
            Intent intent = new Intent(activity, SGWebActivity.class);
            intent.putExtra("url", url);
            // resultCode and data are ignored, so onClose runs however the page was left.
            SGActivityExecutor.startActivityForListener(activity, intent, (resultCode, data) -> {
                if (onClose != null) {
                    onClose.onAction();
                }
            });
        });
    }

    public static void showSystemWeb(String url, Action onClose) {
        SGActivityExecutor.getActivityAsync().whenSuccess(activity -> {
            // ACTION_VIEW lets the system choose an app that handles the URI.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            SGActivityExecutor.startActivityForListener(activity, intent, (resultCode, data) -> {
                if (onClose != null) {
                    onClose.onAction();
                }
            });
        });
    }
}
