package question

// One preset question of the catalogue, under its category.
data class Question(val categoryId: Int, val id: Int, val category: String, val question: String)
