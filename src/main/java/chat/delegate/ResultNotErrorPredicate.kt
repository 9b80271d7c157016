/*
 * The exact complement of the status-2 check: true for any other status.
 */
package chat.delegate

import model.AnalysisResult

object ResultNotErrorPredicate : (AnalysisResult) -> Boolean {

    override fun invoke(result: AnalysisResult): Boolean {
        return result.status != 2
    }
}
