package zf

// One row of the chats history: a question and its answer (text, type % 10 as role, state as type), the chat id and the answer's time.
class ChatItem(
    val id: Long,
    val chatId: Long,
    val firstContent: String,
    val firstRole: Int,
    val firstType: Int,
    val secondContent: String,
    val secondRole: Int,
    val secondType: Int,
    val time: Long
) {
    var selected = false
}
