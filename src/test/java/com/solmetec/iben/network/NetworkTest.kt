/*
 * Checks the app's request helpers against the test server, using the agreement endpoint. The
 * cases are: a normal reply parsed by AgreementParser, a server-side error routed through execute
 * to its error handler, the cache fallback when the network fails, and the common headers added to
 * requests. setUp empties RxHttp's cache and stores agreement type 3 on the server, so every test
 * starts from one known reply and no cached copy.
 */
package com.solmetec.iben.network

import androidx.lifecycle.RxLifeScope
import com.solmetec.iben.Backend
import com.solmetec.iben.Host
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.launch.AgreementParser
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rxhttp.RxHttpPlugins
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    /**
     * Builds the agreement GET for one type. The cache mode defaults to network only; the cache
     * test passes its own.
     */
    private fun agreement(type: Int, cacheMode: CacheMode = CacheMode.ONLY_NETWORK) =
        getRequest("/client/agreement/getAgreement", hashMapOf("type" to type), cacheMode = cacheMode)

    @Before
    fun setUp() {
        RxHttpPlugins.getCache().removeAll()
        server.putAgreement("3", "<p>Terms</p>")
    }

    @Test
    fun successGivesData() = runBlocking {
        assertEquals("<p>Terms</p>", agreement(3).toParser(AgreementParser()).await().content)
    }

    @Test
    fun serverErrorReachesHandler() {
        var error: String? = null
        var ended = false
        // Type 9 has no agreement on the server, so the request fails. Its error message goes to
        // the error handler, and the last block marks the end.
        execute(RxLifeScope(MainScope()), { agreement(9).toParser(AgreementParser()).await() }, { error = it.getErrorMsg() }, null) {
            ended = true
        }
        // The end block runs after the error handler, so once ended is true, error has been set.
        Host.idleUntil { ended }
        assertEquals("no agreement of type 9", error)
    }

    @Test
    fun failedNetworkReadsCache() {
        val cached = { agreement(3, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE).toParser(AgreementParser()) }
        // The first call fills the cache from the network.
        runBlocking { cached().await() }
        server.stop()
        // With the server stopped, the same request falls back to the cached copy.
        assertEquals("<p>Terms</p>", runBlocking { cached().await().content })
        RxHttpPlugins.getCache().removeAll()
        // With the cache emptied there is nothing to fall back on. tryAwait gives null rather than
        // throwing.
        assertNull(runBlocking { cached().tryAwait() })
    }

    @Test
    fun commonHeadersUnlessAssemblyOff() {
        UserConfigMMKV.user = User(uid = "1", token = "t1")
        runBlocking { agreement(3).toParser(AgreementParser()).await() }
        // Requests carry deviceflag, appid and the saved user's token as headers. With assembly
        // disabled, the common headers are left off.
        assertEquals("e", server.lastHeaders()["deviceflag"])
        assertEquals("YOUR_APP_ID", server.lastHeaders()["appid"])
        assertEquals("t1", server.lastHeaders()["token"])
        runBlocking { agreement(3).setAssemblyEnabled(false).toParser(AgreementParser()).await() }
        assertNull(server.lastHeaders()["deviceflag"])
        // Cleared so that the saved user does not stay for other tests.
        UserConfigMMKV.user = null
    }
}
