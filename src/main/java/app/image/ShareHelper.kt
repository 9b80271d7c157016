/*
 * Opens the system share chooser with plain text. FLAG_ACTIVITY_NEW_TASK lets a non-activity
 * context start it. Any exception from building or starting the intent is logged and not rethrown.
 */
package app.image

import android.content.Context
import android.content.Intent
import util.Logger
import open.chat.gpt.aichat.bot.free.app.R

object ShareHelper {
    fun shareText(context: Context, msg: String) {
        return try {
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg)
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(
                Intent.createChooser(
                    sendIntent,
                    context.getString(R.string.share)
                )
            )
        } catch (e: Exception) {
            Logger.w(
                "shareText",
                e
            )
        }
    }
}
