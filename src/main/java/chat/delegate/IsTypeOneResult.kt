package chat.delegate

import app.image.api.ImageItem

object IsTypeOneResult : (ImageItem) -> Boolean {
    override fun invoke(result: ImageItem): Boolean {
        return result.type == 1
    }
}
