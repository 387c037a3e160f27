package com.gallarel.prismal

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Stand-in for the renderer's glass button: a [PrismalFrameLayout] that clicks. The glass press
 * effect is not part of this tree; the press only scales the button.
 */
open class PrismalButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PrismalFrameLayout(context, attrs) {

    init { isClickable = true }

    companion object {
        @JvmStatic
        fun notifyClick(listener: View.OnClickListener, button: PrismalButton): Any { listener.onClick(button); return Unit }

        /** Scales the button while pressed; returns false so the click still happens. */
        @JvmStatic
        fun handleTouch(button: PrismalButton, view: View, event: MotionEvent): Boolean {
            val scale = if (event.actionMasked == MotionEvent.ACTION_DOWN) 0.96f else 1f
            button.scaleX = scale; button.scaleY = scale
            return false
        }

        /** Press-in scale step. */
        @JvmStatic
        fun onPrimaryAnimationUpdate(button: PrismalButton, animation: ValueAnimator) {
            val scale = animation.animatedValue as Float
            button.scaleX = scale; button.scaleY = scale
        }

        /** Release scale step. */
        @JvmStatic
        fun onSecondaryAnimationUpdate(button: PrismalButton, animation: ValueAnimator) =
            onPrimaryAnimationUpdate(button, animation)
    }
}
