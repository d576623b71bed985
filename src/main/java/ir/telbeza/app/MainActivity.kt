/*
 * The app's start. Its screen is the full-screen TV pointer, moved by the remote's D-pad; on start it
 * fetches the update announcement at the update_url setting off the main thread and lets Updater show
 * its dialog when the announced version is newer than the installed one.
 */
package ir.telbeza.app

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONObject
import java.net.URL
import kotlin.concurrent.thread

class MainActivity : AppCompatActivity() {

    private lateinit var cursor: TvCursorView
    private lateinit var updater: Updater

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cursor = TvCursorView(this)
        setContentView(cursor)
        updater = Updater(this)
        checkForUpdate()
    }

    // An unreachable server or a body that isn't JSON gives null, and parse(null) shows nothing.
    private fun checkForUpdate() {
        val url = getString(R.string.update_url)
        thread {
            val json = try { JSONObject(URL(url).readText()) } catch (_: Exception) { null }
            runOnUiThread {
                UpdateInfo.parse(json)?.let { if (updater.isNewer(it)) updater.show(it) }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> cursor.moveBy(-STEP, 0f)
            KeyEvent.KEYCODE_DPAD_RIGHT -> cursor.moveBy(STEP, 0f)
            KeyEvent.KEYCODE_DPAD_UP -> cursor.moveBy(0f, -STEP)
            KeyEvent.KEYCODE_DPAD_DOWN -> cursor.moveBy(0f, STEP)
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> cursor.pulse()
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    override fun onDestroy() {
        updater.release()
        super.onDestroy()
    }

    companion object {
        /** Pixels the pointer moves for one D-pad press. */
        const val STEP = 40f
    }
}
