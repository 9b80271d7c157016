/*
 * Stateless singleton callback that does nothing when invoked.
 */
package app.chat.list

object NoOpAction : () -> Unit {
    override fun invoke() {}
}
