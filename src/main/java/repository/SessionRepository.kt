package repository

import android.content.Context

// The app's usage session: started once per process, from the splash, with the time it began.
class SessionRepository private constructor() {
    var startTime = 0L
        private set

    fun start(context: Context) {
        if (startTime == 0L) startTime = System.currentTimeMillis()
    }

    companion object {
        private val instance = SessionRepository()

        @JvmStatic
        fun getInstance(): SessionRepository = instance
    }
}
