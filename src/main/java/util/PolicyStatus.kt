package util

import android.content.Context
import prefs.PrefsStore

// Whether the user turned the policy down; TermsOfUseActivity hands it to the page (nothing in this version stores a refusal).
object PolicyStatus {
    @JvmStatic
    fun isDisagreed(context: Context): Boolean = PrefsStore.getInstance(context).getBoolean("pb_policy_disagree", false)
}
