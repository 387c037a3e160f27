/*
 * Robolectric tests that drive PrismalSlider and PrismalSwitch with synthetic touch events and
 * check what their listeners report. Views are measured and laid out at fixed sizes first, so that
 * touch x positions map to known points.
 */
package com.gallarel.prismal

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GlassControlsTest {

    /**
     * Exact specs force the given size, so the slider's track position in the test is fixed.
     */
    private fun layOut(view: View, w: Int, h: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, w, h)
    }

    private fun touch(view: View, action: Int, x: Float) {
        // Only x matters here. The event time is zero and y stays at 10.
        val event = MotionEvent.obtain(0L, 0L, action, x, 10f, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    @Test
    fun sliderReportsTheValueUnderTheFinger() {
        val slider = PrismalSlider(RuntimeEnvironment.getApplication())
        val reported = ArrayList<Float>()
        slider.setOnValueChangedListener { reported += it }
        slider.setMaxValue(100f)
        layOut(slider, 200, 40)
        // Track from 20 to 180: x = 100 is the middle, x = 180 the end.
        touch(slider, MotionEvent.ACTION_DOWN, 100f)
        touch(slider, MotionEvent.ACTION_MOVE, 180f)
        touch(slider, MotionEvent.ACTION_UP, 180f)
        // DOWN at 100 reports 50 and MOVE at 180 reports 100. UP at the same point adds no third
        // value.
        assertEquals(listOf(50f, 100f), reported)
        assertEquals(100f, slider.getValue(), 0f)
    }

    @Test
    fun switchTogglesOnTapAndReportsIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val switch = PrismalSwitch(activity)
        val reported = ArrayList<Boolean>()
        switch.setOnToggleChangedListener { reported += it }
        // The switch is attached to the activity's window, and the main looper is idled so that
        // posted layout work has run before any tap.
        activity.setContentView(switch, ViewGroup.LayoutParams(60, 30))
        shadowOf(Looper.getMainLooper()).idle()
        // Each tap is a DOWN and UP at the centre, followed by idling the looper. Two taps turn
        // the switch on and then off.
        repeat(2) {
            touch(switch, MotionEvent.ACTION_DOWN, 30f)
            touch(switch, MotionEvent.ACTION_UP, 30f)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf(true, false), reported)
    }
}
