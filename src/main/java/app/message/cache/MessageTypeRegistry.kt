/*
 * Maps numeric type ids to DelegateData, and maps a ChatType or ChatMode class back to its id.
 * Both maps list the same thirteen ids, 1011 to 1018 and 1020 to 1060 in steps of ten, so
 * typeIdByClass is the inverse of byTypeId. A new type has to be added to both.
 */
package app.message.cache

import app.chat.attachment.ChatMode
import app.chat.attachment.ChatType
import app.chat.attachment.DelegateData
import kotlin.reflect.KClass

object MessageTypeRegistry {
    
    /**
     * Every entry passes null as the second DelegateData argument. Looking up an unlisted id
     * returns null.
     */
    val byTypeId: Map<Long, DelegateData> = mapOf(
        1011L to DelegateData(ChatType.Analysis, null),
        1012L to DelegateData(ChatType.DataParsing, null),
        1013L to DelegateData(ChatType.Extraction, null),
        1014L to DelegateData(ChatType.QAndA, null),
        1015L to DelegateData(ChatType.InteriorDesign, null),
        1016L to DelegateData(ChatType.HealthyDiet, null),
        1017L to DelegateData(ChatType.ImageToCode, null),
        1018L to DelegateData(ChatType.UserRequests, null),

        1020L to DelegateData(ChatMode.ModeE, null),
        1030L to DelegateData(ChatMode.ModeA, null),
        1040L to DelegateData(ChatMode.ModeB, null),
        1050L to DelegateData(ChatMode.ModeD, null),
        1060L to DelegateData(ChatMode.ModeC, null),
    )

    /**
     * Keys are exact classes, so a lookup by instance::class finds nothing for a subclass of a
     * listed type.
     */
    val typeIdByClass: Map<KClass<out ChatMode>, Long> = mapOf(
        ChatType.Analysis::class to 1011L,
        ChatType.DataParsing::class to 1012L,
        ChatType.Extraction::class to 1013L,
        ChatType.QAndA::class to 1014L,
        ChatType.InteriorDesign::class to 1015L,
        ChatType.HealthyDiet::class to 1016L,
        ChatType.ImageToCode::class to 1017L,
        ChatType.UserRequests::class to 1018L,
        ChatMode.ModeE::class to 1020L,
        ChatMode.ModeA::class to 1030L,
        ChatMode.ModeB::class to 1040L,
        ChatMode.ModeD::class to 1050L,
        ChatMode.ModeC::class to 1060L,
    )
}
