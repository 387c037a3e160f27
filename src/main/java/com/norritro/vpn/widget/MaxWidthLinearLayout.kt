/*
 * LinearLayout counterpart: onMeasure passes the incoming width spec through MaxWidthDelegate
 * before normal measuring, and the height spec is passed on unchanged.
 */
package com.norritro.vpn.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import maxwidth.MaxWidthDelegate

/**
 * 测量时由委托限制内容的最大宽度
 */
class MaxWidthLinearLayout(context: Context, set: AttributeSet?) : LinearLayout(context, set, 0) {
    private val delegate = MaxWidthDelegate(this)

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(delegate.constrainWidthSpec(widthMeasureSpec), heightMeasureSpec)
    }
}
