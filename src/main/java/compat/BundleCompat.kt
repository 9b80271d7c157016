package compat

import android.os.Bundle
import androidx.core.os.BundleCompat
import app.chat.attachment.DelegateData

// The chat's launch data, as ChatActivity's starters put it in the intent under "kdd".
fun Bundle.getDelegateData(): DelegateData? = BundleCompat.getParcelable(this, "kdd", DelegateData::class.java)
