package imagemodel

/** The answer of gen_image: the task created for a prompt. */
data class ImageResponse(
    val conversationId: String,
    val id: String,
    val status: String
)
