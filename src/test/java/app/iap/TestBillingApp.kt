package app.iap

import app.BaseApplication
import app.iap.repo.IapRepo
import modules.AppModule
import prefs.PrefsStore

/** Until AppApplication compiles: an application that BaseApplication.instance can point at. */
class TestBillingApp : BaseApplication() {
    override fun getModules(): List<AppModule> = emptyList()
    override fun initServices() {}
    override fun initDependencies() {
        // the singletons hold the previous test's application
        for (owner in listOf(IapRepo::class.java, PrefsStore::class.java)) {
            owner.declaredFields.filter { it.type == owner }.forEach { it.isAccessible = true; it.set(null, null) }
        }
        TestPlayStore.listed = false
        TestPlayStore.paid = false
        TestPlayStore.purchases.clear()
    }
}
