package com.gallarel.prismal.utils

import android.view.Choreographer
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt

/**
 * A minimal, dependency-free damped spring driven by [Choreographer].
 *
 * Frame-rate independent: it integrates over the Choreographer frame delta.
 */
class SpringAnimator(
    dampingRatio: Float,
    private val stiffness: Float,
    private val threshold: Float = 0.001f,
) {
    /** Current animated value. */
    var value = 0f
        private set

    /** Set a new target; the spring settles toward it. */
    var target = 0f

    /** Current velocity of the spring. */
    var velocity = 0f
        private set
    /**
     * Critical damping for a unit mass is 2·ratio·√stiffness. Ratio 1 and stiffness 400 give 40.
     */
    private val damping = 2.0f * dampingRatio * sqrt(stiffness)
    private var running = false
    private var lastNanos = 0L

    /** Invoked with [value] after every step. */
    var onUpdate: ((Float) -> Unit)? = null

    /** Invoked once when the spring settles onto [target]. */
    var onSettled: (() -> Unit)? = null

    private val callback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            // The first frame after a start has no previous timestamp, so it only records the time
            // and takes no step.
            if (lastNanos == 0L) {
                lastNanos = frameTimeNanos
                scheduleNext()
                return
            }
            // Cap step to avoid a huge first frame after a stall.
            var delta = (frameTimeNanos - lastNanos) / 1_000_000_000f
            delta = min(delta, 0.048f)
            lastNanos = frameTimeNanos

            // Semi-implicit Euler, sub-stepped at 240 Hz so high dt stays stable.
            // A capped 48 ms frame runs as 11 full 1/240 s steps plus one remainder step.
            while (delta > 0f) {
                val step = if (delta > MAX_STEP) MAX_STEP else delta
                val force = -stiffness * (value - target) - damping * velocity
                velocity += force * step
                value += velocity * step
                delta -= step
            }

            onUpdate?.invoke(value)

            // Both position and velocity must be near rest to settle. With the default threshold,
            // that means under 0.001 and under 0.01.
            if (abs(value - target) < threshold && abs(velocity) < threshold * 10f) {
                value = target
                velocity = 0f
                running = false
                lastNanos = 0L
                // This fires again after snapping, so listeners see the exact target.
                onUpdate?.invoke(value)
                onSettled?.invoke()
            } else {
                scheduleNext()
            }
        }
    }

    private fun scheduleNext(): Unit = Choreographer.getInstance().postFrameCallback(callback)

    /** Spring toward a new [target]. Restarts the loop if it had settled. */
    fun animateTo(newTarget: Float) {
        target = newTarget
        // This guard keeps a second frame callback from being posted while one is pending.
        if (!running) {
            running = true
            lastNanos = 0L
            scheduleNext()
        }
    }

    /** Stop any in-flight animation without snapping. */
    fun cancel() {
        // Value and velocity are kept, so a later animateTo resumes with the leftover velocity.
        Choreographer.getInstance().removeFrameCallback(callback)
        running = false
        lastNanos = 0L
    }

    /** Jump straight to [v] with zero velocity. */
    fun snapTo(v: Float) {
        cancel()
        value = v
        target = v
        velocity = 0f
        onUpdate?.invoke(v)
    }

    private companion object {
        // Largest integration sub-step (240 Hz).
        const val MAX_STEP = 1f / 240f
    }
}
