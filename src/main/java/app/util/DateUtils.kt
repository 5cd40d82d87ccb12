/*
 * Formats and parses times for display: "time ago" labels in Chinese units, zero-padded clock and
 * duration strings, and checks against a daily window given as a start hour plus minutes. The
 * window checks parse every time with a time-only pattern, so start, now and midnight share one
 * reference day and compare as plain milliseconds. getMillisUntil depends on isWithinTimeRange
 * passing first.
 */
package app.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    /**
     * Pads each part to two digits, so 125 gives "02分05秒".
     */
    fun formatMinutesSeconds(second: Int): String? {
        val minuteStr = (second / 60).toString()
        val secondStr = (second % 60).toString()
        return (if (minuteStr.length == 1) "0$minuteStr" else minuteStr) + "分" +
                (if (secondStr.length == 1) "0$secondStr" else secondStr) + "秒"
    }

    /**
     * A failed parse leaves the difference at zero, so unparseable text gives "", and so do future
     * times. The thresholds are strict, so exactly 86,400,000 ms reads "24小时前", and one second or
     * less reads "".
     */
    fun getTimeAgo(datetime: String?): String? {
        if (datetime == null || datetime.isBlank())
            return ""
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val nowDate = Date()
        var thenDate = nowDate

        try {
            thenDate = format.parse(datetime)
        } catch (e: Exception) {
            // ignore, keep nowDate
        }

        var diffMs = nowDate.time - thenDate.time
        // 按一年365天、一个月30天计算
        if (diffMs > 31536000000L) {
            return "${diffMs / 31536000000L}年前"
        }
        if (diffMs > 2592000000L) {
            return "${diffMs / 2592000000L}月前"
        }
        if (diffMs > 86400000L) {
            return "${diffMs / 86400000L}天前"
        }
        if (diffMs > 3600000L) {
            return "${diffMs / 3600000L}小时前"
        }
        if (diffMs > 60000L) {
            return "${diffMs / 60000L}分钟前"
        }
        if (diffMs > 1000L) {
            return "${diffMs / 1000L}秒前"
        }
        return ""
    }

    fun formatNow(formatStr: String): String {
        val date = Calendar.getInstance().time
        val simpleDateFormat = SimpleDateFormat(formatStr, Locale.getDefault())
        return simpleDateFormat.format(date)
    }

    /**
     * startHour is expected as "HH:mm", and ":00" is appended to it. A malformed value fails
     * parsing and yields false.
     */
    fun isWithinTimeRange(startHour: String?, duration: Int?): Boolean {
        if (duration == null) {
            return false
        }
        if (startHour == null)
            return false
        try {
            val startTime = "$startHour:00"
            val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val curTimeString = sdf.format(Date())
            val curTime = sdf.parse(curTimeString)
            val start = sdf.parse(startTime)
            val startMillis = start.time
            val dayStart = sdf.parse("00:00:00").time
            // The end is folded into one day: a start of "22:00" with 180 minutes gives (1320 +
            // 180) mod 1440 = 60 minutes, which is 01:00, so the window wraps past midnight.
            val endMillis = dayStart + (duration * 60 * 1000 + startMillis - dayStart) % (24 * 60 * 60 * 1000)
            // A wrapped window covers every time except [end, start). Otherwise the window is
            // [start, end), so a duration of 0 or 1440 makes end equal start and yields false.
            return if (endMillis < startMillis) {
                !(endMillis <= curTime.time && curTime.time < startMillis)
            } else {
                startMillis <= curTime.time && curTime.time < endMillis
            }
        } catch (ex: ParseException) {
            ex.printStackTrace()
        }
        return false
    }

    fun getMillisUntil(startHour: String?, duration: Int?): Long? {
        // Passing this check also means startHour is non-null and parses below.
        if (!isWithinTimeRange(startHour, duration)) {
            return null
        }
        if (duration == null) {
            return null
        }
        val startTime = "$startHour:00"
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val curTimeString = sdf.format(Date())
        val curTime = sdf.parse(curTimeString)
        val start = sdf.parse(startTime)
        // After midnight inside a window that began the day before, the end lies a day earlier.
        val endTime = start.time + duration * 60 * 1000 - if (curTime.time < start.time) 24 * 60 * 60 * 1000 else 0
        // For a window starting at 22:00 and lasting 180 minutes, 23:00 gives 7,200,000 ms. At
        // 00:30 the end falls at 01:00 of the same day, giving 1,800,000 ms.
        return if (endTime - curTime.time > 0L) {
            endTime - curTime.time
        } else {
            null
        }
    }

    /**
     * Here minutes holds whole hours, so 90,000,000 ms is 25 hours and gives "1天01时". Leftover
     * minutes are dropped.
     */
    fun formatDays(ms: Long): String? {

        val second = ms / 1000
        val minutes = second / 60 / 60

        val days: Long = minutes / 24
        val hour = (minutes % 24).toString()
        val hourStr = if (hour.length == 1) "0$hour" else hour
        return "${days}天${hourStr}时"
    }

    /**
     * Values are not wrapped: 75 gives "01:15", and 1500 gives "25:00".
     */
    fun formatClock(minutes: Int): String? {
        val hour = (minutes / 60).toString()
        val min = (minutes % 60).toString()
        val hourStr = if (hour.length == 1) "0$hour" else hour
        val minStr = if (min.length == 1) "0$min" else min
        return "$hourStr:$minStr"
    }

    fun parseDateTime(dateStr: String): Date? {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        try {
            return format.parse(dateStr)
        } catch (e: ParseException) {
            e.printStackTrace()
            return null
        }
    }

    fun parseDate(datetime: String?, format: String): Date? {
        if (datetime == null || datetime.isBlank())
            return null
        val formatter = SimpleDateFormat(format, Locale.getDefault())
        try {
            val date = formatter.parse(datetime)
            return date
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // ignore, return null default
        return null
    }

    /**
     * Under one minute, including negative input, gives "---". 3,900,000 ms gives "1小时5分".
     */
    fun formatDuration(ms: Long): String? {
        var minutes = ms / 1000 / 60
        if (minutes < 1) {
            return "---"
        } else {
            val hours = minutes / 60
            minutes %= 60
            return if (hours == 0L) "0小时${minutes}分" else "${hours}小时${minutes}分"
        }
    }
}
