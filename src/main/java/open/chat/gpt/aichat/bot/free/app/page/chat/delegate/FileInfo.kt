/*
 * Describes an attached file by its uri, name, mime type, path and extension. It also carries
 * mutable state: loaded content, a remote id, a hash, and loaded and selected flags. Parcel writes
 * and reads follow one shared field order, and equality and hashing use only the uri.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class FileInfo(
    val uri: Uri,
    private val name: String = "",
    val mimeType: String = "",
    val path: String,
    val extension: String,
    var content: String = "",
    var remoteId: String = "",
    var hash: String = "",
    var loaded: Boolean = false,
    var selected: Boolean = false,
) : Parcelable {

    /**
     * The name property is private, so this accessor is the only way to read it from outside the
     * class.
     */
    fun getName(): String {
        return name
    }

    override fun describeContents(): Int = 0

    /**
     * The two booleans are written as the ints 1 or 0 and read back as nonzero checks; this field
     * order must match createFromParcel exactly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeString(name)
        dest.writeString(mimeType)
        dest.writeString(path)
        dest.writeString(extension)
        dest.writeString(content)
        dest.writeString(remoteId)
        dest.writeString(hash)
        dest.writeInt(if (loaded) 1 else 0)
        dest.writeInt(if (selected) 1 else 0)
    }

    // Two file infos are the same file when their uris match
    override fun equals(other: Any?): Boolean {
        return other is FileInfo && other.uri == uri
    }

    /**
     * This matches equals by hashing only the uri, so a HashSet keeps one entry per uri whatever
     * content, hash or flags the entries hold.
     */
    override fun hashCode(): Int {
        return uri.hashCode()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FileInfo> {
            override fun createFromParcel(parcel: Parcel): FileInfo {
                return FileInfo(
                    parcel.readParcelable(FileInfo::class.java.classLoader)!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                )
            }

            override fun newArray(size: Int): Array<FileInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
