/*
 * Serializable feedback reason that pairs a string resource id with a mutable selected flag, with
 * value equality and hashing over both fields.
 */
package feedback

import java.io.Serializable

class ReasonItem(
    val reasonResId: Int
) : Serializable {

    var selected: Boolean = false

    override fun toString(): String {
        val str = StringBuilder()
        str.append("FeedbackReasonItem")
        str.append("(")

        str.append("strResId=").append(reasonResId)
        str.append(", ")
        str.append("selected=").append(selected)
        str.append(")")
        return str.toString()
    }

    /**
     * Because selected is part of the hash, toggling it changes the hash code: id 5 gives 155 when
     * deselected and 156 when selected.
     */
    override fun hashCode(): Int {
        var result = reasonResId
        result = 31 * result + if (selected) 1 else 0
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReasonItem) return false

        if (reasonResId != other.reasonResId) return false
        if (selected != other.selected) return false

        return true
    }
}
