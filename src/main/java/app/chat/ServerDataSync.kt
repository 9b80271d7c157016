/*
 * Keeps four counters per device, read from and written to the Firebase Realtime Database under a
 * node keyed by the Android ID. anonymousLogin starts the chain. LoginCompleteListener reads three
 * nodes, and the "fdsc" listener then calls listenRewardAdShowCount. Each listener fills one
 * field, using local or default values when the server has none and writing them back. Failures
 * are logged rather than thrown, except during construction.
 */
package app.chat

import android.text.TextUtils
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import app.image.Analytics
import util.Logger

class ServerDataSync {
    /**
     * Each counter stays null until its listener has run, so readers must handle null.
     */
    var freeChatTimes: Int? = null
    var noFreeDialogShowCount: Int? = null
    var rewardAdShowCount: Int? = null
    var imageGeneratorTimes: Int? = null
    /**
     * Root reference of the resolved database. Every path used here starts with a child named by
     * the Android ID.
     */
    val database: DatabaseReference

    init {
        val firebaseApp = FirebaseApp.getInstance()

        var databaseUrl: String? = firebaseApp.options.databaseUrl
        // When no URL is configured, one is built from the project ID with the default Realtime
        // Database host. If there is no project ID either, construction throws.
        if (databaseUrl == null) {
            if (firebaseApp.options.projectId == null) {
                throw DatabaseException(
                    "Failed to get FirebaseDatabase instance: "
                            + "Can't determine Firebase Database URL. "
                            + "Be sure to include a Project ID in your configuration."
                )
            }

            val builder = StringBuilder("https://")
            databaseUrl = builder
                .append(firebaseApp.options.projectId)
                .append("-default-rtdb.firebaseio.com")
                .toString()
        }

        // Locks on the FirebaseDatabase class before getting the instance for this URL. An empty
        // URL throws here.
        val firebaseDatabase: FirebaseDatabase = synchronized(FirebaseDatabase::class.java) {
            if (TextUtils.isEmpty(databaseUrl)) {
                throw DatabaseException("Failed to get FirebaseDatabase instance: Specify DatabaseURL within FirebaseApp or from your getInstance() call.")
            }
            FirebaseDatabase.getInstance(databaseUrl!!)
        }
        database = firebaseDatabase.reference
    }

    fun anonymousLogin(userDataRepo: UsageState2) {
        Logger.log("#server, begin anonymousLogin")

        try {
            val firebaseAuth = FirebaseAuth.getInstance()

            val currentUser = firebaseAuth.currentUser
            // Signs in only when there is no user or the user is not anonymous. Otherwise, an
            // already completed task wrapping the current user lets the same listener run at once.
            val task: Task<*> = if (currentUser == null || !currentUser.isAnonymous) {
                firebaseAuth.signInAnonymously()
            } else {
                Tasks.forResult(AuthResult { currentUser })
            }
            // The cast lets the OnCompleteListener<Any> attach to either kind of task.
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
            database.child(userDataRepo.getAndroidId()).child("rasc")
                .addListenerForSingleValueEvent(valueEventListener)
        } catch (e: Exception) {
            Analytics.logError("fb read", e)
        }
    }

    /**
     * Reads "rasc". A null or -1 value is replaced by the local "pi_rasc" value, or else by a
     * count derived from noFreeDialogShowCount, and the result is written back.
     */
    inner class RewardCountListener(private val userData: UsageState2) :
        ValueEventListener {
        override fun onCancelled(databaseError: DatabaseError) {
            Logger.log("#server, onCancelled = $databaseError")
            // A cancelled read sets the count to 0 without writing it.
            rewardAdShowCount = 0
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            Logger.log("#server, onDataChange = $dataSnapshot")
            val readRewardAdShowCount: Int? =
                dataSnapshot.getValue(object : GenericTypeIndicator<Int?>() {})
            Logger.log("#server, readRewardAdShowCount = $readRewardAdShowCount")
            when (readRewardAdShowCount) {
                null, -1 -> {
                    val user = userData
                    if (user.prefs.getInt(-1, "pi_rasc") != -1) {
                        rewardAdShowCount = user.prefs.getInt(-1, "pi_rasc")
                        val android_id = user.getAndroidId()
                        writeRewardAdShowCount(rewardAdShowCount ?: 0, android_id)
                    } else {
                        // Computes two minus the no-free-dialog count, reading null as 2 and
                        // negatives as 0. So 1 gives 1, null gives 0, -3 gives 2 and 5 gives -3.
                        rewardAdShowCount =
                            2 - (if ((noFreeDialogShowCount ?: 2) < 0) 0 else noFreeDialogShowCount ?: 2)
                        Logger.log("#server, noFreeDialogShowCount = $noFreeDialogShowCount")
                        val android_id = user.getAndroidId()
                        writeRewardAdShowCount(rewardAdShowCount ?: 0, android_id)
                    }
                }

                else -> {
                    try {
                        // Any other server value, including 0, is used as it is.
                        rewardAdShowCount = readRewardAdShowCount
                    } catch (e: Exception) {
                        Analytics.logError("loginDB", e)
                    }
                }
            }
        }
    }

    /**
     * Sets one child of the device node. A failure to start the write is logged, not thrown.
     */
    fun writeFreeChatTimes(count: Int, android_id: String) {
        try {
            database.child(android_id).child("fmc").setValue(count)
        } catch (e: Exception) {
            Analytics.logError("fb write", e)
        }
    }

    fun writeNoFreeDialogShowCount(count: Int, android_id: String) {
        try {
            database.child(android_id).child("fdsc").setValue(count)
        } catch (e: Exception) {
            Analytics.logError("fb write", e)
        }
    }

    fun writeRewardAdShowCount(count: Int, android_id: String) {
        try {
            database.child(android_id).child("rasc").setValue(count)
        } catch (e: Exception) {
            Analytics.logError("fb write", e)
        }
    }

    companion object {
        @JvmField
        @Volatile
        var instance: ServerDataSync? = null

        /**
         * The volatile field is checked once without the lock and again inside it, so concurrent
         * first calls create only one instance.
         */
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
