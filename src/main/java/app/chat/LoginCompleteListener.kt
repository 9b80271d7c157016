package app.chat

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import app.image.Analytics
import util.Logger

class LoginCompleteListener(private val repo: ServerDataSync, private val userData: UsageState2) :
    OnCompleteListener<Any> {
    override fun onComplete(task: Task<Any>) {
        val sync = repo
        val user = userData
        if (task.isSuccessful) {
            Logger.log("#server, anonymousLogin is Successful")


            try {
                val x = FirebaseAuth.getInstance()
                val currentUser = x.f
                if (currentUser != null && currentUser.a1() != null) {
                    //read free chat times
                    try {
                        val valueEventListener = FreeChatListener(sync, user)
                        sync.database.b(user.getAndroidId()).b("fmc").a(valueEventListener)
                    } catch (e: Exception) {
                        Analytics.logError("fb read", e)
                    }
                    //read free no dialog show count
                    try {
                        val valueEventListener = NoFreeDialogListener(sync, user)
                        sync.database.b(user.getAndroidId()).b("fdsc").a(valueEventListener)
                    } catch (e: Exception) {
                        Analytics.logError("fb read", e)
                    }
                    //read image generator times
                    try {
                        val valueEventListener = ImageGeneratorListener(sync, user)
                        sync.database.b(user.getAndroidId()).b("image_generator_times").a(valueEventListener)
                    } catch (e: Exception) {
                        Analytics.logError("fb read", e)
                    }
                }
            } catch (e: Throwable) {
                Analytics.logError("", e)
            }


        } else {
            Logger.log("#server, anonymousLogin is Failed")
        }
    }
}
