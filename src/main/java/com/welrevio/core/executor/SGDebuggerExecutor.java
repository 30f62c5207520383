/*
 * Opens a debug dialog when the user presses the volume keys in a set pattern, and gathers debug
 * views from registered handles for that dialog. A single instance, built when the class is first
 * loaded, listens for volume broadcasts on the music stream. It turns each change into "+" or "-"
 * and feeds it to onVolumeChanged, which tracks progress through the pattern in volumeList. When
 * the pattern completes and no dialog is up, showDebugger runs, and the dialog's close callback
 * clears isShowing so the pattern can open it again. The constructor uses the application from
 * SGApplicationExecutor immediately, so it must be available before first use.
 */
package com.welrevio.core.executor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.View;

import com.welrevio.core.activity.SGDebuggerDialog;
import com.welrevio.core.classs.Action;
import com.welrevio.core.classs.Debugger;
import com.welrevio.core.executor.base.AsyncParam;
import com.welrevio.core.executor.base.EndType;
import com.welrevio.core.executor.base.ExecuteType;
import com.welrevio.core.executor.base.SGBaseExecutor;
import com.welrevio.core.kit.SGKitNavc;
import com.welrevio.core.module.Priority;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGPromise;
import com.welrevio.core.tools.SGTools;
import com.welrevio.core.view.SGDebuggerStackView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SGDebuggerExecutor extends SGBaseExecutor<SGDebuggerExecutor.Handle> {
    private static final String TAG = "SGDebuggerExecutor";
    /**
     * Longest allowed gap between two presses, in the units SGTools.getCurrentTime returns; a
     * longer pause restarts the pattern from its first key.
     */
    private static final long debug_click_time_limit = 3;
    /**
     * Splitting on the lookbehind "(?<=.)" breaks the string after every character. That gives ten
     * one-character entries, which onVolumeChanged matches against "+" and "-" one at a time.
     */
    private static final String[] debug_click_password = "++--++--+-".split("(?<=.)");
    private static final SGDebuggerExecutor instance = new SGDebuggerExecutor();
    /**
     * Set before the dialog is pushed and cleared in the dialog's close callback; while it is
     * true, a completed pattern opens nothing.
     */
    public boolean isShowing = false;
    /**
     * Keys still expected in the pattern, front first; it is refilled with the full pattern on a
     * timeout, on a wrong key, or when it is empty.
     */
    private final List<String> volumeList = new ArrayList<>();
    private long lastClickDate = 0;
    private AudioManager audioManager;
    /**
     * Last seen music-stream volume; the -1 is replaced in the constructor, and the receiver
     * updates it after each change so the next broadcast compares against the new level.
     */
    private int currentVolume = -1;

    public static SGPromise<List<View>> getDebuggerViews(Activity activity) {
        // Runs the registered handles through executeAsync; each handle appends to the list it is
        // given, starting from the empty default, and the promise yields the resulting views.
        final AsyncParam<Handle, List<View>> asyncParam = new AsyncParam<Handle, List<View>>(ExecuteType.ChainFlashback)
                .setEndType(EndType.All)
                .setDefaultValue(new ArrayList<>())
                .setHandle((hd, views) -> {
                    // Within one handle, the order is its single block view, then its item view,
                    // then one stack view per block from debuggerBlocks; a null from any of the
                    // three adds nothing.
                    Debugger.Block debuggerBlock = hd.debuggerBlock(activity);
                    View debuggerItemView = hd.debuggerItemView(activity);

                    if (debuggerBlock != null) {
                        views.add(new SGDebuggerStackView(activity, debuggerBlock));
                    }
                    if (debuggerItemView != null) {
                        views.add(debuggerItemView);
                    }

                    SGPromise<Debugger.Block[]> promise = hd.debuggerBlocks(activity);
                    // A null promise means there are no extra blocks, so the list is resolved at
                    // once.
                    if (promise == null) {
                        return SGPromise.resolve(views);
                    }

                    return promise.then(blocks -> {
                        // A null array leaves the list as it was after the views added above.
                        if (blocks != null) {
                            for (Debugger.Block block : blocks) {
                                views.add(new SGDebuggerStackView(activity, block));
                            }
                        }
                        return views;
                    });
                });

        return instance.executeAsync(asyncParam);
    }

    private SGDebuggerExecutor() {
        Application application = SGApplicationExecutor.getApplication();
        audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        // Reads the starting level so the first broadcast has a real value to compare with;
        // against -1, any first change would count as "+".
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) return;

                if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                    int stream = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                    // Volume broadcasts can name any stream; only music-stream changes count, and
                    // a broadcast that leaves the level unchanged is ignored.
                    if (stream == AudioManager.STREAM_MUSIC) {
                        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (currentVolume != volume) {
                            // The direction comes from comparing levels: going from 5 to 4 gives
                            // "-", and going from 4 to 5 gives "+".
                            onVolumeChanged(currentVolume > volume ? "-" : "+");
                            currentVolume = volume;
                        }
                    }
                }
            }
        };

        application.registerReceiver(receiver, intentFilter);
    }

    private void onVolumeChanged(String key) {
        SGLog.info(TAG, "onVoluemChanged:" + key);

        // Starts the pattern afresh on an empty list, which covers the first key and the press
        // after a completed pattern, and after a pause longer than debug_click_time_limit.
        if (volumeList.isEmpty()
                || SGTools.getCurrentTime() - lastClickDate > debug_click_time_limit) {
            volumeList.clear();
            volumeList.addAll(Arrays.asList(debug_click_password));
        }
        // The timestamp for the next gap check is taken whether or not this key matches.
        lastClickDate = SGTools.getCurrentTime();

        String removed = volumeList.remove(0);
        // A wrong key resets the whole pattern and does not count as its first key: after "++",
        // the expected key is "-", so a "+" resets, and the next press is checked against the
        // first "+".
        if (!removed.equals(key)) {
            volumeList.clear();
            volumeList.addAll(Arrays.asList(debug_click_password));
            return;
        }

        // All ten keys have matched. The main activity is preferred, with the resumed activity as
        // fallback; if both are null, nothing opens, and the empty list restarts the pattern on
        // the next press.
        if (volumeList.isEmpty() && !isShowing) {
            Activity activity = SGActivityExecutor.mainActivity();
            showDebugger(activity != null ? activity : SGApplicationExecutor.getCurrentResumedActivity());
        }
    }

    public static void registerHandle(Handle handle) {
        instance.register(handle);
    }

    public static void removeHandle(Handle handle) {
        instance.unRegister(handle);
    }

    public static void showDebugger(Activity activity) {
        if (activity == null)
            return;
        showDebugger(activity, null);
    }

    public static void showDebugger(Activity activity, Action onHide) {
        // Opens only when syncIsDebug reports a debug build or the debug setting is on; otherwise
        // isShowing is left untouched.
        if (!SGTools.syncIsDebug(activity) && !SGSettingExecutor.isDebug()) {
            return;
        }

        // Marked before the dialog exists, so another completed pattern cannot stack a second
        // dialog.
        instance.isShowing = true;

        SGKitNavc kitNavc = new SGKitNavc(activity);
        kitNavc.pushDialog(new SGKitNavc.Handle() {
            @Override
            public Dialog onCreateDialog(Activity activity, SGKitNavc kitNavc) {
                // The close callback clears the flag, destroys the navigation kit created here,
                // and then runs the caller's onHide if one was given.
                SGDebuggerDialog dialog = new SGDebuggerDialog(activity, () -> {
                    instance.isShowing = false;
                    kitNavc.destroy();

                    if (onHide != null) {
                        onHide.onAction();
                    }
                });
                dialog.setOwnerActivity(activity);
                dialog.show();
                return dialog;
            }
        });
    }

    /**
     * Every method defaults to null, so a handle overrides only the contributions it has.
     */
    public interface Handle extends Priority {
        default View debuggerItemView(Activity activity) {
            return null;
        }

        default Debugger.Block debuggerBlock(Activity activity) {
            return null;
        }

        default SGPromise<Debugger.Block[]> debuggerBlocks(Activity activity) {
            return null;
        }
    }
}
