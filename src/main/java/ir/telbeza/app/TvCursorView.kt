/*
 * Draws a mouse-style arrow pointer on a full-size overlay view and keeps the tip position in cx
 * and cy. The first size change centers the tip; later size changes and every moveBy clamp it to
 * the view bounds. pulse starts a fading ring around the tip that onDraw shrinks and redraws frame
 * by frame until it runs out.
 */
package ir.telbeza.app

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View

/**
 * An arrow pointer drawn over the whole page. Its position persists between
 * movements.
 */
class TvCursorView(context: Context) : View(context) {

    // Anchored at the arrow's tip (top-left), like a mouse pointer.
    private val density = resources.displayMetrics.density
    /**
     * Outline in dp scaled by density, with the tip at the origin so drawing at the translated
     * origin puts the tip on (cx, cy).
     */
    private val arrow = Path().apply {
        moveTo(0f, 0f)
        lineTo(0f, 24f * density)
        lineTo(6.5f * density, 18.5f * density)
        lineTo(11f * density, 29f * density)
        lineTo(15.5f * density, 27f * density)
        lineTo(11f * density, 16.5f * density)
        lineTo(19f * density, 16.5f * density)
        close()
    }

    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }
    private val edge = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 1.6f * density
        strokeJoin = Paint.Join.ROUND
    }
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = SheetUi.ACCENT
        style = Paint.Style.STROKE
        strokeWidth = 3f * density
    }

    /** Arrow tip, in view-relative pixels. */
    var cx = 0f
        private set
    var cy = 0f
        private set
    /**
     * Until the first size change, any moveBy clamps against zero width and height; its result is
     * then replaced by the centered position.
     */
    private var placed = false
    private var pulseT = 0f

    init {
        isFocusable = false
        isClickable = false
        // Not focusable or clickable, so it never takes focus itself; willNotDraw is cleared so
        // onDraw runs for this plain View.
        setWillNotDraw(false)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!placed) {
            cx = w / 2f
            cy = h / 2f
            placed = true
        } else {
            // Keeps the tip inside the new bounds without re-centering it.
            cx = cx.coerceIn(0f, w.toFloat())
            cy = cy.coerceIn(0f, h.toFloat())
        }
    }

    fun moveBy(dx: Float, dy: Float) {
        cx = (cx + dx).coerceIn(0f, width.toFloat())
        cy = (cy + dy).coerceIn(0f, height.toFloat())
        invalidate()
    }

    /** Short expanding ring around the tip. */
    fun pulse() {
        pulseT = 1f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (pulseT > 0f) {
            ring.alpha = (pulseT * 255).toInt()
            // pulseT drops 0.12 per frame from 1, so the ring is drawn for about nine frames,
            // growing from 10 dp to about 31 dp as its alpha falls from 255 to about 10.
            val r = (10f + (1f - pulseT) * 22f) * density
            canvas.drawCircle(cx, cy, r, ring)
            pulseT -= 0.12f
            // Asks for the next frame only while the ring is still fading.
            postInvalidateOnAnimation()
        }
        canvas.save()
        // Moves the origin to the tip; save and restore undo this. The white fill is drawn first
        // and the black edge on top of it.
        canvas.translate(cx, cy)
        canvas.drawPath(arrow, fill)
        canvas.drawPath(arrow, edge)
        canvas.restore()
    }
}
