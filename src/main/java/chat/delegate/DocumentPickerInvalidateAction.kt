/*
 * Opens the system file picker for any media type when invoked as a click handler, using the
 * delegate's current fileSelectionUseCase to build the picked-document action.
 */
package chat.delegate

import app.chat.document.DocumentPickedAction
import app.chat.document.EmptyAction
import app.image.MediaPickerUseCase

class DocumentPickerInvalidateAction(
    private val delegate: DocumentToolsDelegateImpl
) : Function0<Unit> {
    override fun invoke() {
        val fileSelectionUseCase = delegate.fileSelectionUseCase
        // If the delegate has no fileSelectionUseCase yet, the call does nothing: no picker opens
        // and no error is reported.
        if (fileSelectionUseCase != null) {
            fileSelectionUseCase.filePicker.launch(
                MediaPickerUseCase.MediaType.AnyMediaType, 
                DocumentPickedAction(fileSelectionUseCase), 
                EmptyAction
            )
        }
    }
}
