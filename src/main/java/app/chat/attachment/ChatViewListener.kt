/*
 * Lifecycle and paging callbacks that every ChatDelegate must implement.
 */
package app.chat.attachment

interface ChatViewListener {
    fun onAttach()
    fun onClear()
    fun onRetry()
    fun onDetach()
    fun onPageChanged(position: Int)
}
