/*
 * Describes one attached file. Five fixed fields identify the file and its storage path, and five
 * mutable fields track its upload state. The short constructor starts that state as empty strings
 * and false flags. The class is written to a Parcel and rebuilt from one by hand, through
 * writeToParcel and FileInfoCreator.
 */
package app.chat.attachment

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * As a data class, equals and hashCode include the mutable upload fields, so changing them changes
 * the equality and hash of an instance already held in a set or used as a map key.
 */
data class FileInfo(
    val fileUri: Uri,
    val fileName: String,
    val readableFileType: String,
    val originalMimeType: String,
    val s3Path: String,

    var s3URL: String,
    var s3URLWithSignature: String,
    var uploadResult: String,
    var isOnUploading: Boolean,
    var isUploadFailed: Boolean,
): Parcelable {
    constructor(
        fileUri: Uri,
        fileName: String,
        readableFileType: String,
        originalMimeType: String,
        s3Path: String
    ) : this(fileUri, fileName, readableFileType, originalMimeType, s3Path, "", "", "", false, false)

    /**
     * copy keeps every other field, including the current upload state.
     */
    fun copyWithUri(uri: Uri): FileInfo {
        return copy(fileUri = uri)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Fields are written in declaration order, and createFromParcel reads them back in the
        // same order. Adding, removing or reordering a field means changing both methods, or the
        // reads shift onto the wrong values.
        out.apply {
            writeParcelable(this@FileInfo.fileUri, flags)
            writeString(this@FileInfo.fileName)
            writeString(this@FileInfo.readableFileType)
            writeString(this@FileInfo.originalMimeType)
            writeString(this@FileInfo.s3Path)
            writeString(this@FileInfo.s3URL)
            writeString(this@FileInfo.s3URLWithSignature)
            writeString(this@FileInfo.uploadResult)
            // Booleans are stored as 1 or 0 and are read back as true for any nonzero int.
            writeInt(if (this@FileInfo.isOnUploading) 1 else 0)
            writeInt(if (this@FileInfo.isUploadFailed) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = FileInfoCreator()
    }

    class FileInfoCreator : Parcelable.Creator<FileInfo> {
        override fun createFromParcel(parcel: Parcel): FileInfo {
            val fileUri: Uri = parcel.readParcelable(FileInfo::class.java.classLoader)!!
            return FileInfo(
                fileUri = fileUri,
                fileName = parcel.readString()!!,
                readableFileType = parcel.readString()!!,
                originalMimeType = parcel.readString()!!,
                s3Path = parcel.readString()!!,
                s3URL = parcel.readString()!!,
                s3URLWithSignature = parcel.readString()!!,
                uploadResult = parcel.readString()!!,
                isOnUploading = parcel.readInt() != 0,
                isUploadFailed = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<FileInfo?> {
            return arrayOfNulls(size)
        }
    }
}
