package question

import android.content.Context

// The preset-question catalogue that the splash loads: its categories and its questions.
class QuestionRepository(val context: Context) {
    val questionArray = ArrayList<QuestionCategory>()
    val qaArray = ArrayList<Question>()
}
