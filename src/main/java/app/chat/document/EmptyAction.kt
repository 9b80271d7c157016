/*
 * Shared no-op callback object; invoking it does nothing.
 */
package app.chat.document

// 空操作
object EmptyAction : () -> Unit {
    override fun invoke() {}
}
