package chat.delegate

import app.result.AnalysisResult

object ResultNotErrorPredicate : (AnalysisResult) -> Boolean {

    override fun invoke(result: AnalysisResult): Boolean {
        return result.status != 2
    }
}
