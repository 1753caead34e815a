package com.unity3d.player;

/**
 * Stand-in for the Unity engine's native host activity of older exports; like
 * UnityPlayerActivity, a plain Activity.
 */
public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
