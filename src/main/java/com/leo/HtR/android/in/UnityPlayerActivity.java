package com.leo.HtR.android.in;

/**
 * Adds no behavior of its own; everything comes from UnityPlayerNativeActivity.
 */
public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
