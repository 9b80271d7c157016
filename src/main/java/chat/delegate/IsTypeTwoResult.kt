/*
 * Predicate that is true only when a result's status equals 2.
 */
package chat.delegate

import imagemodel.ImageAnalysisResult

object IsTypeTwoResult : (ImageAnalysisResult) -> Boolean {
    override fun invoke(result: ImageAnalysisResult): Boolean {
        return result.status == 2
    }
}
