package app.chat.attachment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed interface ChatMode : Parcelable {
    @Parcelize object ModeA : ChatMode
    @Parcelize object ModeB : ChatMode
    @Parcelize object ModeC : ChatMode
    @Parcelize object ModeD : ChatMode
    @Parcelize object ModeE : ChatMode

    // The tools under the names the graph and the Chats tab use (ModeE and ModeB as MessageTypeRegistry/ChatAdapter show)
    companion object {
        val ImageGenerator: ChatMode = ModeA
        val DeepSeek: ChatMode = ModeC
        val Document: ChatMode = ModeB
        val PhotoDesign: ChatMode = ModeE
        val Email: ChatMode = ModeD
    }
}
