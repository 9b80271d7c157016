/*
 * Drives a bottom-sheet dialog for picking one document: show() builds the views once and reuses
 * them, and the pick area launches filePicker. Each picked Uri is saved through documentLoader,
 * stored in selectedDocument and displayed, while a size check against 31457280 bytes (30 × 1024 ×
 * 1024) runs on the IO dispatcher and then sets the hint, border and continue button to an error
 * or ready state on the main thread. Continue passes the document to onDocumentSelected only for
 * premium users and otherwise opens the subscription page; the close icon instead hands
 * selectedDocument to onContinue and finishes navigator. addPickedDocument runs the same
 * save-and-check path without the dialog and reports errors as a toast. The view fields stay null
 * until the first show(), so reset, updateHint and showSelectedDocument change nothing visible
 * before then.
 */
package app.chat.document

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.chat.PremiumStatus
import app.chat.attachment.FileInfo
import app.image.Analytics
import app.image.MediaPickerUseCase
import base.ActivityContext
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import util.Logger
import util.setOnClick

// 文件选择页面用例：管理所有UI状态和交互逻辑
class DocumentFileSelectionUseCase(
    private val context: Activity,
    private val navigator: ActivityContext,
    private val documentLoader: GetFileInfoUseCase,
    val filePicker: MediaPickerUseCase,
    private val fileSizeValidator: FileValidationUseCase
) {
    
    // 界面元素
    var dialog: BottomSheetDialog? = null
    /**
     * Assigned once inside the first show(); every access goes through ?., so calls made before
     * that are skipped without error.
     */
    private var rootView: View? = null
    private var fileNotSelectedLayout: ConstraintLayout? = null
    private var fileSelectedLayout: ConstraintLayout? = null
    private var fileNameView: TextView? = null
    private var hintIcon: ImageView? = null
    private var hintView: TextView? = null
    private var continueView: TextView? = null
    
    // 状态管理
    var selectedDocument: FileInfo? = null
    
    // 回调函数
    var onDocumentSelected: ((FileInfo?) -> Unit)? = null
    // 点击关闭按钮时回调
    var onContinue: ((FileInfo?) -> Unit)? = null
    /**
     * When false, only the events ending in _all are still logged; document_upload_sub and
     * document_upload_success have no _all counterpart and are dropped entirely.
     */
    var sendAnalytics: Boolean = true
    /**
     * 显示文件选择对话框
     */
    fun show() {
        // Snapshot read before building; the branch at the end either redisplays it or, when null,
        // calls reset(), which also clears selectedDocument.
        val document = selectedDocument
        // 创建并显示对话框（如果尚未存在）
        if (dialog == null) {
            val inflater = LayoutInflater.from(context)
            // Inflated without a parent because the BottomSheetDialog becomes its container
            // through setContentView below.
            rootView = inflater.inflate(R.layout.bottom_dialog_pick_document, null)
            
            // 获取UI元素引用
            fileNotSelectedLayout = rootView?.findViewById(R.id.cl_file_not_selected)
            fileSelectedLayout = rootView?.findViewById(R.id.cl_file_selected)
            fileNameView = rootView?.findViewById(R.id.tv_file_name)
            hintIcon = rootView?.findViewById(R.id.iv_hint)
            hintView = rootView?.findViewById(R.id.tv_hint)
            continueView = rootView?.findViewById(R.id.tv_continue)
            
            // 设置副标题内容
            val subtitleView = rootView?.findViewById<TextView>(R.id.tv_subtitle)
            // Fills the format placeholder with a fixed "30", matching the 31457280-byte limit
            // passed to the checks below.
            subtitleView?.text = String.format(navigator.getString(R.string.file_not_exceed_x_mb_gpt), "30")
            
            // 设置关闭按钮点击事件
            rootView?.findViewById<AppCompatImageView>(R.id.iv_close)?.setOnClick {
                // A failing dismiss is only printed, so onContinue and finish() still run.
                try {
                    dialog?.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                onContinue?.invoke(selectedDocument)
                // Runs after onContinue has received the current selection, which is null when
                // nothing was picked or the file was cleared.
                navigator.finish()
            }
            
            // 设置文件选择区域点击事件
            rootView?.findViewById<FrameLayout>(R.id.fl_select_file)?.setOnClick {
                // The picker is not narrowed to documents; a null Uri means nothing was picked and
                // returns without touching any state.
                filePicker.launch(
                    mediaType = MediaPickerUseCase.MediaType.AnyMediaType,
                    onPicked = picked@{ uri ->
                        if (uri == null) return@picked
                        // 保存文件并获取文档对象
                        val doc = documentLoader.saveAndGetFileInfo(uri, MediaPickerUseCase.MediaType.AnyMediaType)
                        //修改 selectedDocument
                        selectedDocument = doc
                        // 最大文件大小 30 MB
                        navigator.lifecycleScope.launch(Dispatchers.IO) {
                        // The check runs in navigator's lifecycleScope on Dispatchers.IO, so the
                        // code after this launch continues at once and displays the file before
                        // the result arrives; each result branch switches back to Main before
                        // touching views.
                        when(val r=fileSizeValidator.validate(context = navigator, uri = uri, mimeType = selectedDocument?.originalMimeType, maxFileSize = 31457280L)){
                            is FileValidationResult.Error->{
                                withContext(Dispatchers.Main){
                                    // An oversize or rejected file stays displayed but is marked:
                                    // warning hint with the validator's message, continue disabled
                                    // and a red border.
                                    updateHint(error = r.message, isWarning = true)
                                    continueView?.isEnabled = false
                                    //改变文件选择区域外框颜色为红色·
                                    fileSelectedLayout?.setBackgroundResource(R.drawable.shape_border_de5215_r16_dp1)
                                }
                            }
                            // The success branch is the only place that enables continue after a
                            // pick.
                            FileValidationResult.Success ->{
                                withContext(Dispatchers.Main){
                                    //设置continue按钮
                                    continueView?.isEnabled = true
                                    if(sendAnalytics) Analytics.logEvent("document", "fileupload_success")
                                    Analytics.logEvent("document", "fileupload_success_all")
                                    //给 continueView 设置点击事件
                                    continueView?.setOnClick {
                                        // This listener replaces the one set at build time, so
                                        // after a successful check continue clicks also log
                                        // continue_click events before calling continueClick().
                                        if(sendAnalytics) Analytics.logEvent("document", "continue_click")
                                        Analytics.logEvent("document", "continue_click_all")
                                        continueClick()
                                    }
                                    // Restores the neutral hint in case an earlier pick left the
                                    // warning text.
                                    updateHint(error = null, isWarning = false)
                                }
                            }
                        }}
                        // 更新UI显示
                        selectedDocument?.let { validateDoc ->
                            Logger.log("DocumentFileSelectionUseCase", "Updating UI with document: ${validateDoc.fileName}")
                            // 确保对话框显示
                            if (dialog?.isShowing != true) {
                                // If the sheet is not showing, show() is called; because
                                // selectedDocument is already set, its final branch displays this
                                // document instead of resetting.
                                Logger.log("DocumentFileSelectionUseCase", "Dialog not showing, showing it first")
                                show()
                                // 如果文档在show()过程中被重置，重新设置它
                                if (selectedDocument != validateDoc) {
                                    // Puts the picked document back if the nested show() cleared
                                    // the selection.
                                    Logger.log("DocumentFileSelectionUseCase", "Selected document was reset, restoring it")
                                    selectedDocument = validateDoc
                                }
                            }
                            // Shows the file name with the neutral hint and border straight away;
                            // the size result updates these when it arrives on Main.
                            showSelectedDocument(validateDoc)
                        }
                    },
                    onSelectionCanceled = EmptyAction
                )
            }
            
            // 设置继续按钮点击事件
            continueView?.setOnClick {
                // Initial listener without analytics; a successful check swaps it for one that
                // also logs.
                continueClick()
            }
            
            // 设置关闭文件按钮点击事件
            rootView?.findViewById<AppCompatImageView>(R.id.iv_clear_file)?.setOnClick {
                // Clears the selection and returns the sheet to its empty state without dismissing
                // it.
                reset()
            }
            
            // 创建对话框
            dialog = BottomSheetDialog(navigator, R.style.BottomDialogStyle)
            rootView?.let { view ->
                dialog?.setContentView(view)
                // The dismiss listener does nothing, so closing by swipe or back calls neither
                // onContinue nor onDocumentSelected.
                dialog?.setOnDismissListener {
                    // 对话框关闭回调
                }
            }
            
            // 设置对话框背景透明
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        
        // 设置对话框内容
        if (document == null) {
            // 没有文件时重置UI
            reset()
        } else {
            // 设置已选择的文档
            selectedDocument = document
            // Redisplays the remembered document; the continue button keeps whatever enabled state
            // the last check gave it.
            showSelectedDocument(document)
        }
        
        // 显示对话框
        dialog?.show()
        // The show events are logged on every call, including the nested show() from the pick
        // callback.
        if(sendAnalytics) Analytics.logEvent("document", "fileupload_show")
        Analytics.logEvent("document", "fileupload_show_all")
    }
    
    /**
     * 重置文件选择状态
     */
    private fun reset() {
        // Clearing the selection and disabling continue means continueClick can only be reached
        // again after a new successful check.
        selectedDocument = null
        
        // 更新对话框视图为空状态
        fileNotSelectedLayout?.visibility = View.VISIBLE
        fileSelectedLayout?.visibility = View.GONE
        
        // 重置提示信息
        updateHint(error = null, isWarning = false)
        
        // 禁用继续按钮
        continueView?.isEnabled = false
    }
    
    /**
     * 继续按钮点击处理
     */
    private fun continueClick(){
        // 检查是否已选择文档
        val validDoc = selectedDocument
        // Reads selectedDocument once so the same object is logged and delivered.
        if (validDoc != null) {
        Logger.log("DocumentFileSelectionUseCase", "Continue clicked with document: ${validDoc.fileName}")
        //判断是否是 premium
        //如果不是则显示订阅页面
        if(!PremiumStatus.isPremium(context)) {
            // Non-premium users go to the subscription screen; the sheet stays open and
            // onDocumentSelected is not called, so continue must be pressed again afterwards.
            IapActivity.IapLauncher.start(navigator, 12, 1)
            if(sendAnalytics) Analytics.logEvent("document", "document_upload_sub")
        }else{
            if(sendAnalytics) Analytics.logEvent("document", "document_upload_success")
            // 通知外部已选择文档
            onDocumentSelected?.invoke(validDoc)
            // 关闭对话框
            try {
                // The callback has already run, so a failing dismiss is only printed.
                dialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        } else {
            Logger.log("DocumentFileSelectionUseCase", "Continue clicked but no document is selected")
        }
    }
    
    /**
     * 更新提示信息
     * @param error 错误信息，为null时使用默认错误文本
     * @param isWarning 为true时显示错误状态，为false时使用默认提示文本
     */
    private fun updateHint(error: String?, isWarning: Boolean) {
        // Only the warning state uses the error text, falling back to the unsupported-file string
        // when it is null; the neutral state always shows the upload hint and ignores error.
        if (isWarning) {
            // 错误状态
            hintIcon?.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(context,R.color.color_yellow_history_delete_dialog_delete_FFA53A)
            )
            hintView?.setTextColor(ContextCompat.getColor(context,R.color.color_yellow_history_delete_dialog_delete_FFA53A))
            hintView?.text = error ?: navigator.getString(R.string.uploaded_file_not_supported_gpt)
        } else {
            // 默认提示状态
            hintIcon?.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.color_white_supplement_text_99F5FAFF)
            )
            hintView?.setTextColor(ContextCompat.getColor(context, R.color.color_white_supplement_text_99F5FAFF))
            hintView?.text = navigator.getString(R.string.text_upload_file_hint)
        }
    }
    
    /**
     * 显示已选择的文档
     */
    private fun showSelectedDocument(document: FileInfo) {
        // 确保UI元素可见
        fileNotSelectedLayout?.visibility = View.GONE
        // Swaps the empty layout for the selected one; the neutral border set below also removes a
        // red border left by an earlier failed check.
        fileSelectedLayout?.visibility = View.VISIBLE
        
        // 更新文件名
        fileNameView?.text = document.fileName
        
        // 显示提示文本
        updateHint(error = null, isWarning = false)
        
        // 更改文件选择区域背景
        fileSelectedLayout?.setBackgroundResource(R.drawable.shape_border_2d2f33_r16_dp1)
    }

    /** A document picked from the chat's file panel: saved and size-checked (30 MB), then passed to onDocumentSelected. */
    fun addPickedDocument(uri: android.net.Uri) {
        // Saving happens on the calling thread before the check; doc is nullable and is forwarded
        // unchanged on success.
        val doc = documentLoader.saveAndGetFileInfo(uri, MediaPickerUseCase.MediaType.AnyMediaType)
        navigator.lifecycleScope.launch(Dispatchers.IO) {
            // Same 31457280-byte limit as the dialog path; selectedDocument and the dialog views
            // are not touched here.
            val r = fileSizeValidator.validate(context = navigator, uri = uri, mimeType = doc?.originalMimeType, maxFileSize = 31457280L)
            withContext(Dispatchers.Main) {
                if (r is FileValidationResult.Error) {
                    // On error only a short toast with the validator's message appears, and
                    // onDocumentSelected is not called.
                    android.widget.Toast.makeText(context, r.message, android.widget.Toast.LENGTH_SHORT).show()
                } else {
                    onDocumentSelected?.invoke(doc)
                }
            }
        }
    }
}
