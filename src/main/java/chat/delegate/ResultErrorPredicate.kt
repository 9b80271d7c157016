/*
 * Matches analysis results whose status equals 2; all others are rejected.
 */
package chat.delegate

import model.AnalysisResult

object ResultErrorPredicate : (AnalysisResult) -> Boolean {

    override fun invoke(result: AnalysisResult): Boolean {
        return result.status == 2
    }
}
