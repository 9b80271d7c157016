/*
 * Handles the one-shot read of the device's "image_generator_times" node and settles
 * ServerDataSync.imageGeneratorTimes. A server value wins. When it is absent, the local
 * "v30_image_generator_times" value is used, or else the remote-config free count.
 */
package app.chat

import app.image.Analytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import util.Logger

class ImageGeneratorListener(
    private val repo: ServerDataSync,
    private val userData: UsageState2
) : ValueEventListener {
    /**
     * When the read is cancelled, the count falls back to the remote-config value and nothing is
     * written to the server.
     */
    override fun onCancelled(databaseError: DatabaseError) {
        Logger.log("#server, onCancelled = $databaseError")
        val provider = RemoteConfig.provider
        Logger.log("#server, local imageGeneratorTimes = ${provider.getInstance().imageGeneratorFreeTimes}")
        repo.imageGeneratorTimes = provider.getInstance().imageGeneratorFreeTimes
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val readImageGeneratorTimes: Int? =
            dataSnapshot.getValue(object : GenericTypeIndicator<Int?>() {})
        Logger.log("#server, imageGeneratorTimes = $readImageGeneratorTimes")

        val sync = repo
        if (readImageGeneratorTimes == null) {
            val user = userData
            // -1 marks a missing local value, so any other stored number, 0 included, is kept.
            if (user.prefs.getInt(-1, "v30_image_generator_times") != -1) {
                sync.imageGeneratorTimes = user.prefs.getInt(-1, "v30_image_generator_times")
                Logger.log("#server, local imageGeneratorTimes = ${sync.imageGeneratorTimes.toString()}")
            } else {
                sync.imageGeneratorTimes =
                    RemoteConfig.provider.getInstance().imageGeneratorFreeTimes
                Logger.log("#server, Firebase imageGeneratorTimes = ${sync.imageGeneratorTimes.toString()}")
            }
            // Both fallback branches end here. The settled count, or 0 if it is still null, is
            // written straight to the node so the next read takes the server path.
            val c = sync.imageGeneratorTimes ?: 0
            val android_id = user.getAndroidId()
            try {
                sync.database.child(android_id).child("image_generator_times").setValue(c)
            } catch (e: Exception) {
                Analytics.logError("fb write", e)
            }
        } else {
            // A non-null server value replaces the field, and nothing is written back.
            try {
                sync.imageGeneratorTimes = readImageGeneratorTimes
            } catch (e: Exception) {
                Analytics.logError("loginDB", e)
            }
        }
    }
}
