/*
 * Checks how UpdateInfo.parse turns an announcement JSON object into an UpdateInfo or null: which
 * fields are required, how text is trimmed and which defaults apply.
 */
package ir.telbeza.app

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateInfoTest {

    /**
     * Every announcement starts valid with version code 7 and an https link; later pairs overwrite
     * these keys because put replaces existing values.
     */
    private fun announcement(vararg fields: Pair<String, Any>) = JSONObject().apply {
        put("version_code", 7); put("url", "https://example.org/s.apk")
        fields.forEach { (k, v) -> put(k, v) }
    }

    @Test
    fun parsesFullAnnouncement() {
        val info = UpdateInfo.parse(announcement("version_name" to "2.1", "notes" to "  تغییرات \n",
            "force" to true, "available" to true))
        // Notes lose their surrounding spaces and newline, and available true is accepted; the
        // data class equality compares all five fields.
        assertEquals(UpdateInfo(7, "2.1", "https://example.org/s.apk", "تغییرات", true), info)
    }

    @Test
    fun rejectsMissingOrInvalidAnnouncements() {
        // Null input, a non-HTTP link, an empty link, a code of 0 or below, a missing code and
        // available false each give null.
        assertNull(UpdateInfo.parse(null))
        assertNull(UpdateInfo.parse(announcement("url" to "ftp://example.org/s.apk")))
        assertNull(UpdateInfo.parse(announcement("url" to "")))
        assertNull(UpdateInfo.parse(announcement("version_code" to 0)))
        assertNull(UpdateInfo.parse(announcement("version_code" to -3)))
        assertNull(UpdateInfo.parse(announcement().apply { remove("version_code") }))
        assertNull(UpdateInfo.parse(announcement("available" to false)))
    }

    @Test
    fun blankNameBecomesCodeAndForceDefaultsToFalse() {
        // A blank name falls back to the code as text, missing notes become empty, a missing force
        // is false, and a plain http link is accepted.
        val info = UpdateInfo.parse(announcement("version_name" to " ", "url" to "http://example.org/s.apk"))!!
        assertEquals("7", info.versionName)
        assertEquals("", info.notes)
        assertFalse(info.force)
    }
}
