package question

// One category of the preset-question catalogue.
data class QuestionCategory(val id: Int, val category: String)
