/*
 * Seeds a device id and a local counter in the prefs, plus one counter on that device's database
 * node. It then runs the anonymous login and checks both the counters the sync exposes and what it
 * wrote back to the node.
 */
package app.chat

import android.app.Application
import android.os.Looper
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import prefs.PrefsStore

/** The counters' sync: anonymous login, then each counter is read from the device's node; the server's value wins, else the local one is written back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServerDataSyncTest {
    @Test
    fun loginReadsServerCountersAndWritesBackLocalOnes() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = PrefsStore.getInstance(app)
        // The device id is the key of the node under the database root that the sync reads and
        // writes.
        prefs.putString("v8_ps_android_id", "device-1", false)
        // A local free-chat count with no server value: it should be kept and written to the node
        // as fmc.
        prefs.putInt("pi_fmc", 3)
        val node = FirebaseDatabase.getInstance().reference.child("device-1")
        // A server value with no local one: it should win and show up as noFreeDialogShowCount.
        node.child("fdsc").setValue(1)

        val sync = ServerDataSync.getInstance()
        sync.anonymousLogin(UsageState2(app, prefs))
        // Drains the main looper so the login and database callbacks have run before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(3, sync.freeChatTimes)
        assertEquals(1, sync.noFreeDialogShowCount)
        assertEquals(1, sync.rewardAdShowCount) // 2 - fdsc
        assertEquals(3, read(node.child("fmc")))
        // The derived reward count is also written back to the node, as rasc.
        assertEquals(1, read(node.child("rasc")))
    }

    /**
     * Reads a node synchronously by adding a one-shot listener and draining the main looper. The
     * boxed Integer type lets a missing value come back as null, as does a cancelled read.
     */
    private fun read(ref: com.google.firebase.database.DatabaseReference): Any? {
        var value: Any? = null
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.getValue(Int::class.javaObjectType) }
            override fun onCancelled(error: DatabaseError) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        return value
    }
}
