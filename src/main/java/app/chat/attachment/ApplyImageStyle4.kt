/*
 * Zero-argument callback that passes 4, its image views and 3 to the host's selectRatio.
 */
package app.chat.attachment

import android.widget.ImageView

internal class ApplyImageStyle4(
    private val host: PhotoDesignDialog,
    private val images: List<ImageView>,
) : () -> Unit {
    override fun invoke() = host.selectRatio(4, images, 3)
}
