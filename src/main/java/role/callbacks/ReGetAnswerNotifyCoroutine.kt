/*
 * Refreshes the free message count, then sets progressState to 6.
 */
package role.callbacks

import open.chat.gpt.aichat.bot.free.app.page.role.RoleViewModel

fun RoleViewModel.reGetAnswerNotifyCoroutine()  {
    refreshFreeCount()
    progressState.value = 6
}
