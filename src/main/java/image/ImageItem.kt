package image

// A topic of the preset-question catalogue.
data class ImageItem(val id: Int, val category: String)
