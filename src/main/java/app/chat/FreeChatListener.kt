/*
 * Handles the one-shot read of the device's "fmc" node and settles ServerDataSync.freeChatTimes. A
 * server value wins. When the node is empty, the locally stored "pi_fmc" value is used, or else
 * the remote-config default, and the chosen value is written back to "fmc" so later reads find it.
 */
package app.chat

import app.image.Analytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import util.Logger

class FreeChatListener(private val repo: ServerDataSync, private val userData: UsageState2) :
    ValueEventListener {
    /**
     * When the read is cancelled, the remote-config default is used but nothing is written to the
     * server.
     */
    override fun onCancelled(databaseError: DatabaseError) {
        Logger.log("#server, onCancelled = $databaseError")
        val provider = RemoteConfig.provider
        Logger.log("#server, local FreeChatTimes = ${provider.getInstance().getRobotsFreeMessageCount()}")
        repo.freeChatTimes = provider.getInstance().getRobotsFreeMessageCount()
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val user = userData
        val android_id = user.getAndroidId()
        Logger.log("#server, onDataChange = " + dataSnapshot + "   getAndroidID  " + android_id)

        //update free chat times
        val sync = repo

        val readFreeChatTimes: Int? = dataSnapshot.getValue(object : GenericTypeIndicator<Int?>() {

        })
        Logger.log("#server, readFreeChatTimes = " + readFreeChatTimes)
        // Null means the node holds no value.
        if (readFreeChatTimes == null) {
            // -1 is the marker for a missing local value, so a stored 0 is still taken and pushed
            // to the server.
            if (user.prefs.getInt(-1, "pi_fmc") != -1) {
                sync.freeChatTimes = user.prefs.getInt(-1, "pi_fmc")
                val android_id1 = user.getAndroidId()
                sync.freeChatTimes?.let { sync.writeFreeChatTimes(it, android_id1) }
            } else {
                val provider = RemoteConfig.provider
                Logger.log("#server, local FreeChatTimes = " + provider.getInstance().getRobotsFreeMessageCount())
                sync.freeChatTimes = provider.getInstance().getRobotsFreeMessageCount()
                val android_id1 = user.getAndroidId()
                sync.writeFreeChatTimes(provider.getInstance().getRobotsFreeMessageCount(), android_id1)
            }
        } else {
            // A non-null server value is taken as it is, and nothing is written back.
            try {
                sync.freeChatTimes = readFreeChatTimes
            } catch (e: Exception) {
                Analytics.logError("loginDB", e)
            }
        }
    }
}
