/*
 * Closed set of chat modes, each a parcelable singleton object that carries a string code and can
 * be passed wherever a ChatMode is expected.
 */
package app.chat.attachment

import kotlinx.parcelize.Parcelize

sealed class ChatType(
    val code: String,
) : ChatMode {

    @Parcelize
    object UserRequests : ChatType("1")

    @Parcelize
    object Analysis : ChatType("1")

    @Parcelize
    object Extraction : ChatType("3")

    @Parcelize
    object DataParsing : ChatType("2")

    @Parcelize
    object QAndA : ChatType("4")

    @Parcelize
    object HealthyDiet : ChatType("6")

    @Parcelize
    object ImageToCode : ChatType("7")

    @Parcelize
    object InteriorDesign : ChatType("5")
}
