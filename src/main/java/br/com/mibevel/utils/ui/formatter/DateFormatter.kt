package br.com.mibevel.utils.ui.formatter

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateFormatter {

    enum class Type(val pattern: String) {
        DATE_ONLY("dd/MM/yyyy"),
        DATE_TIME("dd/MM/yyyy HH:mm")
    }

    /**
     * The date as the app shows it, with or without the time.
     */
    @JvmStatic
    fun format(date: Date, withTime: Boolean): String =
        SimpleDateFormat((if (withTime) Type.DATE_TIME else Type.DATE_ONLY).pattern, Locale("pt", "BR")).format(date)

    /**
     * An ISO date from the API (yyyy-MM-dd'T'HH:mm:ss, UTC when it ends in Z) as type shows it;
     * text in any other form is returned as it is, null as "".
     */
    @JvmStatic
    fun format(context: Context, text: String?, type: Type): String {
        if (text == null) return ""
        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        if (text.endsWith("Z")) iso.timeZone = TimeZone.getTimeZone("UTC")
        val date = try {
            iso.parse(text.removeSuffix("Z"))
        } catch (e: Exception) {
            null
        } ?: return text
        return SimpleDateFormat(type.pattern, Locale("pt", "BR")).format(date)
    }

    /**
     * The time from start to end.
     */
    class Diff(private val end: Date, private val start: Date) {
        val milliseconds: Long
            get() = end.time - start.time
    }
}
