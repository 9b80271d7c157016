package entity

/** A category (tab) of preset questions. */
data class ImageItem(val id: Int, val title: String)
