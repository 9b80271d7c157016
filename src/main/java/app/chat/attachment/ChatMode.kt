package app.chat.attachment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed interface ChatMode : Parcelable {
    @Parcelize object ModeA : ChatMode
    @Parcelize object ModeB : ChatMode
    @Parcelize object ModeC : ChatMode
    @Parcelize object ModeD : ChatMode
    @Parcelize object ModeE : ChatMode

    // The tools under the names the graph uses: the order of the Chats tab's registry ids (1020 E photo design, 1030 A DeepSeek,
    // 1040 B documents, 1050 D image generator, 1060 C e-mail), as ChatsFragment reads them
    companion object {
        val ImageGenerator: ChatMode = ModeD
        val DeepSeek: ChatMode = ModeA
        val Document: ChatMode = ModeB
        val PhotoDesign: ChatMode = ModeE
        val Email: ChatMode = ModeC
    }
}
