/*
 * A single shared instance for callers that need a zero-argument callback.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

// No-op function that only returns Unit.
object UnitSupplier: Function0<Unit> {
    override fun invoke() {
    }
}
