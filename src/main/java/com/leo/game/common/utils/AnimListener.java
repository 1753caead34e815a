/*
 * Abstract type that is both an Animation and an Animator listener, adding nothing.
 */
package com.leo.game.common.utils;

import android.animation.Animator;
import android.view.animation.Animation;

public abstract class AnimListener implements Animation.AnimationListener,
		Animator.AnimatorListener {

}
