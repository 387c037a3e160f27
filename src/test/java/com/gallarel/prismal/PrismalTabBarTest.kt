/*
 * Drives a PrismalTabBar laid out at 300 by 120 px with real touch events, then checks which tab
 * is selected and which indices reached the selection listener. Each test builds its own bar
 * through threeTabBar. The listener records every call in picked, so comparing selectedTab with
 * picked separates selections made by touch from selections made in code.
 */
package com.gallarel.prismal

import android.app.Application
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrismalTabBarTest {

    /**
     * Filled only by the listener that threeTabBar sets. JUnit makes a new instance for each test,
     * so it starts empty every time.
     */
    private val picked = ArrayList<Int>()

    // Three tabs on a 300px bar: with the 4px pad each tab is about 97px wide.
    private fun threeTabBar(): PrismalTabBar {
        val bar = PrismalTabBar(RuntimeEnvironment.getApplication())
        repeat(3) { bar.addTab(null, "Tab $it") }
        bar.setOnTabSelectedListener { picked += it }
        // Measure and layout run before any touch is sent, so the bar has the 300px width that the
        // x positions in the tests assume.
        bar.measure(exactly(300), exactly(120))
        bar.layout(0, 0, 300, 120)
        return bar
    }

    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

    private fun touch(bar: PrismalTabBar, action: Int, x: Float) {
        // Every event uses time 0 and y = 60, which is half of the 120px height. Only the action
        // and x change.
        val event = MotionEvent.obtain(0L, 0L, action, x, 60f, 0)
        bar.dispatchTouchEvent(event)
        event.recycle()
    }

    @Test
    fun tapSelectsTabAndNotifiesButProgrammaticSelectionDoesNot() {
        val bar = threeTabBar()
        // x = 250 lies past two tab widths of about 97px each, so index 2 is expected.
        touch(bar, MotionEvent.ACTION_DOWN, 250f)
        touch(bar, MotionEvent.ACTION_UP, 250f)
        assertEquals(2, bar.selectedTab)
        assertEquals(listOf(2), picked)

        // setSelectedTab changes selectedTab without calling the listener, so picked still holds
        // only the index from the tap.
        bar.setSelectedTab(0, animate = false)
        assertEquals(0, bar.selectedTab)
        assertEquals(listOf(2), picked)
    }

    @Test
    fun draggingTheDropletSelectsTheTabItIsReleasedOn() {
        val bar = threeTabBar()
        // The drag starts over tab 0 at x = 50.
        touch(bar, MotionEvent.ACTION_DOWN, 50f)
        // Moves go to 100 and then 150, since step 50 over 100..150 gives two values. picked ends
        // as [1], so neither the down nor the moves report a selection; only the release reports
        // one.
        for (x in 100..150 step 50) touch(bar, MotionEvent.ACTION_MOVE, x.toFloat())
        touch(bar, MotionEvent.ACTION_UP, 150f)
        assertEquals(1, bar.selectedTab)
        assertEquals(listOf(1), picked)
    }
}
