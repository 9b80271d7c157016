/*
 * Opens the feedback screen with a request built from the app's user data repository, the app log
 * file and device info. It first marks a flag as shown, both in memory and in preferences. It then
 * writes the stored id and a UUID into the log, so they travel inside the attached log file. Any
 * exception along the way goes to Analytics.warn instead of reaching the caller.
 */
package app.image

import androidx.core.content.FileProvider
import base.ActivityContext
import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity
import drawable.DrawableUtils
import feedback.FeedbackRequest
import app.image.Analytics
import logging.LogFileHelper
import open.chat.gpt.aichat.bot.free.app.AppApplication
import prefs.PrefsStore

object FeedbackUtil {
    fun startFeedbackActivity(activity: ActivityContext?) {
        // A null context does nothing, and no request is built.
        if (activity == null) return

        try {
            // The repository is reachable only through an AppApplication. Without one, every
            // repository step is skipped and both log lines record the text null.
            val userDataRepo = if (activity.application is AppApplication) {
                (activity.application as AppApplication).userDataRepo
            } else {
                null
            }
            
            // The flag is written in memory and under pb_sf only while isSfShown() still reports
            // false.
            if (userDataRepo != null && !userDataRepo.isSfShown()) {
                userDataRepo.sfShown = true
                PrefsStore.putBoolean(userDataRepo.prefs, "pb_sf", true)
            }

            // The id is cached on the repository after the first read from preferences
            val fbid = if (userDataRepo != null) {
                if (userDataRepo.fbId == null) {
                    userDataRepo.fbId = userDataRepo.prefs.getString("ps_fbid", "")
                }
                userDataRepo.fbId.toString()
            } else {
                null
            }
            // These appends must come before getLogFile, because that is how the ids end up inside
            // the attached file.
            LogFileHelper.append(activity, "FBID:$fbid")

            val uuid = userDataRepo?.getOrCreateUuid()
            LogFileHelper.append(activity, "UUID:$uuid")

            val feedbackRequest = FeedbackRequest(activity)

            feedbackRequest.email = "support@mail.example"

            val logFile = LogFileHelper.getLogFile(activity)
            // Without an existing log file, the request is sent with no attachments.
            if (logFile != null && logFile.exists()) {
                // FileProvider turns the private file into a content URI that the feedback screen
                // can read. The authority must match the provider declared for this app, or
                // getUriForFile throws.
                val uri = FileProvider.getUriForFile(
                    activity,
                    "open.chat.gpt.aichat.bot.free.app.provider",
                    logFile
                )
                if (uri != null) {
                    feedbackRequest.attachments = arrayListOf(uri)
                }
            }

            // The title is one string resource substituted into the format string of another.
            val titleFormat = activity.getString(2131821071)
            feedbackRequest.title = String.format(
                titleFormat,
                activity.getString(2131820585)
            )

            feedbackRequest.deviceInfo = DrawableUtils.collect(activity)

            feedbackRequest.categories = arrayListOf(
                2131820644,
                2131820645,
                2131820646,
                2131820598,
                2131820772
            )

            FeedbackActivity.start(activity, feedbackRequest)
        } catch (e: Exception) {
            Analytics.warn("startFeedbackActivity", e)
        }
    }
}
