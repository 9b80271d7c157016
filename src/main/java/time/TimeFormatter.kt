package time

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

// Time of a message in the lists: the hour on the day of [now], else the date (the history lists) or the date and hour (the chats).
object TimeFormatter {
    @JvmStatic
    fun formatTime(context: Context, isHistory: Boolean, now: Long, time: Long): String {
        val locale = context.resources.configuration.locales[0]
        val day = Calendar.getInstance().apply { timeInMillis = now }
        val at = Calendar.getInstance().apply { timeInMillis = time }
        val sameDay = day.get(Calendar.YEAR) == at.get(Calendar.YEAR) &&
                day.get(Calendar.DAY_OF_YEAR) == at.get(Calendar.DAY_OF_YEAR)
        val pattern = if (sameDay) "HH:mm" else if (isHistory) "yyyy/MM/dd" else "yyyy/MM/dd HH:mm"
        return SimpleDateFormat(pattern, locale).format(Date(time))
    }
}
