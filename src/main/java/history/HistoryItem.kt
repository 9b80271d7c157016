package history

// One row of the robots history: a robot with its stored role chat (first and last message time, message ids, last text and state).
class HistoryItem(
    val startTime: Long,
    val time: Long,
    val id: Long,
    val extra: Long,
    val messageIds: ArrayList<Long>,
    val summary: String,
    val type: Int
) {
    var selected = false
}
