/*
 * Checks a prompt with precheck, then passes it to onSuccess only if the check passes, and logs
 * each outcome under TAG. Exceptions other than cancellation are caught and logged, so onDone
 * still runs after them.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import java.util.concurrent.CancellationException

import unnamed.ix4
import unnamed.j44
import unnamed.j5
import unnamed.u20

object ImageStylePrewarmer {
    private val TAG = ix4.g("", "")

    /**
     * prompt 为空直接收尾；
     * precheck 失败不会调用 onSuccess；
     * 即使异常或返回 false，也通过 onDone() 收尾；协程取消时直接抛出，不调用 onDone()。
     */
    suspend fun prewarmThenSucceed(
        prompt: String?,
        precheck: suspend (String) -> Boolean,
        onSuccess: suspend (String) -> Boolean,
        onDone: () -> Unit
    ) {
        try {
            // Null and empty prompts skip both callbacks, so precheck and onSuccess never receive
            // an empty string.
            if (prompt.isNullOrEmpty()) {
                j5.e(
                    TAG,
                    ix4.g("", "")
                )
            } else if (!precheck(prompt)) {
                j5.e(
                    TAG,
                    ix4.g("", "")
                )
            } else {
                // The Boolean result is only logged, so a false return still reaches onDone.
                val success = onSuccess(prompt)
                val snippet = j44.B0(40, prompt)
                j5.e(
                    TAG,
                    ix4.g("", "") + success +
                        ix4.g("", "") + snippet
                )
            }
        } catch (ce: CancellationException) {
            // Rethrowing here leaves the function before onDone, so a cancelled caller gets no
            // completion callback.
            throw ce
        } catch (t: Exception) {
            u20.r(
                "DlAKRSFBJk0oIBFhXWwPZEMgNmUhclBkKyAfb0VzCG8iIChhAmhOIA==",
                "NkedSAJx",
                StringBuilder(),
                t.message,
                TAG
            )
        }
        onDone()
    }
}
