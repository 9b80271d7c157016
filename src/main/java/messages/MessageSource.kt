package messages

// A source of text messages; its listener hears each one
interface MessageSource {
    fun interface Listener {
        fun onMessage(message: String?)
    }
}
