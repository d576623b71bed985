/*
 * Runs MainActivity under Robolectric against a local HTTP server that serves a temp directory.
 * Each test writes update.json there before building the activity, then checks what Updater does
 * with that announcement. The fetch runs on a background thread and posts its result to the main
 * looper, so dialog() polls the looper until the dialog appears. pass() advances the looper clock
 * so delayed dialog updates run, and the download tests drive DownloadManager through
 * Robolectric's shadow requests.
 */
package ir.telbeza.app

import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.Socket
import java.nio.file.Files
import java.time.Duration

/** Starts MainActivity as the host does, against the update server's stand-in (stubs/README.md). */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    companion object {
        /**
         * Temp directory the server serves; it is created once per class and shared by all tests,
         * each of which overwrites update.json in it.
         */
        private val served: File = Files.createTempDirectory("senario-update").toFile()
        private var server: Process? = null

        @JvmStatic @BeforeClass
        fun startStandIn() {
            // Starts python3's http.server on port 8765 serving that directory, with its output
            // written to a log file beside the directory, so python3 must be on the PATH.
            server = ProcessBuilder("python3", "-m", "http.server", "8765", "--bind", "127.0.0.1",
                "--directory", served.path).redirectErrorStream(true)
                .redirectOutput(File(served.parentFile, "senario-update.log")).start()
            // Polls up to 100 times, 100 ms apart, until a socket connects; the return leaves
            // startStandIn at the first success, so the tests wait at most about 10 seconds for
            // the server.
            repeat(100) { try { Socket("127.0.0.1", 8765).close(); return } catch (_: Exception) { Thread.sleep(100) } }
        }

        @JvmStatic @AfterClass
        fun stopStandIn() { server?.destroy() }

        /**
         * The download link announced in every test; the DownloadManager request and the browser
         * fallback are both compared against it.
         */
        const val URL = "http://localhost:8765/Senario-update.apk"
    }

    /**
     * Builds an announcement as a JSON string; by what the tests expect, code 2 is newer than the
     * installed version and code 1 equals it, while the name stays 2.0 whatever the code.
     */
    private fun announce(code: Int, force: Boolean = false) = JSONObject().put("version_code", code)
        .put("version_name", "2.0").put("url", URL).put("notes", "پخش روان‌تر").put("force", force).toString()

    private fun start(announcement: String): ActivityController<MainActivity> {
        // The file must be written before setup(), because setup() runs onCreate, which starts the
        // fetch.
        File(served, "update.json").writeText(announcement)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Runs the main looper until the update dialog shows, or for waitMs. */
    private fun dialog(waitMs: Long = 5000): Dialog? {
        // Uses a wall-clock deadline because the background fetch runs in real time, outside the
        // looper's paused clock.
        val end = System.currentTimeMillis() + waitMs
        while (System.currentTimeMillis() < end) {
            // Runs tasks posted to the main looper, including the runOnUiThread block that shows
            // the dialog.
            shadowOf(Looper.getMainLooper()).idle()
            ShadowDialog.getLatestDialog()?.let { return it }
            // Gives the fetch thread real time to finish between polls.
            Thread.sleep(20)
        }
        return null
    }

    /**
     * Lists a view and all its descendants depth-first, parent before children, so callers see
     * texts in layout order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Matches by prefix and returns the first hit in that order; the view found is the one the
     * tests keep holding while its text changes.
     */
    private fun button(d: Dialog, label: String) =
        views(d.window!!.decorView).filterIsInstance<TextView>().firstOrNull { it.text.startsWith(label) }

    private fun texts(d: Dialog) = views(d.window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Advances the main looper's clock by ms and runs tasks due in that span; the download tests
     * rely on the dialog refreshing its button within 700 ms.
     */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun newerAnnouncementShowsDialogAndLaterDismisses() {
        start(announce(2))
        val d = dialog()!!
        assertTrue(d.isShowing)
        // Checks the title, the version line built from installed name 1.0 and announced 2.0, the
        // notes and the primary button label.
        assertTrue(texts(d).containsAll(listOf("نسخه جدید آماده است", "نسخه 1.0  ←  نسخه 2.0", "پخش روان‌تر", "بروزرسانی")))
        button(d, "بعداً")!!.performClick()
        assertFalse(d.isShowing)
    }

    @Test
    fun equalInvalidOrUnreadableAnnouncementShowsNothing() {
        // Three bodies that must each give no dialog: a version code equal to the installed one, a
        // newer code with an ftp link, and a body that isn't JSON; the body doubles as the
        // assertion message.
        for (body in listOf(announce(1), JSONObject(announce(3)).put("url", "ftp://x/a.apk").toString(), "<html>")) {
            start(body)
            assertNull(body, dialog(1500))
        }
    }

    @Test
    fun forcedDialogCannotBeCancelledAndDefaultNotesShow() {
        // Blank notes are expected to be replaced by the default text, and force removes the
        // dismiss button.
        start(JSONObject(announce(2, force = true)).put("notes", " ").toString())
        val d = dialog()!!
        assertTrue(texts(d).containsAll(listOf("بروزرسانی ضروری", "بهبود عملکرد و رفع چند اشکال.")))
        assertNull(button(d, "بعداً"))
        // Neither back nor a touch outside may close a forced dialog.
        d.onBackPressed()
        assertTrue(d.isShowing)
        assertFalse(shadowOf(d).isCancelableOnTouchOutside)
    }

    @Test
    fun downloadShowsProgressAndFailureOpensBrowser() {
        val activity = start(announce(2)).get()
        val primary = button(dialog()!!, "بروزرسانی")!!
        primary.performClick()
        val manager = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // Index 0 is the first request, the one enqueued by the click.
        val request = shadowOf(manager.getRequest(0))
        assertEquals(URL, request.uri.toString())
        assertEquals(File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Senario-update.apk").path,
            request.destination.path)

        // 50 of 200 bytes gives the 25 percent shown on the button, which stays disabled while the
        // download runs.
        request.totalSize = 200; request.bytesSoFar = 50; request.status = DownloadManager.STATUS_RUNNING
        pass(700)
        assertEquals("در حال دانلود… 25٪", primary.text)
        assertFalse(primary.isEnabled)

        // On failure the button offers a retry, a toast shows, and the app opens the APK link in a
        // browser as a fallback.
        request.status = DownloadManager.STATUS_FAILED
        pass(700)
        assertEquals("تلاش مجدد", primary.text)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("دانلود ناموفق بود"))
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(URL, browser.dataString)
    }

    @Test
    fun finishedDownloadInstallsOnceAllowed() {
        val activity = start(announce(2)).get()
        val primary = button(dialog()!!, "بروزرسانی")!!
        val manager = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        primary.performClick()
        // Success with no file at the destination is treated as not finished, so the button
        // returns to its first label.
        shadowOf(manager.getRequest(0)).status = DownloadManager.STATUS_SUCCESSFUL
        pass(700)
        assertEquals("بروزرسانی", primary.text)                 // no file: the button resets

        // The second click enqueues request 1; writing the file first makes this success count.
        primary.performClick()
        File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Senario-update.apk").writeText("apk")
        shadowOf(manager.getRequest(1)).status = DownloadManager.STATUS_SUCCESSFUL
        pass(700)
        // Without permission to install packages, the app sends the user to the unknown-sources
        // settings screen for its own package.
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:ir.telbeza.app", settings.dataString)

        // Once installs are allowed, clicking again starts the installer with a content URI from
        // the app's FileProvider rather than a file path.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        primary.performClick()
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.dataString!!.startsWith("content://ir.telbeza.app.fileprovider/"))
    }

    @Test
    fun destroyClosesDialog() {
        val controller = start(announce(2))
        val d = dialog()!!
        // destroy() runs onDestroy, whose updater.release() is expected to dismiss the dialog.
        controller.destroy()
        assertFalse(d.isShowing)
    }

    @Test
    fun dpadMovesPointerWithinView() {
        // Version code 1 shows no dialog, so key events reach the activity and not a dialog.
        val activity = start(announce(1)).get()
        // Lets layout finish so width and height are set before the centre is checked.
        shadowOf(Looper.getMainLooper()).idle()
        val cursor = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TvCursorView
        assertEquals(cursor.width / 2f, cursor.cx)
        fun press(key: Int) = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(cursor.width / 2f + MainActivity.STEP, cursor.cx)
        assertEquals(cursor.height / 2f - MainActivity.STEP, cursor.cy)
        // 100 presses each way move 4000 pixels, which the test expects to reach the left and
        // bottom edges, where the pointer clamps to 0 and to the full height.
        repeat(100) { press(KeyEvent.KEYCODE_DPAD_LEFT); press(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertEquals(0f, cursor.cx)
        assertEquals(cursor.height.toFloat(), cursor.cy)
        // Centre is handled by onKeyDown, which returns true instead of passing the key to super.
        assertTrue(press(KeyEvent.KEYCODE_DPAD_CENTER))
    }
}
