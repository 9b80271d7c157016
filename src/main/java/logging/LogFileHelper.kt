package logging

import android.content.Context
import java.io.File

// The app's own log file (files/log/log.txt), which the feedback mail carries as an attachment
object LogFileHelper {
    fun getLogFile(context: Context): File? =
        File(context.filesDir, "log").let { dir -> if (dir.exists() || dir.mkdirs()) File(dir, "log.txt") else null }

    fun append(context: Context, line: String) {
        try {
            getLogFile(context)?.appendText(line + "\n")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
