package app.chat

import app.image.Analytics
import util.Logger

class NoFreeDialogListener(private val repo: ServerDataSync, private val userData: UsageState2) :
    z9.n_2 {
    override fun a(databaseError: z9.a_2) {
        Logger.log("#server, onCancelled = $databaseError")
        repo.noFreeDialogShowCount = 2
    }

    override fun b(dataSnapshot: androidx.appcompat.widget.k_2) {
        Logger.log("#server, onDataChange = $dataSnapshot")
        val readNoFreeDialogShowCount: Int? =
            dataSnapshot.f(object : z9.h_2<Int?>() {})
        Logger.log("#server, readNoFreeDialogShowCount = $readNoFreeDialogShowCount")

        val user = userData
        val sync = repo
        if (readNoFreeDialogShowCount == null) {
            if (user.prefs.getInt(-1, "pi_nfd_sc") != -1) {
                sync.noFreeDialogShowCount = user.prefs.getInt(-1, "pi_nfd_sc")
                val android_id = user.getAndroidId()
                sync.noFreeDialogShowCount?.let { sync.writeNoFreeDialogShowCount(it, android_id) }
                sync.listenRewardAdShowCount(user)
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
        sync.listenRewardAdShowCount(user)
    }
}
