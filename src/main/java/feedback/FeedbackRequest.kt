package feedback

import android.content.Context
import android.net.Uri

// What the feedback screen is opened with: mail address, subject, attachments, device facts and reason strings
class FeedbackRequest(val context: Context) {
    var email: String? = null
    var title: String? = null
    var attachments: ArrayList<Uri>? = null
    var deviceInfo: String? = null
    var categories: ArrayList<Int>? = null
}
