/*
 * Creates the Unity player in onCreate and makes it the activity's entire content view.
 */
package com.daltavia.aasdx;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The project's copy of Unity's host activity: it creates the Unity player and shows it.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a protected field so subclasses can reach the player after onCreate.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
