package rolemodel

// One AI role: its id (1..8), its picture, its description and its greeting.
class RoleInfo(
    val id: Int,
    val avatarRes: Int,
    val description: String,
    val firstMessage: String
)
