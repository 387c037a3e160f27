package com.gallarel.prismal

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Stand-in for the renderer's round glass icon button: a [PrismalButton] holding an icon child.
 */
class PrismalIconButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PrismalButton(context, attrs) {

    companion object {
        @JvmStatic
        fun notifyClick(listener: View.OnClickListener, button: PrismalIconButton): Any { listener.onClick(button); return Unit }

        @JvmStatic
        fun handleTouch(button: PrismalIconButton, view: View, event: MotionEvent): Boolean =
            PrismalButton.handleTouch(button, view, event)
    }
}
