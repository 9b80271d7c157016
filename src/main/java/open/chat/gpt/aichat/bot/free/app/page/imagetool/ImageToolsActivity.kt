/*
 * Builds one radio button per image tool and keeps the current choice in tool, then hands image
 * picking to imageSelectionUseCase through the gallery and camera buttons. The use case reports
 * back through this activity's ImageSelectionListener methods. A ready image opens the chat screen
 * with the chosen tool and the file, and a picking error shows as a short toast. The camera result
 * reaches the use case through a CameraResultHandler wrapping that same use case.
 */
package open.chat.gpt.aichat.bot.free.app.page.imagetool

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import app.chat.attachment.ChatGreetings
import app.chat.attachment.ChatType
import app.chat.attachment.DelegateData
import app.chat.attachment.FileInfo
import app.imageselect.CameraResultHandler
import app.imageselect.ImageSelectionListener
import app.imageselect.ImageSelectionUseCase
import base.BaseActivity
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import util.setOnClick

// The image tools screen the Chats tab opens: one of the eight tools, then an image from the gallery or the camera
// (the graph hands it the image picker) opens that tool's chat with the image.
class ImageToolsActivity : BaseActivity(), ImageSelectionListener {
    /**
     * lateinit, so it must be assigned before initView runs, because initView sets its listener
     * and launcher callback right away.
     */
    lateinit var imageSelectionUseCase: ImageSelectionUseCase
    /**
     * Analysis is the default, so its button starts checked, and an image picked without touching
     * the list goes to Analysis.
     */
    private var tool: ChatType = ChatType.Analysis

    override fun getLayoutId() = R.layout.activity_image_tools

    override fun initView() {
        val list = findViewById<RadioGroup>(R.id.rg_image_tools)
        for (type in listOf(ChatType.Analysis, ChatType.DataParsing, ChatType.Extraction, ChatType.QAndA,
            ChatType.InteriorDesign, ChatType.HealthyDiet, ChatType.ImageToCode, ChatType.UserRequests)) {
            val greetings = ChatGreetings(type)
            list.addView(RadioButton(list.context).apply {
                text = "${greetings.getGreeting(this@ImageToolsActivity)}\n${greetings.getSubtitle(this@ImageToolsActivity)}"
                isChecked = type == tool
                setOnClickListener { tool = type }
            })
        }
        imageSelectionUseCase.listener = this
        imageSelectionUseCase.launcher.callback = CameraResultHandler(imageSelectionUseCase)
        findViewById<View>(R.id.cl_open_gallery).setOnClick { imageSelectionUseCase.openGallery() }
        findViewById<View>(R.id.cl_open_camera).setOnClick { imageSelectionUseCase.openCamera() }
    }

    /**
     * Uses the tool selected when the image arrives.
     */
    override fun onImageReady(fileInfo: FileInfo) = ChatActivity.start(this, DelegateData(tool, fileInfo))

    override fun onError(error: String) = Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
}
