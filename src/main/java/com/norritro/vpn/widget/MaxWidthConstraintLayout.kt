/*
 * ConstraintLayout whose measure pass first hands the width spec to MaxWidthDelegate and then
 * measures with the spec it returns; the height spec is passed on unchanged.
 */
package com.norritro.vpn.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import maxwidth.MaxWidthDelegate

/**
 * 测量时由委托限制内容的最大宽度
 */
class MaxWidthConstraintLayout(context: Context, set: AttributeSet?) : ConstraintLayout(context, set, 0) {
    private val delegate = MaxWidthDelegate(this)

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(delegate.constrainWidthSpec(widthMeasureSpec), heightMeasureSpec)
    }
}
