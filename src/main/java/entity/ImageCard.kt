package entity

/** A preset question of the catalogue: its category (tab) and its text. */
data class ImageCard(val categoryId: Int, val questionId: Int, val categoryTitle: String, val questionText: String)
