package common

/** A backend task's `status` (task, poll and upload answers) as its callers compare it: 1 done, 2 pending, 3 failed, 0 unknown. */
fun parseStatus(status: String): Int = when (status) {
    "success" -> 1
    "pending" -> 2
    "failed" -> 3
    else -> 0
}
