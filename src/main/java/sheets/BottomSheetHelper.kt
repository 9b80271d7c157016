package sheets

// Bottom-sheet helpers: the callback a sheet's button runs before the sheet is dismissed
object BottomSheetHelper {
    fun interface Callback {
        fun onClicked()
    }
}
