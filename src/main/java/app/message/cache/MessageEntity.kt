/*
 * Holds one stored message: five constructor fields, plus an id and further fields that are set
 * after construction, as both query classes do when they read a row. equals, hashCode and toString
 * each cover the same fifteen backing fields in the same order. Two entities are therefore equal
 * only when every stored value matches. messageId has no backing field of its own, so it adds
 * nothing to that comparison.
 */
package app.message.cache

class MessageEntity(
    
    var type: Int = 3,
    
    var text: String = "",
    
    var timestamp: Long = 0,
    
    var state: Int = 5,
    
    var chatBeginTimestamp: Long = 0,
) {
    
    /**
     * Stays 0 until assigned; both query classes set it from the id column right after
     * construction.
     */
    var id: Long = 0

    // the name most callers use for id
    var messageId: Long
        get() = id
        set(value) { id = value }
    
    var linkedMessageId: Long = 0
    
    /**
     * The query classes read this from column bl_1, rolePageId from bl_2 and backupLong3 from
     * bl_3.
     */
    var chatType: Long = 0
    
    var rolePageId: Long = 0
    
    var backupLong3: Long = 0
    
    var backupString1: String = ""
    
    /**
     * The query classes fill this from column bs_2, which sits between backupString1 (bs_1) and
     * backupString3 (bs_3).
     */
    var otherJSONS: String = ""
    
    var backupString3: String = ""
    
    var backupString4: String = ""

    /**
     * Neither query class sets this, so entities read from the database keep false.
     */
    var needFold: Boolean = false

    /**
     * All fields are var, so an entity kept in a HashSet or used as a map key must not change
     * while stored. Otherwise its hash no longer matches the bucket it was filed under.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageEntity) return false
        if (id != other.id) return false
        if (type != other.type) return false
        if (text != other.text) return false
        if (timestamp != other.timestamp) return false
        if (state != other.state) return false
        if (linkedMessageId != other.linkedMessageId) return false
        if (chatBeginTimestamp != other.chatBeginTimestamp) return false
        if (chatType != other.chatType) return false
        if (rolePageId != other.rolePageId) return false
        if (backupLong3 != other.backupLong3) return false
        if (backupString1 != other.backupString1) return false
        if (otherJSONS != other.otherJSONS) return false
        if (backupString3 != other.backupString3) return false
        if (backupString4 != other.backupString4) return false
        if (needFold != other.needFold) return false
        return true
    }

    /**
     * Starts from id's hash, then for each later field multiplies by 31 and adds that field's
     * hash, wrapping on Int overflow. It uses exactly the fields equals compares, so equal
     * entities give equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type
        result = 31 * result + text.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + state
        result = 31 * result + linkedMessageId.hashCode()
        result = 31 * result + chatBeginTimestamp.hashCode()
        result = 31 * result + chatType.hashCode()
        result = 31 * result + rolePageId.hashCode()
        result = 31 * result + backupLong3.hashCode()
        result = 31 * result + backupString1.hashCode()
        result = 31 * result + otherJSONS.hashCode()
        result = 31 * result + backupString3.hashCode()
        result = 31 * result + backupString4.hashCode()
        // booleans contribute 1 or 0
        result = 31 * result + (if (needFold) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "MessageEntity(id=$id, type=$type, text=$text, timestamp=$timestamp, " +
                "state=$state, linkedMessageId=$linkedMessageId, chatBeginTimestamp=$chatBeginTimestamp, " +
                "chatType=$chatType, rolePageId=$rolePageId, backupLong3=$backupLong3, " +
                "backupString1=$backupString1, otherJSONS=$otherJSONS, backupString3=$backupString3, " +
                "backupString4=$backupString4, needFold=$needFold)"
    }
}
