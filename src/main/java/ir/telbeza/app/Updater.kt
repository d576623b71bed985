/*
 * Shows an in-app update dialog for an UpdateInfo, downloads the APK with DownloadManager into the
 * app's external Downloads folder, and hands the finished file to the system installer through
 * FileProvider. The dialog's primary button calls startDownload, which enqueues the request. poll
 * then re-queries that download every 600 ms on a main-looper Handler and reports progress on the
 * same button through setButton. On success, poll calls install. The fields downloadId, polling,
 * dialog, actionButton and apkReady are shared across these steps, and dismissing the dialog or
 * calling release stops the polling loop.
 */
package ir.telbeza.app

import android.app.Dialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import java.io.File
import kotlin.math.min

/**
 * نصب و رابط کاربری به‌روزرسانی درون‌برنامه‌ای (سمت کلاینت Android).
 *
 *   1) بررسی نسخه   — کاربر «به‌روزرسانی» را می‌زند، فایل نصب از سرور دانلود می‌شود
 *   2) دانلود        — با DownloadManager در پوشهٔ دانلودهای اختصاصی برنامه
 *   3) نصب           — با FileProvider، پس از اینکه کاربر مجوز نصب داده باشد
 *
 * همهٔ مراحل در نخ اصلی؛ وضعیت دانلود با Poll سبک بررسی می‌شود.
 */
class Updater(private val activity: AppCompatActivity) {

    /**
     * Bound to the main looper, so every poll tick and every button update it causes runs on the
     * UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds -1 until a download is enqueued; poll filters its DownloadManager query by this id.
     */
    private var downloadId: Long = -1L
    /**
     * Keeps the pending poll Runnable so stopPolling can remove it from the handler.
     */
    private var polling: Runnable? = null
    private var dialog: Dialog? = null
    /**
     * The dialog's primary button; setButton changes its text and state, and once it is cleared to
     * null setButton does nothing.
     */
    private var actionButton: TextView? = null
    /**
     * Becomes true only when poll sees STATUS_SUCCESSFUL, which lets a later tap install the
     * existing file instead of downloading it again.
     */
    private var apkReady = false

    // ── نسخهٔ فعلی اپ ────────────────────────────────────────────────────────
    private fun packageInfo(): PackageInfo =
        activity.packageManager.getPackageInfo(activity.packageName, 0)

    /**
     * Returns 0 when package info cannot be read, so isNewer then accepts any server code above
     * zero.
     */
    fun currentVersionCode(): Long =
        try { PackageInfoCompat.getLongVersionCode(packageInfo()) } catch (_: Exception) { 0L }

    fun currentVersionName(): String =
        try { packageInfo().versionName.orEmpty() } catch (_: Exception) { "" }

    /**
     * For example, installed 41 and server 42 gives true; equal codes give false.
     */
    fun isNewer(info: UpdateInfo): Boolean = info.versionCode > currentVersionCode()

    // محل ذخیرهٔ فایل نصب: پوشهٔ دانلودهای اختصاصی برنامه (برای FileProvider همین باید مشخص شود)
    private fun apkFile(): File? =
        activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.let { File(it, "Senario-update.apk") }

    /**
     * نمایش دیالوگ به‌روزرسانی. info از سرور.
     * اگر force باشد، دیالوگ را نمی‌توان با کلیک بیرونی یا «بعداً» بست.
     */
    fun show(info: UpdateInfo) {
        // Showing a Dialog on a finishing or destroyed activity is not possible, so the method
        // returns without doing anything.
        if (activity.isFinishing || activity.isDestroyed) return
        val sheet = SheetUi(activity)
        val d = Dialog(activity, R.style.Theme_Senario_Sheet)
        // For a forced update, back-press and outside touches cannot close the dialog, and no
        // "later" button is added; in code it closes through release.
        d.setCancelable(!info.force)
        d.setCanceledOnTouchOutside(!info.force)

        val card = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            layoutDirection = View.LAYOUT_DIRECTION_RTL
            background = sheet.rounded(SheetUi.CARD, 24, SheetUi.STROKE, 1)
            setPadding(sheet.dp(22), sheet.dp(20), sheet.dp(22), sheet.dp(20))
            elevation = sheet.dp(12).toFloat()
        }

        card.addView(sheet.text(if (info.force) "بروزرسانی ضروری" else "نسخه جدید آماده است",
            sizeSp = 18f, color = Color.WHITE, bold = true))
        // If the installed version name is blank, a fixed placeholder word is shown instead.
        val note = (currentVersionName().ifBlank { "فعلی" }).let { current ->
            "نسخه $current  ←  نسخه ${info.versionName}"
        }
        card.addView(sheet.text(note, sizeSp = 13f, color = SheetUi.ACCENT, bold = true).apply {
            setPadding(0, sheet.dp(6), 0, sheet.dp(10))
            // Left-to-right direction keeps the two version strings and the arrow in order inside
            // the right-to-left card.
            layoutDirection = View.LAYOUT_DIRECTION_LTR
        })

        // توضیحات تغییرات داخل کادر اسکرول‌خور تا اگر طولانی شد، دکمه‌ها از بین نروند.
        val notesText = info.notes.ifBlank { "بهبود عملکرد و رفع چند اشکال." }.replace("\r\n", "\n")
        // onMeasure passes AT_MOST 190dp as the height limit: notes that measure 400dp tall are
        // shown in a 190dp box that scrolls, and shorter notes wrap to their own height.
        object : ScrollView(activity) {
            // ارتفاع کادر حداکثر 190dp
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                    sheet.dp(190), View.MeasureSpec.AT_MOST))
            }
        }.let { sc ->
            sc.isVerticalScrollBarEnabled = false
            sc.background = sheet.rounded(SheetUi.CARD_INNER, 14, SheetUi.STROKE, 1)
            sc.addView(sheet.text(notesText, sizeSp = 14f, color = SheetUi.TEXT).apply {
                setLineSpacing(0f, 1.25f)
                setPadding(sheet.dp(14), sheet.dp(12), sheet.dp(14), sheet.dp(12))
            })
            card.addView(sc, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT))
        }

        // Every tap on this button runs startDownload; the button is stored in actionButton so
        // poll can show progress on it.
        val primary = sheet.primaryButton("بروزرسانی") { startDownload(info) }.also { actionButton = it }
        card.addView(primary)
        if (!info.force) {
            card.addView(sheet.ghostButton("بعداً") { d.dismiss() })
        }

        d.setContentView(card)
        d.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The width is the smaller of 440dp and 92% of the screen width; at density 3 on a
            // 1080px screen that is min(1320, 993), so 993px.
            setLayout(min(sheet.dp(440), (activity.resources.displayMetrics.widthPixels * 0.92f).toInt()),
                WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
            setDimAmount(0.65f)
        }
        // Once the dialog is gone, polling stops and the button reference is dropped, so no later
        // update touches the detached view.
        d.setOnDismissListener {
            stopPolling(); dialog = null; actionButton = null
        }
        dialog = d
        d.show()
        primary.requestFocus()
    }

    /**
     * A disabled button is dimmed to 60% opacity.
     */
    private fun setButton(text: String, enabled: Boolean) {
        actionButton?.apply { this.text = text; this.isEnabled = enabled; alpha = if (enabled) 1f else 0.6f }
    }

    // ── شروع یا تکرار دانلود ─────────────────────────────────────────────────
    private fun startDownload(info: UpdateInfo) {
        // Reuses an already downloaded file when it still exists, and falls back to the browser
        // when external storage gives no folder.
        val apk = apkFile()
        // فایل کامل موجوده؟ دوباره دانلود نکن و مستقیم نصب
        if (apkReady && apk?.exists() == true) { install(); return }
        // پوشهٔ ذخیره در دسترس نیست؛ لینک در مرورگر باز شود
        if (apk == null) { openInBrowser(info.url); return }
        // The file name is fixed, so any older copy is deleted before DownloadManager writes to
        // the same path.
        try { apk.delete() } catch (_: Exception) {}

        val mgr = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The destination is the same folder and name as apkFile(), which is where install looks
        // for the file.
        val req = DownloadManager.Request(Uri.parse(info.url))
            .setTitle("Senario ${info.versionName}")
            .setDescription("در حال دانلود بروزرسانی")
            .setMimeType("application/vnd.android.package-archive")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setDestinationInExternalFilesDir(
                activity, Environment.DIRECTORY_DOWNLOADS, "Senario-update.apk")
        // If enqueue throws, the URL opens in the browser and downloadId keeps its previous value.
        try { downloadId = mgr.enqueue(req) } catch (e: Exception) { openInBrowser(info.url); return }

        setButton("در حال دانلود…", false)
        poll(mgr, info)
    }

    // ── بررسی Poll وضعیت دانلود ─────────────────────────────────────────────────────
    private fun poll(mgr: DownloadManager, info: UpdateInfo) {
        // Each run queries the download once, then either schedules itself again 600 ms later or
        // stops without rescheduling.
        polling = object : Runnable {
            override fun run() {
                // An exception from the query ends polling and leaves the button disabled, showing
                // its last text.
                val c: Cursor? = try { mgr.query(DownloadManager.Query().setFilterById(downloadId)) }
                catch (e: Exception) { return }  // خطای پرس و جو؛ نظارت متوقف می‌شود
                // A null cursor is treated as temporary, and the check is retried.
                if (c == null) { handler.postDelayed(this, 600); return }
                try {
                    c.use { cur ->
                        if (!cur.moveToFirst()) {         // ردیف دانلود پیدا نشد؛ کاربر دوباره تلاش کند
                            // When the download row is gone, a retry button is offered and polling
                            // ends.
                            setButton("تلاش مجدد", true); return
                        }
                        val status = cur.getInt(cur.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                        val downloaded = cur.getLong(cur.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                        val total = cur.getLong(cur.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                        when (status) {
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                // apkReady is set before install, so after the user grants install
                                // permission, the next tap goes straight to install.
                                apkReady = true; setButton("نصب بروزرسانی", true); install()
                            }
                            DownloadManager.STATUS_FAILED -> {
                                setButton("تلاش مجدد", true)
                                Toast.makeText(activity, "دانلود ناموفق بود؛ لینک در مرورگر باز می\u200cشود", Toast.LENGTH_LONG).show()
                                // On failure the button offers a retry and the URL also opens in
                                // the browser.
                                openInBrowser(info.url)
                            }
                            else -> {
                                // Integer percentage: 3,500,000 of 14,000,000 bytes gives 25; an
                                // unknown total (not above 0) shows no number.
                                val pct = if (total > 0) " ${(downloaded * 100 / total).toInt()}٪" else ""
                                setButton("در حال دانلود…$pct", false)
                                // Pending, running and paused states all land here and keep
                                // polling.
                                handler.postDelayed(this, 600)      // ادامه نظارت تا کامل یا شکست شدن
                            }
                        }
                    }
                } catch (_: Exception) {
                    // خطا در خواندن وضعیت؛ نظارت متوقف می‌شود
                }
            }
        }.also { handler.post(it) }
    }

    // ── نصب ────────────────────────────────────────────────────────────────────
    private fun install() {
        val apk = apkFile()
        // If the file is missing, the state resets so the next tap starts a fresh download.
        if (apk == null || !apk.exists()) {
            apkReady = false; setButton("بروزرسانی", true); return
        }
        // از اندروید 8 کاربر باید نصب از این منبع را برای برنامه مجاز کند
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !activity.packageManager.canRequestPackageInstalls()) {
            // On Android 8 and later, without permission to install packages, this opens the
            // settings page and returns; the user then taps the button again.
            Toast.makeText(
                activity,
                "اجازه\u200cی «نصب برنامه\u200cها» را برای Senario فعال کنید، سپس برگردید و دکمه را بزنید",
                Toast.LENGTH_LONG
            ).show()
            try {
                activity.startActivity(Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${activity.packageName}")
                ))
            } catch (_: Exception) {}
            return
        }
        try {
            // getUriForFile throws if no provider with this authority covers the file's path, and
            // that exception is caught below.
            val uri: Uri = FileProvider.getUriForFile(
                activity, "${activity.packageName}.fileprovider", apk)
            // فایل از طریق FileProvider به نصب‌کنندهٔ سیستم داده می‌شود
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The read-URI-permission flag gives the system installer temporary access to the
            // content URI.
            activity.startActivity(intent)
        } catch (_: Exception) {
            Toast.makeText(activity, "نصب خودکار ممکن نشد", Toast.LENGTH_LONG).show()
        }
    }

    private fun openInBrowser(url: String) {
        // Only ActivityNotFoundException is caught here; any other exception from startActivity
        // propagates.
        try { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } catch (_: ActivityNotFoundException) {}
    }

    private fun stopPolling() {
        polling?.let { handler.removeCallbacks(it) }
        polling = null
    }

    /** وقتی به‌روزرسانی دیگر نیاز نیست، نظارت و دیالوگ را تمیز کن. */
    fun release() {
        // The dismiss listener also stops polling and clears actionButton when the dialog actually
        // closes.
        stopPolling()
        try { dialog?.dismiss() } catch (_: Exception) {}
        dialog = null
    }
}
