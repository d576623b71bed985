/*
 * Builds SheetUi widgets against the Robolectric application and checks their visible state and
 * click handling. Each test counts callbacks in the clicks field, which JUnit recreates with each
 * test instance, so it starts at 0.
 */
package ir.telbeza.app

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SheetUiTest {

    private val sheet = SheetUi(RuntimeEnvironment.getApplication())
    private var clicks = 0

    @Test
    fun radioRowShowsItsStateAndCallsBack() {
        // Selected rows use the on glyph and ACCENT text, unselected ones the off glyph and TEXT;
        // clicking each row once gives 2 calls in total.
        for ((selected, glyph) in listOf(true to R.drawable.ic_radio_on, false to R.drawable.ic_radio_off)) {
            val row = sheet.radioRow("کیفیت", "HD", selected) { clicks++ } as ViewGroup
            val radio = row.getChildAt(0) as ImageView
            assertEquals(glyph, shadowOf(radio.drawable).createdFromResId)
            assertEquals(if (selected) SheetUi.ACCENT else SheetUi.TEXT, (row.getChildAt(1) as TextView).currentTextColor)
            row.performClick()
        }
        assertEquals(2, clicks)
    }

    @Test
    fun stepperDisabledSideTakesNoClick() {
        // The minus callback adds 10, so a total of 1 proves only plus fired; children 0 and 2 are
        // the minus and plus controls.
        val stepper = sheet.stepper("1x", canMinus = false, canPlus = true, onMinus = { clicks += 10 }, onPlus = { clicks++ }) as ViewGroup
        stepper.getChildAt(0).performClick()
        stepper.getChildAt(2).performClick()
        assertEquals(1, clicks)
        // A disabled side also drops out of D-pad focus.
        assertFalse(stepper.getChildAt(0).isFocusable)
    }

    @Test
    fun disabledPrimaryButtonIgnoresClicks() {
        val button = sheet.primaryButton("بروزرسانی") { clicks++ }
        // Disabling must block the callback even through performClick, and re-enabling restores
        // it.
        button.isEnabled = false
        button.performClick()
        assertEquals(0, clicks)
        button.isEnabled = true
        button.performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun clearSwatchShowsNoColourMark() {
        // A clear swatch shows the ∅ mark, while a coloured one has no text, selected or not.
        assertEquals("∅", (sheet.swatch(SheetUi.CLEAR, selected = false, clear = true) { } as TextView).text)
        assertEquals("", (sheet.swatch(SheetUi.ACCENT, selected = true) { } as TextView).text)
    }
}
