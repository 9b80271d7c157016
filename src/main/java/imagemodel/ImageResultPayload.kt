package imagemodel

/** The answer of get_task_by_id; status as common.parseStatus gives it (1 done, 2 pending, 3 failed). */
data class ImageResultPayload(
    val conversationId: String,
    val responseImageUrl: String,
    val responseText: String,
    val status: Int
)
