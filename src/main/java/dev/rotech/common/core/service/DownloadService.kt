package dev.rotech.common.core.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import config.ConfigPrefs

// The config library's periodic update-info fetch. The update server is not part of this build: it records the time of the check and stops.
class DownloadService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ConfigPrefs.get(this).edit().putLong("last_post_time", System.currentTimeMillis()).apply()
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
