/*
 * Re-captures the backdrops of every pending PrismalFrameLayout under one root in a single pass
 * that is posted to that root. enqueue adds a layout to its root's batch and posts the batch only
 * when the pending list goes from empty to one entry. run sorts layouts into those drawn together
 * through drawShared and those that each call captureRegion. The shared bitmap and both canvases
 * stay in the batch and are reused from one pass to the next.
 */
package com.gallarel.prismal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.view.ViewGroup
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Coalesces the re-capture of all pending [PrismalFrameLayout]s that share a root ViewGroup into a single pass posted
 * to that root.
 *
 * Layouts whose capture crops overlap no other pending crop, that have no custom `onCaptureDrawn`, and whose crops use
 * the most common downsample scale are drawn together: the root is drawn ONCE into a shared offscreen bitmap covering
 * their union and each layout's crop is copied out of it. This shared path is only taken for two or more such layouts
 * whose union area stays within [MAX_UNION_OVERDRAW] times their summed crop areas; every other layout falls back to
 * its own independent `captureRegion`.
 */
internal class BackdropCaptureBatch private constructor(root: ViewGroup) : Runnable {

    /**
     * Held weakly because the WeakHashMap holds each batch strongly as a value, and a strong
     * reference here would keep its own key reachable.
     */
    private val rootRef = WeakReference(root)
    /**
     * Holds no duplicates because enqueue checks before adding; run empties it at the start of
     * each pass.
     */
    private val pending = ArrayList<PrismalFrameLayout>()

    override fun run() {
        // Copying and clearing before any drawing means an enqueue made during this pass lands in
        // an empty list and posts a new run.
        val recapture = ArrayList(pending)
        pending.clear()
        // If the root has been collected, the requests just copied are dropped.
        val root = rootRef.get() ?: return
        val layouts = ArrayList<Pair<PrismalFrameLayout, PrismalFrameLayout.CaptureCrop>>(recapture.size)
        for (layout in recapture) {
            // A layout is skipped if it is detached, has no size, or has a rootView other than
            // this batch's root.
            if (!layout.isAttachedToWindow
                || layout.width <= 0
                || layout.height <= 0
                || layout.rootView != root
            ) continue
            try {
                // Crops are computed at the downsampled scale, because full is false; a failure
                // only drops that one layout.
                val crop = layout.computeCrop(root, false) ?: continue
                layouts.add(Pair(layout, crop))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Only layouts whose crops overlap no other pending crop may share one draw.
        val candidates = ArrayList<Pair<PrismalFrameLayout, PrismalFrameLayout.CaptureCrop>>()
        for (it in layouts) {
            val layout = it.first
            val crop = it.second
            // A layout with an onCaptureDrawn callback never joins the shared draw and always goes
            // through its own captureRegion below.
            if (layout.onCaptureDrawn != null) continue
            // The test uses unscaled root-coordinate bounds with strict comparisons, so crops that
            // only share an edge (one ends at x=100, the next starts at 100) do not overlap.
            val othersOverlap = layouts.any {
                val otherLayout = it.first
                val otherCrop = it.second
                otherLayout !== layout && overlaps(crop, otherCrop)
            }
            if (!othersOverlap) candidates.add(it)
        }
        val counts = candidates.groupingBy {
            val crop = it.second
            crop.scale
        }.eachCount()
        // This is the most common scale among the candidates; on a tie maxByOrNull keeps the first
        // maximum it finds, and the result is null when there are no candidates.
        val bucket: Float? = counts.maxByOrNull { it.value }?.key
        val members = ArrayList<Pair<PrismalFrameLayout, PrismalFrameLayout.CaptureCrop>>()
        for (entry in candidates) {
            val crop = entry.second
            val scale = crop.scale
            // An exact float comparison is enough because equal scales come from the same
            // DownsampleMode constants.
            if (bucket != null && scale == bucket) members.add(entry)
        }
        var merged = false
        if (members.size >= 2) {
            // The union is in grid pixels: crops at gridX 45 and 180, each 90 wide, give left 45
            // and right 270.
            val union = Rect()
            for (entry in members) {
                val crop = entry.second
                val x = crop.gridX
                val y = crop.gridY
                val right = crop.gridX + crop.bitmapWidth
                val bottom = crop.gridY + crop.bitmapHeight
                union.union(x, y, right, bottom)
            }
            var totalArea = 0L
            for (entry in members) {
                val crop = entry.second
                totalArea += crop.bitmapWidth.toLong() * crop.bitmapHeight
            }
            // Example: two 90x45 crops sum to 8100 px, so a union up to 16200 px qualifies; 225x45
            // = 10125 passes, while crops far apart fail and are captured one by one.
            if (union.width().toLong() * union.height() <= totalArea * MAX_UNION_OVERDRAW) {
                // bucket cannot be null here because members is non-empty; the 1.0f only satisfies
                // the type.
                drawShared(root, members, union, bucket ?: 1.0f)
                merged = true
            }
        }
        for (entry in layouts) {
            val layout = entry.first
            // Only merged members are skipped; layouts that overlap others, have a callback, use
            // another scale, or follow a rejected merge each capture on their own.
            if (merged && members.any { it.first === layout }) continue
            try {
                layout.captureRegion(root, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Resized or replaced by obtainShared as the union size changes from pass to pass.
     */
    private var shared: Bitmap? = null
    private val drawCanvas = Canvas()
    private val copyCanvas = Canvas()
    /**
     * SRC copies the shared pixels, alpha included, over whatever a reused target bitmap held,
     * with no blending.
     */
    private val copyPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC) }

    private fun drawShared(
        root: ViewGroup,
        members: List<Pair<PrismalFrameLayout, PrismalFrameLayout.CaptureCrop>>,
        union: Rect,
        captureScale: Float
    ) {
        val sharedBitmap = obtainShared(union.width(), union.height())
        drawCanvas.setBitmap(sharedBitmap)
        // The canvas is reused, so the translate and scale below must be undone at restoreToCount
        // before the next pass.
        val saveCount = drawCanvas.save()
        for (entry in members) {
            entry.first.capturing = true
        }
        try {
            // Translating before scaling maps root point (x, y) to (x*scale - union.left, y*scale
            // - union.top) in the shared bitmap.
            drawCanvas.translate(-union.left.toFloat(), -union.top.toFloat())
            drawCanvas.scale(captureScale, captureScale)
            // The white fill wipes the previous pass's pixels from the reused bitmap before the
            // root draws.
            drawCanvas.drawColor(Color.WHITE)
            // Counted so that nested captures drawing the root can be seen; the finally lowers it
            // even if draw throws.
            captureDepth++
            try {
                root.draw(drawCanvas)
            } finally {
                captureDepth--
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        } finally {
            // Runs on both success and failure, so no member stays marked as capturing and the
            // canvas lets go of the bitmap.
            for (entry in members) {
                entry.first.capturing = false
            }
            drawCanvas.restoreToCount(saveCount)
            drawCanvas.setBitmap(null)
        }
        for (entry in members) {
            val layout = entry.first
            val crop = entry.second
            val target = layout.obtainCaptureBitmap(crop.bitmapWidth, crop.bitmapHeight)
            copyCanvas.setBitmap(target)
            // Both offsets are zero or negative: union.left 45 and crop.gridX 180 give offX -135,
            // which places the crop's grid origin at (0, 0) in the target.
            val offX = union.left - crop.gridX
            val offY = union.top - crop.gridY
            copyCanvas.drawBitmap(sharedBitmap, offX.toFloat(), offY.toFloat(), copyPaint)
            copyCanvas.setBitmap(null)
            layout.submitCapture(target, crop)
        }
    }

    private fun obtainShared(width: Int, height: Int): Bitmap {
        val existing = shared
        // Creates a bitmap when none exists yet or the last one was recycled.
        if (existing == null || existing.isRecycled) {
            val created = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            shared = created
            return created
        }
        if (existing.width == width && existing.height == height) return existing
        // A 200x100 request needs 80000 bytes; a larger old allocation is reconfigured in place,
        // and if reconfigure throws IllegalArgumentException a new bitmap is allocated.
        if (existing.allocationByteCount >= width * height * 4) {
            try {
                existing.reconfigure(width, height, Bitmap.Config.ARGB_8888)
                return existing
            } catch (ignored: IllegalArgumentException) {
            }
        }
        // The old bitmap is recycled before being replaced, freeing its pixels right away.
        existing.recycle()
        val created = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        shared = created
        return created
    }

    private fun overlaps(a: PrismalFrameLayout.CaptureCrop, b: PrismalFrameLayout.CaptureCrop): Boolean =
        a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height && b.y < a.y + a.height

    companion object {
        /**
         * Weak keys let a root's entry disappear once the root is no longer referenced.
         */
        private val batches = WeakHashMap<ViewGroup, BackdropCaptureBatch>()
        /**
         * The union may cover at most twice the summed crop area.
         */
        private const val MAX_UNION_OVERDRAW = 2L

        fun enqueue(root: ViewGroup, view: PrismalFrameLayout) {
            val batch = batches.getOrPut(root) { BackdropCaptureBatch(root) }
            // A layout already pending is not added again, so repeated requests before the pass
            // runs lead to a single capture.
            if (!batch.pending.contains(view)) {
                batch.pending.add(view)
                // Posting only on the first entry gives one run per batch of requests.
                if (batch.pending.size == 1) root.post(batch)
            }
        }
    }
}
