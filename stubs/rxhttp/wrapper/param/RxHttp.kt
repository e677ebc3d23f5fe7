// Stands in for rxhttp's request builder (rxhttp.wrapper.param.RxHttp, which the library generates), on OkHttp
// and Gson: query parameters for GET, a JSON body otherwise.
package rxhttp.wrapper.param

import com.google.gson.Gson
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import rxhttp.RxHttpPlugins
import rxhttp.wrapper.cahce.CacheMode
import java.io.IOException

class RxHttp private constructor(private val method: String, private val url: String) {
    private val params = LinkedHashMap<String, Any>()
    private val headers = LinkedHashMap<String, String>()
    private var jsonArray: String? = null
    private var assembly = true
    private var cacheMode = CacheMode.ONLY_NETWORK

    /** Null values are dropped. */
    fun addAll(map: Map<String, Any?>) = apply { map.forEach { (k, v) -> if (v != null) params[k] = v } }

    /** A JSON array's elements, or one JSON value as the only element. */
    fun addAll(jsonArray: String) = apply { this.jsonArray = jsonArray.trim().let { if (it.startsWith("[")) it else "[$it]" } }

    fun addHeader(name: String, value: String) = apply { headers[name] = value }

    fun setAssemblyEnabled(enabled: Boolean) = apply { assembly = enabled }

    /** Nothing is encrypted here, so there is nothing to decode. */
    fun setDecoderEnabled(enabled: Boolean) = this

    fun setCacheMode(mode: CacheMode) = apply { cacheMode = mode }

    /** Sends the request, or answers from the cache as the cache mode says. */
    fun execute(): Response {
        if (assembly) RxHttpPlugins.onAssembly(this)
        val full = (if (url.startsWith("http")) url else RxHttpPlugins.baseUrl() + url).toHttpUrl().newBuilder()
        if (method == "GET") params.forEach { (k, v) -> full.addQueryParameter(k, v.toString()) }
        val body = jsonArray ?: Gson().toJson(params)
        val request = Request.Builder().url(full.build()).headers(headers.toHeaders())
            .method(method, if (method == "GET") null else body.toRequestBody(JSON)).build()
        val key = "$method ${request.url} $body"
        val cache = RxHttpPlugins.getCache()
        if (cacheMode == CacheMode.ONLY_CACHE) return cached(request, cache.get(key) ?: throw IOException("not cached"))
        val response = try {
            // One default OkHttpClient serves every request, whereas rxhttp uses the client given
            // to RxHttpPlugins.init.
            RxHttpPlugins.client.newCall(request).execute()
        } catch (e: IOException) {
            if (cacheMode == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE) cache.get(key)?.let { return cached(request, it) }
            throw e
        }
        if (cacheMode == CacheMode.ONLY_NETWORK || !response.isSuccessful) return response
        val text = response.use { it.body!!.string() }
        cache.put(key, text)
        return cached(request, text)
    }

    private fun cached(request: Request, body: String) = Response.Builder().request(request)
        .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(body.toResponseBody(JSON)).build()

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()

        fun get(url: String?) = RxHttp("GET", url.orEmpty())

        fun postJson(url: String) = RxHttp("POST", url)

        fun postJsonArray(url: String) = RxHttp("POST", url)

        fun deleteJson(url: String) = RxHttp("DELETE", url)
    }
}
