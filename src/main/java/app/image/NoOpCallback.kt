/*
 * A shared zero-argument function object whose invocation does nothing.
 */
package app.image

object NoOpCallback : () -> Unit {
    override fun invoke() {
    }
}
