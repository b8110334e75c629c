/*
 * A two-thumb range picker over 0..max. The picker maps values to pixels with xOf and back with
 * valueAt, both across the padded track. onDraw paints a grey full-length line, a blue segment
 * from start to end with a blue start thumb, and an orange end thumb. A touch-down picks a thumb;
 * each down, move and up event then sets that thumb to the touched value, repaints, and reports
 * both values to onRangeChanged.
 */
package com.priritor.android.app.srplayer.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A seek bar with two thumbs over 0..[max]: [start] and [end]. A touch moves the nearer thumb; the
 * thumbs may pass each other, so whoever reads them checks the order.
 */
class RangeSeekBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    enum class NumberType { LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL }

    /** Setting it selects the whole range. */
    var max = 0
        set(value) { field = value; start = 0; end = value; invalidate() }
    var start = 0
        private set
    var end = 0
        private set
    var onRangeChanged: ((start: Int, end: Int) -> Unit)? = null

    /**
     * Null means no drag is in progress, true means the start thumb is being dragged, and false
     * means the end thumb.
     */
    private var draggingStart: Boolean? = null
    private val radius = 10 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = radius / 2 }

    /**
     * Kept at least 1 so that valueAt never divides by zero before layout gives the view a width.
     */
    private val track get() = (width - paddingLeft - paddingRight).coerceAtLeast(1)

    /**
     * For example, with paddingLeft 10, track 200 and max 40000, the value 10000 lands at 10 + 200
     * * 0.25 = 60 px.
     */
    private fun xOf(value: Int) = paddingLeft + track * (if (max > 0) value.toFloat() / max else 0f)

    /**
     * The inverse of xOf, rounded and clamped, so a touch outside the track pins to 0 or max.
     */
    private fun valueAt(x: Float) = ((x - paddingLeft) / track * max).roundToInt().coerceIn(0, max)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((radius * 2).toInt() + paddingTop + paddingBottom, heightMeasureSpec))

    override fun onDraw(canvas: Canvas) {
        val y = paddingTop + (height - paddingTop - paddingBottom) / 2f
        paint.color = Color.GRAY
        canvas.drawLine(xOf(0), y, xOf(max), y, paint)
        paint.color = Color.rgb(0x1E, 0x90, 0xFF)
        canvas.drawLine(xOf(start), y, xOf(end), y, paint)
        canvas.drawCircle(xOf(start), y, radius, paint)
        paint.color = Color.rgb(0xFF, 0x8C, 0x00)
        canvas.drawCircle(xOf(end), y, radius, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no range (max 0) the view ignores touches and leaves them to its parent.
        if (!isEnabled || max <= 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // When the thumbs coincide the distances tie, so a touch left of them takes start
                // and any other touch takes end.
                draggingStart = abs(event.x - xOf(start)) < abs(event.x - xOf(end)) || (start == end && event.x < xOf(start))
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {}
            else -> { draggingStart = null; return true }
        }
        // A move that arrives after a cancel, with no new down, is consumed but moves nothing.
        val dragging = draggingStart ?: return true
        if (dragging) start = valueAt(event.x) else end = valueAt(event.x)
        if (event.actionMasked == MotionEvent.ACTION_UP) draggingStart = null
        invalidate()
        onRangeChanged?.invoke(start, end)
        return true
    }
}
