/*
 * Builds an alert stating how many free messages a reward added. Factory.create only constructs
 * the dialog, so the caller must still show it.
 */
package dialogs

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import open.chat.gpt.aichat.bot.free.app.R

// Tells the user how many free messages a reward added.
class AddFreeTimesDialog(activity: Activity, count: Int) : AlertDialog(activity) {
    init {
        setMessage(activity.getString(R.string.add_free_times_message, count))
        // The empty listener still closes the dialog, because AlertDialog buttons dismiss it when
        // tapped.
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok)) { _, _ -> }
    }

    object Factory {
        fun create(activity: Activity, count: Int): AddFreeTimesDialog = AddFreeTimesDialog(activity, count)
    }
}
