/*
 * A Parcelable bundle of a chat type, optional file info and text content that a chat delegate is
 * built from. writeToParcel and CREATOR must write and read the same fields in the same order: the
 * type, then an int presence flag followed by the file info's own fields, then the content.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate

import android.os.Parcel
import android.os.Parcelable

data class DelegateData(
    val type: ChatType,
    val info: FileInfo? = null,
    val content: String = "",
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(type, flags)
        // A flag tells whether the file info follows
        if (info != null) {
            dest.writeInt(1)
            info.writeToParcel(dest, flags)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(content)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DelegateData> = object : Parcelable.Creator<DelegateData> {
            override fun createFromParcel(parcel: Parcel): DelegateData {
                // Kotlin evaluates these arguments left to right, which keeps the reads in step
                // with the write order in writeToParcel.
                return DelegateData(
                    parcel.readParcelable(DelegateData::class.java.classLoader)!!,
                    if (parcel.readInt() == 0) null else FileInfo.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                )
            }

            override fun newArray(size: Int): Array<DelegateData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
