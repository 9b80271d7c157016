/*
 * Zero-argument callback that passes 3, its image views and 2 to the host's selectRatio.
 */
package app.chat.attachment

import android.widget.ImageView

internal class ApplyImageStyle3(
    private val host: PhotoDesignDialog,
    private val images: List<ImageView>,
) : () -> Unit {
    override fun invoke() = host.selectRatio(3, images, 2)
}
