package feedback

// Cell types of the feedback screen's photo list
object ItemType {
    const val ADD = 1
    const val PHOTO = 2
}
