package feedback

import java.io.Serializable

// One cell of the feedback screen's photo list: a picked image (its uri) or the add button
class PhotoItem(val uri: String, val type: Int) : Serializable
