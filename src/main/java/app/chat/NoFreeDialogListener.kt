/*
 * Settles ServerDataSync.noFreeDialogShowCount from the device's "fdsc" node. If the node is
 * empty, it falls back to the local "pi_nfd_sc" value or else 2 and writes the chosen value back.
 * It then starts the "rasc" read.
 */
package app.chat

import app.image.Analytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import util.Logger

class NoFreeDialogListener(private val repo: ServerDataSync, private val userData: UsageState2) :
    ValueEventListener {
    /**
     * When the read is cancelled, the count becomes 2 with no server write. The "rasc" read is not
     * started either, so rewardAdShowCount stays as it was.
     */
    override fun onCancelled(databaseError: DatabaseError) {
        Logger.log("#server, onCancelled = $databaseError")
        repo.noFreeDialogShowCount = 2
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        Logger.log("#server, onDataChange = $dataSnapshot")
        val readNoFreeDialogShowCount: Int? =
            dataSnapshot.getValue(object : GenericTypeIndicator<Int?>() {})
        Logger.log("#server, readNoFreeDialogShowCount = $readNoFreeDialogShowCount")

        val user = userData
        val sync = repo
        if (readNoFreeDialogShowCount == null) {
            if (user.prefs.getInt(-1, "pi_nfd_sc") != -1) {
                sync.noFreeDialogShowCount = user.prefs.getInt(-1, "pi_nfd_sc")
                val android_id = user.getAndroidId()
                sync.noFreeDialogShowCount?.let { sync.writeNoFreeDialogShowCount(it, android_id) }
            } else {
                sync.noFreeDialogShowCount = 2
                sync.writeNoFreeDialogShowCount(2, user.getAndroidId())
            }
        } else {
            try {
                sync.noFreeDialogShowCount = readNoFreeDialogShowCount
            } catch (e: Exception) {
                Analytics.logError("loginDB", e)
            }
        }
        // This runs only after noFreeDialogShowCount is set, because the reward-count fallback
        // derives its value from it.
        sync.listenRewardAdShowCount(user)
    }
}
