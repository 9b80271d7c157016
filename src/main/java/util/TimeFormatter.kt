package util

// The app's decoder of hidden strings. Hidden data stays hidden: it gives back what it is given.
object TimeFormatter {
    @JvmStatic
    fun format(data: String, key: String): String = data
}
