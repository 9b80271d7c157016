/*
 * Re-posts chatList's current value so observers fire again, and sets progressState to 4.
 */
package role.callbacks

import open.chat.gpt.aichat.bot.free.app.page.role.RoleViewModel

fun RoleViewModel.reGetAnswerCoroutine() {
    chatList.value = chatList.value
    progressState.value = 4
}
