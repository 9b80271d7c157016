package remoteconfig

import util.Logger

// Fetches the remote settings into RemoteStrings. There is no remote settings service here: the fetch keeps the defaults.
class RemoteFetcher {
    fun fetch() {
        Logger.log("RemoteFetcher", "fetch: no remote settings service, defaults kept (${RemoteStrings.values.size} values)")
    }

    companion object {
        private val instance = RemoteFetcher()

        @JvmStatic
        fun getInstance(): RemoteFetcher = instance
    }
}
