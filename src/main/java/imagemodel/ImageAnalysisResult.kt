package imagemodel

/** The answer of the image analysis call and of its poll; status as common.parseStatus gives it (1 done, 2 pending, 3 failed). */
data class ImageAnalysisResult(
    val content: String,
    val conversationId: String,
    val type: String,
    val status: Int
)
