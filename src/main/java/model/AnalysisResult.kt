package model

/** The answer of the file analysis poll; status as common.parseStatus gives it (1 done, 2 pending, 3 failed). */
data class AnalysisResult(
    val conversationId: String,
    val content: String,
    val message: String,
    val status: Int
)
