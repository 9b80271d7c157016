/*
 * Handles the feedback send button. Kind 0 delegates to z6_2. Any other kind gathers the typed
 * text, the selected reasons and the attached photos into an email and launches it; if no reason
 * is selected, it only reveals the warning view. The email is aimed at the Gmail app if it is
 * installed, otherwise the stock email app, otherwise no package at all. If that launch throws, a
 * second intent without flags or package is tried.
 */
package app.handlers

import android.content.Intent
import android.net.Uri
import android.view.View
import com.inmobi.media.z6_2
import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity
import android.os.Parcelable
import feedback.ReasonAdapter
import feedback.ReasonItem
import feedback.MailBodyBuilder
import feedback.PhotoItem
import java.util.ArrayList

class FeedbackSendClickListener(val owner: Any?, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> z6_2.a(this.owner as z6_2?, view)
            else -> {
                val activity = this.owner as FeedbackActivity
                val reasonAdapter: ReasonAdapter? = activity.reasonAdapter
                // A null adapter also counts as empty here.
                if (reasonAdapter?.getSelectedItems().isNullOrEmpty()) {
                    activity.warningView?.visibility = View.VISIBLE
                } else {
                    val content = StringBuffer()
                    // The body starts with the typed text, then a blank line, then one line per
                    // selected reason.
                    content.append(activity.contentEditText?.text)
                    content.append("\n")
                    val selectedItems = ArrayList<ReasonItem>()
                    val iterator = activity.reasonAdapter?.getSelectedItems()?.iterator()
                    var reason: ReasonItem
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            reason = iterator.next()
                            // The items from getSelectedItems are filtered again on the selected
                            // flag. Example: selected reasons A and B give "text\n\nA\nB".
                            if (reason.selected) {
                                selectedItems.add(reason)
                                // Reason text is resolved through the edit text's context, so a
                                // missing edit text appends the word null.
                                val string = activity.contentEditText?.context?.getString(reason.reasonResId)
                                content.append("\n")
                                content.append(string)
                            }
                        }
                    }
                    // Only photos of type 2 are added to fileList as URIs, and the cast throws if
                    // photoItems is not an ArrayList.
                    for (item in activity.photoItems as ArrayList<PhotoItem>) {
                        if (item.type == 2) {
                            (activity.fileList as ArrayList<Uri>?)?.add(Uri.parse(item.uri))
                        }
                    }
                    // The flag is set before any launch, so it stays true even if both launches
                    // fail.
                    activity.hasSentFeedback = true
                    // Despite its name, this text becomes the mail body, while activity.subject
                    // supplies the subject line.
                    val subject = content.toString()
                    var receiver = activity.email
                    val email = receiver
                    val extras = activity.subject
                    val uris = activity.fileList as ArrayList<Parcelable>?
                    try {
                        val intent = Intent("android.intent.action.SEND_MULTIPLE")
                        intent.setType("application/octet-stream")
                        intent.putExtra("android.intent.extra.EMAIL", arrayOf(receiver))
                        intent.putExtra("android.intent.extra.SUBJECT", extras)
                        intent.putExtra("android.intent.extra.TEXT", MailBodyBuilder.build(activity, subject))
                        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris)
                        intent.addFlags(3)
                        // A lookup that throws any Throwable becomes null, so the next candidate
                        // package is tried.
                        val gmailPackageInfo = try {
                            activity.packageManager.getPackageInfo("com.google.android.gm", 8192)
                        } catch (ignored: Throwable) {
                            null
                        }
                        if (gmailPackageInfo != null) {
                            intent.setPackage("com.google.android.gm")
                        } else {
                            val emailPackageInfo = try {
                                activity.packageManager.getPackageInfo("com.android.email", 8192)
                            } catch (ignored: Throwable) {
                                null
                            }
                            if (emailPackageInfo != null) {
                                intent.setPackage("com.android.email")
                            }
                        }
                        activity.startActivityForResult(intent, 1)
                    } catch (e: Exception) {
                        // The fallback drops the flags and the package so the system can resolve
                        // any handler, and its own failure is only printed.
                        try {
                            val fallback = Intent("android.intent.action.SEND_MULTIPLE")
                            fallback.setType("application/octet-stream")
                            fallback.putExtra("android.intent.extra.EMAIL", arrayOf(email))
                            fallback.putParcelableArrayListExtra("android.intent.extra.STREAM", uris)
                            fallback.putExtra("android.intent.extra.SUBJECT", extras)
                            fallback.putExtra("android.intent.extra.TEXT", MailBodyBuilder.build(activity, subject))
                            activity.startActivityForResult(fallback, 1)
                        } catch (ignored: Exception) {
                            ignored.printStackTrace()
                        }
                    }
                }
            }
        }
    }
}
