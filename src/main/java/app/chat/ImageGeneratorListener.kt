package app.chat

import app.image.Analytics
import util.Logger

class ImageGeneratorListener(
    private val repo: ServerDataSync,
    private val userData: UsageState2
) : z9.n_2 {
    override fun a(databaseError: z9.a_2) {
        Logger.log("#server, onCancelled = $databaseError")
        val provider = RemoteConfig.provider
        Logger.log("#server, local imageGeneratorTimes = ${provider.instance.imageGeneratorFreeTimes}")
        repo.imageGeneratorTimes = provider.instance.imageGeneratorFreeTimes
    }

    override fun b(dataSnapshot: androidx.appcompat.widget.k_2) {
        val readImageGeneratorTimes: Int? =
            dataSnapshot.f(object : z9.h_2<Int?>() {})
        Logger.log("#server, imageGeneratorTimes = $readImageGeneratorTimes")

        val sync = repo
        if (readImageGeneratorTimes == null) {
            val user = userData
            if (user.prefs.getInt(-1, "v30_image_generator_times") != -1) {
                sync.imageGeneratorTimes = user.prefs.getInt(-1, "v30_image_generator_times")
                Logger.log("#server, local imageGeneratorTimes = ${sync.imageGeneratorTimes.toString()}")
            } else {
                sync.imageGeneratorTimes =
                    RemoteConfig.provider.getInstance().imageGeneratorFreeTimes
                Logger.log("#server, Firebase imageGeneratorTimes = ${sync.imageGeneratorTimes.toString()}")
            }
            val c = sync.imageGeneratorTimes ?: 0
            val android_id = user.getAndroidId()
            try {
                sync.database.b(android_id).b("image_generator_times").d(c)
            } catch (e: Exception) {
                Analytics.logError("fb write", e)
            }
        } else {
            try {
                sync.imageGeneratorTimes = readImageGeneratorTimes
            } catch (e: Exception) {
                Analytics.logError("loginDB", e)
            }
        }
    }
}
