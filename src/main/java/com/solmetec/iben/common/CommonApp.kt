/*
 * Shared application base that makes its instance reachable statically and then starts storage,
 * networking and the toolkit, in that order.
 */
package com.solmetec.iben.common

import android.app.Application
import com.jstudio.jkit.AppKit
import com.solmetec.iben.network.initNetwork
import com.tencent.mmkv.MMKV

abstract class CommonApp : Application() {

    companion object {
        private lateinit var instance: CommonApp

        fun obtain(): CommonApp = instance
    }

    override fun onCreate() {
        super.onCreate()
        // Set first so that code run by the initialisers below can already call obtain(); calling
        // obtain() before onCreate throws, because the lateinit is still unset.
        instance = this
        MMKV.initialize(this)
        initNetwork(this)
        AppKit.obtain().register(this)
    }
}
