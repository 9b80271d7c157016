/*
 * Predicate that is true only when a result's status equals 1.
 */
package chat.delegate

import imagemodel.ImageAnalysisResult

object IsTypeOneResult : (ImageAnalysisResult) -> Boolean {
    override fun invoke(result: ImageAnalysisResult): Boolean {
        return result.status == 1
    }
}
