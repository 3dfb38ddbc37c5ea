/*
 * Draws price charts in Compose: a pinch-zoomable, pannable line chart over a window of candle
 * closes with interval chips beneath it, a plain line chart for a list of prices, and a coloured
 * percent-change badge. KLineChart keeps zoom (visibleCount) and pan (panOffset) as remembered
 * state keyed to the interval. Its gesture handler writes that state, and each recomposition
 * clamps it, slices klines into the visible window, scales the closes to the canvas and draws the
 * grid, fill, line and badges. Interval chips only report the chosen interval through the
 * callback; the caller supplies the matching klines.
 */
package com.dravidex.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dravidex.app.domain.model.Kline
import com.dravidex.app.domain.model.KlineInterval
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme

/**
 * Sets the number of candles shown before the user zooms. The when has no else branch, so any new
 * KlineInterval entry needs a branch here or this stops compiling.
 */
private fun KlineInterval.defaultVisibleCount(): Int = when (this) {
    KlineInterval.M1  -> 30
    KlineInterval.M5  -> 30
    KlineInterval.M15 -> 30
    KlineInterval.M30 -> 30
    KlineInterval.H1  -> 24
}

/**
 * Draws the close of each candle in the current window as a filled line, with the latest price and
 * its change across the window shown at the top right. When livePrice is given and the view is not
 * panned, it replaces the newest close.
 */
@Composable
fun KLineChart(
    klines: List<Kline>,
    modifier: Modifier = Modifier,
    interval: KlineInterval = KlineInterval.H1,
    livePrice: Double? = null,
    isLoading: Boolean = false,
    onIntervalSelected: ((KlineInterval) -> Unit)? = null
) {
    val colors = VickoinTheme.colors
    val gridColor = colors.textSecondary.copy(alpha = 0.12f)

    // An empty list shows only a placeholder and returns early, so the interval chips are not
    // shown until some candles arrive.
    if (klines.isEmpty()) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .height(120.dp)
                .background(colors.surfaceVariant, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    L10n.t("chart_loading_data"),
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    L10n.t("chart_current_interval", interval.label()),
                    color = colors.textSecondary.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
        return
    }

    // Pan and zoom state: how many candles to show, and pan offset
    val defaultVisible = interval.defaultVisibleCount()
    val totalCandles = klines.size
    // minZoom is 5 unless there are fewer candles. With 3 candles, both minZoom and maxZoom are 3.
    val minZoom = 5.coerceAtMost(totalCandles)
    val maxZoom = totalCandles.coerceAtLeast(1)

    // Both states are remembered with interval as the key, so switching interval resets zoom to
    // the default and pan to the newest data. The stored count can fall out of range when the
    // klines change size, so it is clamped again on each composition; a default of 30 with only 20
    // candles shows 20.
    var visibleCount by remember(interval) { mutableStateOf(defaultVisible.coerceIn(minZoom, maxZoom)) }
    val clampedVisible = visibleCount.coerceIn(minZoom, maxZoom)
    // panOffset: 0 = right-aligned (latest data), positive = candles panned back into the past
    var panOffset by remember(interval) { mutableStateOf(0) }
    // Pan can reach back at most until the window starts at the oldest candle. With 100 candles
    // and 30 visible, the range is 0..70.
    val clampedPan = panOffset.coerceIn(0, (totalCandles - clampedVisible).coerceAtLeast(0))

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(120.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(colors.surfaceVariant)
                .pointerInput(totalCandles, interval) {
                    // Pinch-to-zoom and pan
                    var accZoom = 1f
                    // Drag not yet moved, in candles, so that slow drags add up.
                    var accPan = 0f
                    // pointerInput restarts this block when totalCandles or interval changes,
                    // which also resets the accumulators. The captured minZoom and maxZoom come
                    // from totalCandles, so they stay in step with the data.
                    detectTransformGestures { _, dragDelta, zoom, _ ->
                        // The handler outlives the composition that started it, so each event
                        // reads the current zoom and pan.
                        val current = visibleCount.coerceIn(minZoom, maxZoom)
                        // Zoom: pinch out = zoom in = fewer candles visible
                        accZoom *= zoom
                        // Zoom only changes once the pinch has built up more than a 25% change,
                        // and then the accumulator starts over. With 30 visible and accZoom at
                        // 1.3, 30 / 1.3 = 23.07 truncates to 23 candles.
                        if (kotlin.math.abs(accZoom - 1f) > 0.25f) {
                            val newVisible = (current / accZoom).toInt()
                                .coerceIn(minZoom, maxZoom)
                            visibleCount = newVisible
                            accZoom = 1f
                        }
                        // Pan: horizontal drag shifts chart through time
                        // Drag left  = go back in time (increase panOffset)
                        // Drag right = go forward  (decrease panOffset toward 0)
                        val candlesPerPx = current.toFloat() / size.width.toFloat()
                        // Whole candles move and the remainder waits for the next events. With 30
                        // candles over 300 px, a -25 px drag gives 2.5: 2 candles back into the
                        // past now, and the half candle adds to the next event's drag.
                        accPan -= dragDelta.x * candlesPerPx
                        // toInt truncates toward zero, so forward drags behave the same way: an
                        // accPan of -2.5 moves 2 candles toward the present and keeps -0.5.
                        val candlesMoved = accPan.toInt()
                        if (candlesMoved != 0) {
                            accPan -= candlesMoved
                            val maxPan = (totalCandles - current).coerceAtLeast(0)
                            // The stored panOffset is clamped before the move is added, because a
                            // zoom since the last event may have shrunk the allowed range.
                            panOffset = (panOffset.coerceIn(0, maxPan) + candlesMoved).coerceIn(0, maxPan)
                        }
                    }
                }
                .padding(8.dp)
        ) {
            // The window ends clampedPan candles before the newest one and spans clampedVisible
            // candles, with its start floored at 0. With 100 candles, a pan of 10 and 30 visible,
            // subList(60, 90) is drawn.
            val windowEnd   = totalCandles - clampedPan
            val windowStart = (windowEnd - clampedVisible).coerceAtLeast(0)
            val visible = klines.subList(windowStart, windowEnd)

            if (visible.isNotEmpty()) {
                // The last point of the window takes livePrice when it is given and the window ends
                // at the newest candle (no pan).
                val closes = visible.mapIndexed { i, k ->
                    if (i == visible.lastIndex && clampedPan == 0 && livePrice != null) livePrice else k.close
                }
                val max = closes.maxOrNull() ?: 0.0
                val min = closes.minOrNull() ?: 0.0
                // A flat series gets a floor of 0.0001 on its range, so the vertical scale never
                // divides by zero.
                val range = (max - min).let { if (it < 0.0001) 0.0001 else it }

                // Adds 10% of the range above and below. Closes from 100 to 110 give a range of 10
                // and a scale from 99 to 111, which totals 12.
                val paddedRange = range * 0.1
                val paddedMax = max + paddedRange
                val paddedMin = min - paddedRange
                val paddedRangeTotal = paddedMax - paddedMin

                // The line is coloured up when the last close in the window is at or above the
                // first, and down otherwise.
                val isUp = closes.last() >= closes.first()
                val lineColor = if (isUp) colors.up else colors.down

                Canvas(modifier = Modifier.fillMaxSize()) {
                    val w = size.width
                    val h = size.height
                    val lastIndex = closes.size - 1
                    // stepX spreads the points from the left edge to the right edge. The floor of
                    // 1 keeps a one-point window from dividing by zero, and the line itself is
                    // only drawn from two points up.
                    val stepX = w / lastIndex.coerceAtLeast(1)

                    // Maps paddedMax to the top (0) and paddedMin to the bottom (h). On the
                    // 99..111 scale with h = 120, a price of 105 gives (111 - 105) / 12 * 120 =
                    // 60.
                    fun toY(price: Double): Float =
                        ((paddedMax - price) / paddedRangeTotal * h).toFloat()

                    // Draws three grid lines at the quarter, half and three-quarter points of the
                    // padded range.
                    for (g in 1..3) {
                        val price = paddedMin + paddedRangeTotal * g / 4
                        val y = toY(price)
                        drawLine(
                            color = gridColor,
                            start = Offset(0f, y),
                            end   = Offset(w, y),
                            strokeWidth = 1f
                        )
                    }

                    if (closes.size >= 2) {
                        val linePath = Path()
                        closes.forEachIndexed { i, price ->
                            val x = i * stepX
                            val y = toY(price)
                            if (i == 0) linePath.moveTo(x, y) else linePath.lineTo(x, y)
                        }

                        // The fill follows the line and then closes along the bottom corners. It
                        // is drawn before the stroke so the line sits on top of it.
                        val fillPath = Path().apply {
                            addPath(linePath)
                            lineTo(w, h)
                            lineTo(0f, h)
                            close()
                        }
                        drawPath(fillPath, lineColor.copy(alpha = 0.15f))
                        drawPath(linePath, lineColor, style = Stroke(width = 2f))

                        val lastX = lastIndex * stepX
                        val lastY = toY(closes.last())
                        // A dot marks the newest point in the window, which may be livePrice.
                        drawCircle(lineColor, radius = 3.5f, center = Offset(lastX, lastY))
                    }
                }

                // Latest price badge (top-right)
                val latestPrice = closes.last()
                val baseClose   = closes.first()
                // Percent change is measured across the visible window, not the whole series, and
                // a first close of 0 gives 0. Going from 100 to 103 shows +3.00%.
                val changePct   = if (baseClose != 0.0) (latestPrice - baseClose) / baseClose * 100 else 0.0
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .background(lineColor.copy(alpha = 0.2f), RoundedCornerShape(4.dp))
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    Column(horizontalAlignment = Alignment.End) {
                        Text(
                            formatPrice(latestPrice),
                            color = lineColor,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelMedium
                        )
                        // Only "+" is added, because format already puts a minus sign on negative
                        // values.
                        val sign = if (changePct >= 0) "+" else ""
                        Text(
                            "$sign${"%.2f".format(changePct)}%",
                            color = lineColor,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }

                // Candle count (bottom-left) and gesture hint (bottom-right)
                Box(modifier = Modifier.align(Alignment.BottomStart).padding(4.dp)) {
                    Text(
                        L10n.t("chart_candle_count", clampedVisible, interval.label()),
                        color = colors.textSecondary.copy(alpha = 0.5f),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // The gesture hint is shown only when there is more than one candle.
                if (totalCandles > 1) {
                    Box(modifier = Modifier.align(Alignment.BottomEnd).padding(4.dp)) {
                        Text(
                            L10n.t("chart_pinch_pan"),
                            color = colors.textSecondary.copy(alpha = 0.35f),
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Only intervals of up to 3600 seconds get a chip. A tap does nothing when
            // onIntervalSelected is null.
            KlineInterval.entries.filter { it.seconds <= 3600 }.forEach { chipInterval ->
                IntervalChip(
                    interval = chipInterval,
                    isSelected = chipInterval == interval,
                    isLoading = isLoading,
                    onClick = { onIntervalSelected?.invoke(chipInterval) }
                )
            }
        }
    }
}

/**
 * Picks the decimals by size: 1234.5 becomes "1,234.50", 2.5 becomes "2.5000" and 0.01 becomes
 * "0.010000". String.format uses the default locale, so the separators can differ.
 */
private fun formatPrice(price: Double): String = when {
    price >= 1000 -> "%,.2f".format(price)
    price >= 1    -> "%.4f".format(price)
    else          -> "%.6f".format(price)
}

/**
 * The selected chip is filled with the primary colour. While loading, every chip ignores taps and
 * the selected one shows a spinner in place of its label.
 */
@Composable
private fun IntervalChip(
    interval: KlineInterval,
    isSelected: Boolean,
    isLoading: Boolean = false,
    onClick: () -> Unit = {}
) {
    val colors = VickoinTheme.colors
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(if (isSelected) colors.primary else colors.surfaceVariant)
            .border(
                width = 1.dp,
                color = if (isSelected) colors.primary
                        else colors.textSecondary.copy(alpha = 0.3f),
                shape = RoundedCornerShape(4.dp)
            )
            .clickable(enabled = !isLoading, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
        contentAlignment = Alignment.Center
    ) {
        if (isSelected && isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(14.dp),
                color = colors.onPrimary,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text = interval.label(),
                color = if (isSelected) colors.onPrimary else colors.textSecondary,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * Scales the given prices so the minimum sits at the bottom and the maximum at the top, with no
 * padding. Fewer than two prices show a placeholder, because stepX divides by prices.size - 1.
 */
@Composable
fun PriceLineChart(
    prices: List<Double>,
    modifier: Modifier = Modifier
) {
    val colors = VickoinTheme.colors
    if (prices.size < 2) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .height(120.dp)
                .background(colors.surfaceVariant, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                L10n.t("chart_insufficient"),
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodySmall
            )
        }
        return
    }

    val max = prices.maxOrNull() ?: 0.0
    val min = prices.minOrNull() ?: 0.0
    // With a flat series, (price - min) is 0 for every point, so the whole line lies along the
    // bottom edge.
    val range = (max - min).let { if (it < 0.0001) 0.0001 else it }
    val isUp = prices.last() >= prices.first()
    val lineColor = if (isUp) colors.up else colors.down

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(120.dp)
            .background(colors.surfaceVariant, RoundedCornerShape(8.dp))
            .padding(8.dp)
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val width  = size.width
            val height = size.height
            val stepX  = width / (prices.size - 1)

            val path = Path()
            prices.forEachIndexed { i, price ->
                val x = i * stepX
                val y = height - ((price - min) / range).toFloat() * height
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }

            // Unlike KLineChart, this draws the stroke first and the translucent fill after it.
            drawPath(path, lineColor, style = Stroke(width = 2f))

            val fillPath = Path().apply {
                addPath(path)
                lineTo(width, height)
                lineTo(0f, height)
                close()
            }
            drawPath(fillPath, lineColor.copy(alpha = 0.15f))

            prices.forEachIndexed { i, price ->
                val x = i * stepX
                val y = height - ((price - min) / range).toFloat() * height
                // A dot goes on every (size / 4)-th point and on the last one. With 10 prices,
                // dots fall on indices 0, 2, 4, 6, 8 and 9; with 3 prices, size / 4 is 0, which
                // floors to 1, so every point gets a dot.
                if (i % (prices.size / 4).coerceAtLeast(1) == 0 || i == prices.lastIndex) {
                    drawCircle(lineColor, radius = 3f, center = Offset(x, y))
                }
            }
        }

        val latest = prices.last()
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .background(lineColor.copy(alpha = 0.2f), RoundedCornerShape(4.dp))
                .padding(horizontal = 6.dp, vertical = 2.dp)
        ) {
            Text(
                formatForexPrice(latest),
                color = lineColor,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * change is shown as a percent as given, and zero counts as up. For example, -1.234 shows "-1.23%"
 * in the down colour.
 */
@Composable
fun PriceChangeIndicator(
    change: Double,
    modifier: Modifier = Modifier
) {
    val colors = VickoinTheme.colors
    val isUp  = change >= 0
    val color = if (isUp) colors.up else colors.down
    val sign  = if (isUp) "+" else ""

    Box(
        modifier = modifier
            .background(color.copy(alpha = 0.15f), RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp)
    ) {
        Text(
            text = "$sign${"%.2f".format(change)}%",
            color = color,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
