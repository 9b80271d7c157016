/*
 * Pass-through entry screen: it shows its layout, then either finishes when its task was brought
 * to the front, or starts SplashActivity and finishes itself.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import util.Logger
import open.chat.gpt.aichat.bot.free.app.R

class LauncherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)

        val intent = intent
        // This mask test is non-zero only when FLAG_ACTIVITY_BROUGHT_TO_FRONT is set on the
        // incoming intent.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            // 已被带回前台，不启动Splash
            Logger.log("LauncherActivity brought to front, finish it")
            finish()
            return
        }
        
        val splashIntent = Intent(this, SplashActivity::class.java)
        startActivity(splashIntent)

        finish()
    }
}
