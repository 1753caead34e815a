package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's host activity (Unity can't run here): a plain Activity, so the
 * game shell's lifecycle calls go to Android's.
 */
public class UnityPlayerActivity extends Activity {
}
