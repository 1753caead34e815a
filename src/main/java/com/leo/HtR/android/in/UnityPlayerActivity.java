/*
 * Empty subclass that adds nothing to UnityPlayerNativeActivity's behaviour.
 */
package com.leo.HtR.android.in;

import com.unity3d.player.UnityPlayerNativeActivity;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
