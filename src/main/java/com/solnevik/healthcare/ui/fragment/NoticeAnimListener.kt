/*
 * All three callbacks are empty, so attaching this listener changes nothing about how the pulse
 * runs.
 */
package com.solnevik.healthcare.ui.fragment

import android.view.animation.Animation

/**
 * Listener of the add hint's pulse; the animation repeats by itself (repeatCount infinite), so there
 * is nothing to do between rounds.
 */
class NoticeAnimListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}
}
