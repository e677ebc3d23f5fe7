package com.solmetec.iben.network

import android.os.Looper
import androidx.lifecycle.RxLifeScope
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.launch.AgreementParser
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rxhttp.RxHttpPlugins
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val server = BackendServer().start(0)

    private fun agreement(type: Int, cacheMode: CacheMode = CacheMode.ONLY_NETWORK) =
        getRequest("/client/agreement/getAgreement", hashMapOf("type" to type), cacheMode = cacheMode)

    @Before
    fun setUp() {
        Api.Url.BASE_URL = server.url()
        initNetwork(RuntimeEnvironment.getApplication())
        RxHttpPlugins.getCache().removeAll()
        server.putAgreement("3", "<p>Terms</p>")
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun successGivesData() = runBlocking {
        assertEquals("<p>Terms</p>", agreement(3).toParser(AgreementParser()).await().content)
    }

    @Test
    fun serverErrorReachesHandler() {
        var error: String? = null
        var ended = false
        execute(RxLifeScope(MainScope()), { agreement(9).toParser(AgreementParser()).await() }, { error = it.getErrorMsg() }, null) {
            ended = true
        }
        repeat(200) {
            if (!ended) Thread.sleep(10).also { shadowOf(Looper.getMainLooper()).idle() }
        }
        assertEquals("no agreement of type 9", error)
    }

    @Test
    fun failedNetworkReadsCache() {
        val cached = { agreement(3, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE).toParser(AgreementParser()) }
        runBlocking { cached().await() }
        server.stop()
        assertEquals("<p>Terms</p>", runBlocking { cached().await().content })
        RxHttpPlugins.getCache().removeAll()
        assertNull(runBlocking { cached().tryAwait() })
    }

    @Test
    fun commonHeadersUnlessAssemblyOff() {
        UserConfigMMKV.user = User(uid = "1", token = "t1")
        runBlocking { agreement(3).toParser(AgreementParser()).await() }
        assertEquals("e", server.lastHeaders()["deviceflag"])
        assertEquals("YOUR_APP_ID", server.lastHeaders()["appid"])
        assertEquals("t1", server.lastHeaders()["token"])
        runBlocking { agreement(3).setAssemblyEnabled(false).toParser(AgreementParser()).await() }
        assertNull(server.lastHeaders()["deviceflag"])
        UserConfigMMKV.user = null
    }
}
