package ir.telbeza.app

import android.net.Uri
import org.json.JSONObject

/**
 * اطلاعات نسخهٔ جدید که سرور اعلام می‌کند.
 */
data class UpdateInfo(
    val versionCode: Long,
    val versionName: String,
    val url: String,
    val notes: String,
    val force: Boolean
) {
    companion object {
        /**
         * داده‌ی خام JSON سرور را (به‌صورت امن – بدون کرش برای فیلدهای ناقص)
         * به UpdateInfo تبدیل می‌کند. null برمی‌گرداند اگر اطلاعات ناقص/نامعتبر باشد (→ دیالوگ ظاهر نشود).
         *
         * - url باید http(s) باشد؛ هر اسکیم دیگری رد می‌شود.
         * - versionCode باید عددی و بزرگ‌تر از صفر باشد.
         */
        fun parse(o: JSONObject?): UpdateInfo? {
            if (o == null) return null
            val url = o.optString("url").trim()
            val scheme = Uri.parse(url).scheme
            if (scheme != "http" && scheme != "https") return null      // فقط لینک واقعی وب؛ هرچیز دیگر رد
            val code = o.optLong("version_code", 0L)
            if (code <= 0L) return null                                  // کد نسخهٔ نامعتبر
            // اگر سرور available:false بفرستد، به‌روزرسانی نادیده گرفته می‌شود
            val available = if (o.has("available")) o.optBoolean("available", true) else true
            if (!available) return null
            val versionName = o.optString("version_name").ifBlank { code.toString() }
            return UpdateInfo(
                versionCode = code,
                versionName = versionName,
                url = url,
                notes = o.optString("notes").trim(),
                force = o.optBoolean("force", false)
            )
        }
    }
}
