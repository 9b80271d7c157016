package app.chat

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.iap.repo.IapRepo
import app.image.ValueCallback
import open.chat.gpt.aichat.bot.free.app.debug.DebugSettings

object PremiumStatus {
    val premiumStatus = MutableLiveData(false)

    fun isPremium(context: Context): Boolean {
        DebugSettings.initialize(context)
        if (IapRepo.factory.getInstance(context).getPurchasedIds()
                .contains("chatgpt_subscription")
        )
            return true
        if (IapRepo.factory.getInstance(context).getPurchasedIds().contains("openchat_premium"))
            return true
        if (IapRepo.factory.getInstance(context).getPurchasedIds().contains("openchat_lifetime_premium"))
            return true
        if (IapRepo.factory.getInstance(context).getPurchasedIds().contains("openchat_pro_1"))
            return true
        if (IapRepo.factory.getInstance(context).getPurchasedIds().contains("openchat_lifetime_pro_1"))
            return true
        if (IapRepo.factory.getInstance(context).getPurchasedIds().contains("openchat_pro_2"))
            return true
        return false
    }

    fun observePremium(activity: AppCompatActivity, callback: ValueCallback<Boolean>) {
        premiumStatus.observe(activity, Observer {
            callback.accept(it)
        })
    }
}
