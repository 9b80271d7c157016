package attachments

// The attachment list of a form; its add cell asks the listener to add an attachment.
class AttachmentAdapter(val listener: Listener) {
    interface Listener {
        fun onAddAttachment()
    }
}
