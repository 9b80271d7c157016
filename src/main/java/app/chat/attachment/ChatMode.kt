package app.chat.attachment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed interface ChatMode : Parcelable {
    @Parcelize object ModeA : ChatMode
    @Parcelize object ModeB : ChatMode
    @Parcelize object ModeC : ChatMode
    @Parcelize object ModeD : ChatMode
    @Parcelize object ModeE : ChatMode
}
