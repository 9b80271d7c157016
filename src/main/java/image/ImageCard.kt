package image

// A preset question, under its topic.
data class ImageCard(val categoryId: Int, val questionId: Int, val categoryTitle: String, val questionText: String)
