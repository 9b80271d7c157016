/*
 * Shared zero-argument action that does nothing when invoked.
 */
package app.chat.adapter

object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
