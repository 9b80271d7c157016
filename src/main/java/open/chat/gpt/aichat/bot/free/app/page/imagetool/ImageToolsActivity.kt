package open.chat.gpt.aichat.bot.free.app.page.imagetool

import app.imageselect.ImageSelectionUseCase
import base.BaseActivity

// The image tools screen the Chats tab opens; the graph hands it the image picker.
class ImageToolsActivity : BaseActivity() {
    lateinit var imageSelectionUseCase: ImageSelectionUseCase
}
