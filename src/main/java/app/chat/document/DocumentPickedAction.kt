package app.chat.document

import android.net.Uri

// A document picked from the chat's own file panel: checked like the sheet's pick, then handed to onDocumentSelected
class DocumentPickedAction(private val useCase: DocumentFileSelectionUseCase) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        if (uri != null) useCase.addPickedDocument(uri)
    }
}
