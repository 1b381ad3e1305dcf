/*
 * Turns a list of zoom stops into a logarithmic scale: positionOf maps a zoom to a 0..1 fraction
 * of ln(max/min), and valueAt inverts it. The init block filters and sorts the stops, derives the
 * angular span, and then builds parallel tick arrays (values, positions, dimming, flags) that
 * share one index and are all sized count.
 */
package io.github.dortalor.coui.kmp.basic

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Logarithmic camera zoom scale: maps zoom values to 0..1 positions and
 * builds the tick table.
 */
internal class CameraZoomDialScale(stops: List<Float>) {
    val stopValues: FloatArray
    val minZoom: Float
    val maxZoom: Float
    private val logRange: Float
    val spanDeg: Float

    /** Canonical position (0..1) for each requested stop. */
    val stopPositions: FloatArray
    /**
     * The result is not clamped above, so zooms past maxZoom give positions over 1, while zooms
     * below minZoom are raised to it and give 0; with stops 1 and 10, zoom 3.16 gives about 0.5.
     */
    fun positionOf(zoom: Float): Float =
        (ln(zoom.coerceAtLeast(minZoom) / minZoom) / logRange)
    /**
     * The inverse of positionOf, with the position clamped to 0..1; with stops 1 and 10, position
     * 0.5 gives 3.1623 after rounding to four decimals.
     */
    fun valueAt(position: Float): Float {
        val p = position.coerceIn(0f, 1f)
        val value = minZoom * (maxZoom / minZoom).toDouble().pow(p.toDouble()).toFloat()
        // Keep crossing values stable instead of leaking float noise.
        return (value * 10_000f).roundToInt() / 10_000f
    }

    /** Tick table: every 0.1x step plus the explicit stops. */
    val count: Int
    val values: FloatArray
    val positions: FloatArray
    /** Per-tick brightness: fades linearly above 15x down to 0.5 at the max zoom. */
    val dimming: FloatArray
    /** Per-tick bit flags. */
    val flags: IntArray

    init {
        val sorted = stops.filter { it > 0f }.distinct().sorted()
        require(sorted.size >= 2) {
            "CameraZoomDial needs at least two positive stops"
        }
        stopValues = sorted.toFloatArray()
        minZoom = sorted.first()
        maxZoom = sorted.last()
        logRange = ln(maxZoom / minZoom)
        // The part of the range up to 15x covers span degrees, and spanDeg stretches this over the
        // full range; for stops 1..30 it is 90 * ln30 / ln15, about 113.
        val span = if (maxZoom > 6f) 90f else 60f
        val limit = minOf(maxZoom, 15f)
        spanDeg =
            if (limit > minZoom) span * logRange / ln(limit / minZoom) else span
        stopPositions = FloatArray(sorted.size) { positionOf(sorted[it]) }
        // 0.1x ticks across the range, merged with the explicit stops and de-duplicated.
        val scaleTicks =
            (ceil(minZoom * 10f - 0.001f).toInt()..floor(maxZoom * 10f + 0.001f).toInt())
                .map { it / 10f }

        val merged = (scaleTicks + sorted).sorted()
        val deduped = ArrayList<Float>()
        // Because merged is sorted, comparing only against the last kept value is enough to drop
        // near-equal duplicates within 0.0001.
        merged.forEach { value ->
            if (deduped.isEmpty() || abs(deduped.last() - value) > 0.0001f) {
                deduped += value
            }
        }
        count = deduped.size
        values = deduped.toFloatArray()
        positions = FloatArray(count) { positionOf(values[it]) }
        // denom is nonzero only when maxZoom exceeds 15; with a max of 30 it is 0.5/15, so tick 30
        // dims to 0.5 and tick 22.5 to 0.75.
        val denom = if (maxZoom > 5f && maxZoom > 15f) 0.5f / (maxZoom - 15f) else 0f
        dimming = FloatArray(count) { 1f - (values[it] - 15f).coerceAtLeast(0f) * denom }
        // Bit 1 marks a tick equal to a stop, bit 2 the showVertical rule and bit 4 values of 15
        // and above; bit 8 is set for vertical ticks or any tick below 15, and bit 16 for ticks at
        // or above 15 that are not vertical or are exactly 15.
        flags = IntArray(count) { index ->
            val value = values[index]
            val tenths = (value * 10f).roundToInt()
            val isHash = abs(tenths / 10f - value) < 0.0001f
            val isStar = sorted.any { abs(it - value) < 0.0001f }
            val isLabel = value >= 15f
            // Stops are always vertical; above 30x, so are 15, multiples of 10 and multiples of 5
            // above 10, and otherwise every whole zoom is.
            val showVertical =
                isStar || if (maxZoom > 30f) {
                    tenths == 150 ||
                        (isHash && tenths % 100 == 0) ||
                        (isHash && tenths > 100 && tenths % 50 == 0)
                } else {
                    isHash && tenths % 10 == 0
                }
            var bits = 0
            if (isStar) bits = bits or 1
            if (showVertical) bits = bits or 2
            if (isLabel) bits = bits or 4
            if (showVertical || !isLabel) bits = bits or 8
            if (isLabel && (!showVertical || tenths == 150)) bits = bits or 16
            bits
        }
    }
}
