package app.chat

import app.image.Analytics
import util.Logger

class FreeChatListener(private val repo: ServerDataSync, private val userData: UsageState2) :
    z9.n_2 {
    override fun a(databaseError: z9.a_2) {
        Logger.log("#server, onCancelled = $databaseError")
        val provider = RemoteConfig.provider
        Logger.log("#server, local FreeChatTimes = ${provider.instance.robotsFreeMessageCount}")
        repo.freeChatTimes = provider.instance.robotsFreeMessageCount
    }

    override fun b(dataSnapshot: androidx.appcompat.widget.k_2) {
        val user = userData
        val android_id = user.getAndroidId()
        Logger.log("#server, onDataChange = " + dataSnapshot + "   getAndroidID  " + android_id)

        //update free chat times
        val sync = repo

        val readFreeChatTimes: Int? = dataSnapshot.f(object : z9.h_2<Int?>() {

        })
        Logger.log("#server, readFreeChatTimes = " + readFreeChatTimes)
        if (readFreeChatTimes == null) {
            if (user.prefs.getInt(-1, "pi_fmc") != -1) {
                sync.freeChatTimes = user.prefs.getInt(-1, "pi_fmc")
                val android_id1 = user.getAndroidId()
                sync.freeChatTimes?.let { sync.writeFreeChatTimes(it, android_id1) }
            } else {
                val provider = RemoteConfig.provider
                Logger.log("#server, local FreeChatTimes = " + provider.instance.robotsFreeMessageCount)
                sync.freeChatTimes = provider.instance.robotsFreeMessageCount
                val android_id1 = user.getAndroidId()
                sync.writeFreeChatTimes(provider.instance.robotsFreeMessageCount, android_id1)
            }
        } else {
            try {
                sync.freeChatTimes = readFreeChatTimes
            } catch (e: Exception) {
                Analytics.logError("loginDB", e)
            }
        }
    }
}
