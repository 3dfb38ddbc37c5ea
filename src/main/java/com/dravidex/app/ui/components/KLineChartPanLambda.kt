/*
 * Turns a transform gesture into chart state: a pinch sets the visible bar count, while horizontal
 * pan builds up in the shared lastPanX until it passes 20 px and then moves the offset from the
 * end of klines by whole bar widths, based on the captured clampedVisible and clampedOffset.
 */
package com.dravidex.app.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import com.dravidex.app.domain.model.Kline
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.roundToInt

// Pinch zoom changes the number of visible bars; horizontal drag, once past a threshold, scrolls the chart.
internal class KLineChartPanLambda(
        private val clampedVisible: Int,
        private val minVisible: Int,
        private val maxVisible: Int,
        private val lastPanX: Ref.FloatRef,
        private val pointerInputScope: PointerInputScope,
        private val clampedOffset: Int,
        private val klines: List<Kline>,
        private val visibleCountState: MutableState<Int>,
        private val offsetFromEndState: MutableState<Int>
) : (Offset, Offset, Float, Float) -> Unit {
    override fun invoke(centroid: Offset, pan: Offset, zoom: Float, rotation: Float) {
        if (abs(zoom - 1f) > 0.01f) {
            // E.g. 60 bars at zoom 1.2 gives 50; a zoom within 0.01 of 1 leaves the count
            // unchanged.
            visibleCountState.value = (clampedVisible / zoom).roundToInt().coerceIn(minVisible, maxVisible)
        }
        lastPanX.element += pan.x
        val threshold = 20f
        if (abs(lastPanX.element) > threshold) {
            val chartWidth = pointerInputScope.size.width.toFloat()
            val barW = chartWidth / clampedVisible.toFloat()
            // E.g. width 600 over 60 bars gives barW 10; lastPanX 25 rounds 2.5 to 3, so delta is
            // -3 and the accumulator then drops to -5.
            val delta = -(lastPanX.element / barW).roundToInt()
            offsetFromEndState.value =
                    (clampedOffset + delta).coerceIn(0, klines.size - clampedVisible)
            // Keeps the sub-bar remainder, so that slow drags add up.
            lastPanX.element += delta * barW
        }
    }
}
