// Stands in for rxhttp's RxHttpPlugins: the app's set-up for every request (base URL, common headers) and the
// response cache.
package rxhttp

import okhttp3.OkHttpClient
import okio.ByteString.Companion.encodeUtf8
import rxhttp.wrapper.param.RxHttp
import java.io.File

object RxHttpPlugins {
    internal val client = OkHttpClient()
    internal var baseUrl: () -> String = { "" }
    internal var onAssembly: RxHttp.() -> Unit = {}
    private lateinit var cache: Cache

    /** [onAssembly] adds the common headers to each request whose assembly is enabled. */
    @JvmStatic
    fun init(cacheDir: File, baseUrl: () -> String, onAssembly: RxHttp.() -> Unit) {
        cache = Cache(cacheDir)
        this.baseUrl = baseUrl
        this.onAssembly = onAssembly
    }

    @JvmStatic
    fun getCache() = cache

    /** Response bodies, one file per request key. */
    class Cache(private val dir: File) {
        private fun file(key: String) = File(dir, key.encodeUtf8().md5().hex())

        fun get(key: String) = file(key).takeIf { it.exists() }?.readText()

        /**
         * Unlike rxhttp's cache, nothing here limits the cache's size or lets an entry expire.
         */
        fun put(key: String, body: String) {
            dir.mkdirs()
            file(key).writeText(body)
        }

        fun removeAll() {
            dir.deleteRecursively()
        }
    }
}
