/*
 * Zero-argument callback that passes 2, its image views and 1 to the host's selectRatio.
 */
package app.chat.attachment

import android.widget.ImageView

internal class ApplyImageStyle2(
    private val host: PhotoDesignDialog,
    private val images: List<ImageView>,
) : () -> Unit {
    override fun invoke() = host.selectRatio(2, images, 1)
}
