package app.chat

import android.text.TextUtils
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import app.image.Analytics
import util.Logger

class ServerDataSync {
    var freeChatTimes: Int? = null
    var noFreeDialogShowCount: Int? = null
    var rewardAdShowCount: Int? = null
    var imageGeneratorTimes: Int? = null
    val database: z9.d_2

    init {
        val firebaseApp = z8.f_2.e()

        firebaseApp.b()
        var databaseUrl: String? = firebaseApp.c.c
        if (databaseUrl == null) {
            firebaseApp.b()
            if (firebaseApp.c.g == null) {
                throw z9.b_2(
                    "Failed to get FirebaseDatabase instance: "
                            + "Can't determine Firebase Database URL. "
                            + "Be sure to include a Project ID in your configuration."
                )
            }

            val builder = StringBuilder("https://")
            firebaseApp.b()
            databaseUrl = builder
                .append(firebaseApp.c.g)
                .append("-default-rtdb.firebaseio.com")
                .toString()
        }

        val firebaseDatabase: z9.f_2 = synchronized(z9.f_2::class.java) {
            if (TextUtils.isEmpty(databaseUrl)) {
                throw z9.b_2("Failed to get FirebaseDatabase instance: Specify DatabaseURL within FirebaseApp or from your getInstance() call.")
            }
            val component = firebaseApp.c(z9.g_2::class.java)
            Preconditions.k(component, "Firebase Database component is not present.")
            val parsedUrl = ha.k_2.d(databaseUrl)
            if (!parsedUrl.b.isEmpty()) {
                throw z9.b_2(
                    "Specified Database URL '" + databaseUrl + "' is invalid. It should point to the root of a Firebase Database but it includes a path: " + parsedUrl.b.toString()
                )
            }
            component.a(parsedUrl.a)
        }
        database = firebaseDatabase.a()
    }

    fun anonymousLogin(userDataRepo: UsageState2) {
        Logger.log("#server, begin anonymousLogin")

        try {
            val firebaseAuth = FirebaseAuth.getInstance()

            val currentUser = firebaseAuth.f
            val task: Task<*> = if (currentUser == null || !currentUser.b1()) {
                val callback = firebaseAuth.c_2()
                val authParam = firebaseAuth.i
                firebaseAuth.e.zza(firebaseAuth.a, callback, authParam)
            } else {
                val user = firebaseAuth.f as j9.f_2
                user.j = false
                Tasks.forResult(j9.s0_2(user))
            }
            @Suppress("UNCHECKED_CAST")
            val authTask = task as Task<Any>
            authTask.addOnCompleteListener(LoginCompleteListener(this, userDataRepo))
        } catch (e: Exception) {
            Analytics.logError("anonymousLogin", e)
        }
    }

    fun listenRewardAdShowCount(userDataRepo: UsageState2) {
        try {
            val valueEventListener = RewardCountListener(userDataRepo)
            database.b(userDataRepo.getAndroidId()).b("rasc")
                .a(valueEventListener)
        } catch (e: Exception) {
            Analytics.logError("fb read", e)
        }
    }

    inner class RewardCountListener(private val userData: UsageState2) :
        z9.n_2 {
        override fun a(databaseError: z9.a_2) {
            Logger.log("#server, onCancelled = $databaseError")
            rewardAdShowCount = 0
        }

        override fun b(dataSnapshot: androidx.appcompat.widget.k_2) {
            Logger.log("#server, onDataChange = $dataSnapshot")
            val readRewardAdShowCount: Int? =
                dataSnapshot.f(object : z9.h_2<Int?>() {})
            Logger.log("#server, readRewardAdShowCount = $readRewardAdShowCount")
            when (readRewardAdShowCount) {
                null, -1 -> {
                    val user = userData
                    if (user.prefs.getInt(-1, "pi_rasc") != -1) {
                        rewardAdShowCount = user.prefs.getInt(-1, "pi_rasc")
                        val android_id = user.getAndroidId()
                        writeRewardAdShowCount(rewardAdShowCount ?: 0, android_id)
                    } else {
                        rewardAdShowCount =
                            2 - (if ((noFreeDialogShowCount ?: 2) < 0) 0 else noFreeDialogShowCount ?: 2)
                        Logger.log("#server, noFreeDialogShowCount = $noFreeDialogShowCount")
                        val android_id = user.getAndroidId()
                        writeRewardAdShowCount(rewardAdShowCount ?: 0, android_id)
                    }
                }

                else -> {
                    try {
                        rewardAdShowCount = readRewardAdShowCount
                    } catch (e: Exception) {
                        Analytics.logError("loginDB", e)
                    }
                }
            }
        }
    }

    fun writeFreeChatTimes(count: Int, android_id: String) {
        try {
            database.b(android_id).b("fmc").d(count)
        } catch (e: Exception) {
            Analytics.logError("fb write", e)
        }
    }

    fun writeNoFreeDialogShowCount(count: Int, android_id: String) {
        try {
            database.b(android_id).b("fdsc").d(count)
        } catch (e: Exception) {
            Analytics.logError("fb write", e)
        }
    }

    fun writeRewardAdShowCount(count: Int, android_id: String) {
        try {
            database.b(android_id).b("rasc").d(count)
        } catch (e: Exception) {
            Analytics.logError("fb write", e)
        }
    }

    companion object {
        @JvmField
        @Volatile
        var instance: ServerDataSync? = null

        fun getInstance(): ServerDataSync {
            var result = instance

            if (result == null) {
                synchronized(this) {
                    result = instance
                    if (result == null) {
                        result = ServerDataSync()
                        instance = result
                    }
                }
            }

            return result!!
        }
    }
}
