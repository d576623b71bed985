/*
 * Builds styled Android views in code for a dark settings dialog: labels, dividers, radio rows,
 * cards, color swatches, chips, steppers and buttons. Dimensions are passed in dp and turned into
 * pixels by dp using the display density of the given Context. Shapes are filled from rounded or
 * oval GradientDrawables in the companion palette. Rows and cards set right-to-left layout
 * direction, so their first child sits at the right edge, while the stepper and the tech label on
 * radio rows force left-to-right. Selected state is read only while a view is built, so changing a
 * selection means building the view again.
 */
package ir.telbeza.app

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** Small dark dialog helpers (shadow-free UI). */
class SheetUi(private val ctx: Context) {

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 2.75, dp(14) is 38.5
     * + 0.5 = 39.0, giving 39 px.
     */
    fun dp(v: Int): Int = (v * ctx.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Rectangle with rounded corners; a stroke is added only when strokeDp is positive, so
     * strokeColor is ignored with the default width of 0.
     */
    fun rounded(color: Int, radiusDp: Int, strokeColor: Int = 0, strokeDp: Int = 0): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dp(radiusDp).toFloat()
            setColor(color)
            if (strokeDp > 0) setStroke(dp(strokeDp), strokeColor)
        }

    /**
     * Same as rounded but oval, with no corner radius; the shape fills whatever bounds the view
     * gives it, so a square view gives a circle.
     */
    private fun oval(color: Int, strokeColor: Int = 0, strokeDp: Int = 0): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
            if (strokeDp > 0) setStroke(dp(strokeDp), strokeColor)
        }

    fun text(value: String, sizeSp: Float, color: Int = TEXT, bold: Boolean = false): TextView =
        TextView(ctx).apply {
            text = value
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
            setTextColor(color)
            // Keeps the current typeface family and only asks for its bold style.
            if (bold) setTypeface(typeface, Typeface.BOLD)
        }

    /**
     * Small bold accent-colored heading with a little extra letter spacing, padded more above than
     * below so it groups with the content that follows.
     */
    fun section(title: String): TextView = text(title, 12f, ACCENT, bold = true).apply {
        letterSpacing = 0.04f
        setPadding(dp(4), dp(10), dp(4), dp(6))
    }

    /**
     * Muted helper text, with more bottom padding to separate it from the next control.
     */
    fun note(value: String): TextView = text(value, 13f, MUTED).apply {
        setPadding(dp(8), dp(6), dp(8), dp(10))
    }

    /** 1dp themed divider line. */
    fun divider(topDp: Int = 14, bottomDp: Int = 6): View = View(ctx).apply {
        setBackgroundColor(STROKE)
        // Height is a fixed 1 dp; the margins need a LinearLayout parent to take effect.
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, dp(1)
        ).apply {
            topMargin = dp(topDp)
            bottomMargin = dp(bottomDp)
        }
    }

    /** Full-row radio choice; selected rows show a filled radio and accent label. */
    fun radioRow(
        label: String, tech: String?, selected: Boolean, onClick: () -> Unit
    ): View = LinearLayout(ctx).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Right-to-left, so the radio glyph lands at the right edge, the title next to it and the
        // optional tech label at the far left.
        layoutDirection = View.LAYOUT_DIRECTION_RTL
        minimumHeight = dp(48)
        setPadding(dp(10), dp(6), dp(12), dp(6))
        isFocusable = true
        isClickable = true

        // A StateListDrawable uses the first state that matches, so focus outranks press, and the
        // empty state set, which matches everything, has to be added last.
        background = StateListDrawable().apply {
            // Focus ring: translucent accent fill with a 2 dp accent border.
            addState(
                intArrayOf(android.R.attr.state_focused),
                rounded(0x33FFBE37, 12, ACCENT, 2),
            )
            addState(intArrayOf(android.R.attr.state_pressed), rounded(0x22FFFFFF, 12))
            // Default look: a faint accent tint only for the selected row, otherwise fully
            // transparent.
            addState(
                intArrayOf(),
                rounded(if (selected) 0x1AFFBE37 else CLEAR, 12),
            )
        }
        setOnClickListener { onClick() }

        // Radio glyph.
        val radio = ImageView(ctx).apply {
            setImageResource(
                if (selected) R.drawable.ic_radio_on else R.drawable.ic_radio_off
            )
            layoutParams = LinearLayout.LayoutParams(dp(26), dp(26))
        }
        addView(radio)

        // The selected row's label turns accent and bold; width 0 with weight 1 lets it take all
        // the space the glyph and tech label leave over.
        val title = text(label, 15f, if (selected) ACCENT else TEXT, bold = selected).apply {
            maxLines = 2
            layoutParams = LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
            ).apply {
                marginStart = dp(12)
                marginEnd = dp(8)
            }
        }
        addView(title)

        // The tech label is added only when tech has non-blank text; null, empty and
        // whitespace-only values leave the row without it.
        if (!tech.isNullOrBlank()) {
            addView(
                text(tech, 12f, MUTED).apply {
                    // Left-to-right so the tech text keeps its own reading order inside the
                    // right-to-left row.
                    layoutDirection = View.LAYOUT_DIRECTION_LTR
                    setPadding(dp(8), dp(3), dp(8), dp(3))
                    background = rounded(CHIP, 10)
                },
            )
        }
    }

    /** Inner card that groups related settings (raised over the dialog surface). */
    fun settingsCard(): LinearLayout = LinearLayout(ctx).apply {
        orientation = LinearLayout.VERTICAL
        layoutDirection = View.LAYOUT_DIRECTION_RTL
        background = rounded(CARD_INNER, 18, STROKE, 1)
        setPadding(dp(14), dp(14), dp(14), dp(12))
    }

    /** One settings row inside a card: label in a flexible slot, control at the END edge. */
    fun settingRow(title: String, control: View): View = LinearLayout(ctx).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutDirection = View.LAYOUT_DIRECTION_RTL
        setPadding(0, dp(8), 0, dp(8))
        addView(text(title, 14f, TEXT).apply {
            // Width 0 with weight 1 lets the title absorb the spare width and pushes the control
            // to the end edge, which is the left side in this right-to-left row.
            layoutParams = LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
            )
        })
        addView(control)
    }

    /** A tappable color swatch; [clear] draws the "no color" (∅) icon in a dashed ring. */
    fun swatch(
        color: Int, selected: Boolean, clear: Boolean = false, onClick: () -> Unit
    ): View {
        // 38 dp square; with an oval background this becomes a circle.
        val size = dp(38)
        val spot = TextView(ctx).apply {
            gravity = Gravity.CENTER
            isFocusable = true
            isClickable = true
            layoutParams = LinearLayout.LayoutParams(size, size).apply { marginStart = dp(8) }
            setOnClickListener { onClick() }
            // Focus enlarges the swatch by 18% and restores it on blur; scaleY copies scaleX so
            // both axes stay equal.
            setOnFocusChangeListener { v, hasFocus ->
                v.scaleX = if (hasFocus) 1.18f else 1f
                v.scaleY = v.scaleX
            }
        }
        // In clear mode the color argument is not used: the swatch shows a muted symbol on the
        // chip color.
        val base = if (clear) {
            spot.text = "∅"
            spot.setTextColor(MUTED)
            spot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(CHIP)
                // Arguments after the color are dash length and gap, 3 dp each.
                setStroke(dp(1), MUTED, dp(3).toFloat(), dp(3).toFloat()) // dashed ring
            }
        } else oval(color, strokeColor = 0x66FFFFFF, strokeDp = 1)
        // Selected swatches stack an accent ring under the base shape inset by 5 dp on every side,
        // so the color shrinks to leave a visible gap inside the ring.
        spot.background = if (selected) {
            LayerDrawable(
                arrayOf<Drawable>(
                    oval(CLEAR, strokeColor = ACCENT, strokeDp = 2),
                    InsetDrawable(base, dp(5)),
                ),
            )
        } else base
        return spot
    }

    /** Horizontal row of swatches, laid out right-to-left. */
    fun swatchRow(vararg swatches: View): LinearLayout = LinearLayout(ctx).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutDirection = View.LAYOUT_DIRECTION_RTL
        // Children are added in argument order, so with right-to-left direction the first swatch
        // sits at the right edge.
        swatches.forEach { addView(it) }
    }

    /** A selectable pill: accent fill when [selected], dims and grows on focus. */
    fun chip(label: String, selected: Boolean, onClick: () -> Unit): TextView =
        text(
            label, 13f,
            if (selected) 0xFF1A1200.toInt() else TEXT,
            bold = selected,
        ).apply {
            gravity = Gravity.CENTER
            setPadding(dp(14), dp(8), dp(14), dp(8))
            // Selected chips get an accent fill, and their label uses a dark color to contrast
            // with it.
            background = rounded(if (selected) ACCENT else CHIP, 18)
            isFocusable = true
            isClickable = true
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply { marginStart = dp(6) }
            setOnClickListener { onClick() }
            // Focus dims the chip to 80% opacity and enlarges it by 8%.
            setOnFocusChangeListener { v, hasFocus ->
                v.alpha = if (hasFocus) 0.8f else 1f
                v.scaleX = if (hasFocus) 1.08f else 1f
                v.scaleY = v.scaleX
            }
        }

    /**
     * Like swatchRow but without vertical centering; chips are added in argument order, the first
     * at the right edge.
     */
    fun chipRow(vararg chips: View): LinearLayout = LinearLayout(ctx).apply {
        orientation = LinearLayout.HORIZONTAL
        layoutDirection = View.LAYOUT_DIRECTION_RTL
        chips.forEach { addView(it) }
    }

    /**
     * Round button used only by stepper.
     */
    private fun roundStepButton(symbol: String, enabled: Boolean, onClick: () -> Unit): TextView =
        text(symbol, 20f, if (enabled) TEXT else MUTED, bold = true).apply {
            gravity = Gravity.CENTER
            background = oval(CHIP)
            // A disabled button is faded to 40% opacity, cannot take focus and gets no click
            // listener, so onClick can never run for it.
            alpha = if (enabled) 1f else 0.4f
            isFocusable = enabled
            isClickable = enabled
            layoutParams = LinearLayout.LayoutParams(dp(38), dp(38))
            if (enabled) setOnClickListener { onClick() }
            // Focus swaps in a new oval with a 2 dp accent border, and blur swaps back to the
            // plain one.
            setOnFocusChangeListener { v, hasFocus ->
                v.background = if (hasFocus) oval(CHIP, ACCENT, 2) else oval(CHIP)
            }
        }

    /** [−]  value  [+] as one LTR cluster. */
    fun stepper(
        value: String,
        canMinus: Boolean, canPlus: Boolean,
        onMinus: () -> Unit, onPlus: () -> Unit,
    ): View = LinearLayout(ctx).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Forced left-to-right so minus stays on the left and plus on the right even inside a
        // right-to-left parent.
        layoutDirection = View.LAYOUT_DIRECTION_LTR
        addView(roundStepButton("−", canMinus, onMinus))
        addView(text(value, 13f, ACCENT, bold = true).apply {
            gravity = Gravity.CENTER
            layoutDirection = View.LAYOUT_DIRECTION_RTL // keep the value reading naturally
            // A minimum width keeps the buttons from shifting as the value text changes length.
            minWidth = dp(92)
        })
        addView(roundStepButton("+", canPlus, onPlus))
    }

    /** Preview stage: a themed gradient backdrop. */
    fun previewBox(): FrameLayout = FrameLayout(ctx).apply {
        // Diagonal gradient from top-left to bottom-right between two fixed colors, with 14 dp
        // corners.
        background = GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            intArrayOf(0xFF2A3550.toInt(), 0xFF0A0F1A.toInt()),
        ).apply { cornerRadius = dp(14).toFloat() }
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, dp(86)
        ).apply { bottomMargin = dp(6) }
    }

    /** Neutral bordered button, visually below primary actions. */
    fun ghostButton(label: String, onClick: () -> Unit): TextView =
        text(label, 13f, MUTED, bold = true).apply {
            gravity = Gravity.CENTER
            setPadding(dp(16), dp(10), dp(16), dp(10))
            // Transparent fill, so only the 1 dp border shows against the dialog.
            background = rounded(CLEAR, 18, STROKE, 1)
            isFocusable = true
            isClickable = true
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = dp(10) }
            setOnClickListener { onClick() }
            // Focus swaps in a 2 dp accent border; blur restores the 1 dp stroke-colored border.
            setOnFocusChangeListener { v, hasFocus ->
                v.background = rounded(CLEAR, 18, if (hasFocus) ACCENT else STROKE, if (hasFocus) 2 else 1)
            }
        }

    /** Large accent button; clicks are ignored while disabled. */
    fun primaryButton(label: String, onClick: () -> Unit): TextView =
        text(label, 15f, 0xFF1A1200.toInt(), bold = true).apply {
            gravity = Gravity.CENTER
            background = rounded(ACCENT, 24)
            isFocusable = true
            isClickable = true
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(50)
            ).apply { topMargin = dp(16) }
            // Checks isEnabled inside the listener, so a caller can disable the button without
            // detaching onClick.
            setOnClickListener { if (isEnabled) onClick() }
            // Focus adds a 3 dp white border; blur returns to the borderless accent pill.
            setOnFocusChangeListener { v, hasFocus ->
                v.background = rounded(ACCENT, 24, if (hasFocus) Color.WHITE else CLEAR, if (hasFocus) 3 else 0)
            }
        }

    /**
     * Shared ARGB palette used by every builder above.
     */
    companion object {
        const val CLEAR = 0
        val CARD = 0xFF121927.toInt()
        val CARD_INNER = 0xFF0B1120.toInt()
        val STROKE = 0xFF26324A.toInt()
        val CHIP = 0xFF1E2A44.toInt()
        val ACCENT = 0xFFFFBE37.toInt()
        val TEXT = 0xFFE9EEF8.toInt()
        val MUTED = 0xFF8B97B0.toInt()
    }
}
