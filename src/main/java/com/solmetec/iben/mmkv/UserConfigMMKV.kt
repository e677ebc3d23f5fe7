package com.solmetec.iben.mmkv

import com.google.gson.Gson
import com.solmetec.iben.entity.User
import com.tencent.mmkv.MMKV

/**
 * The signed-in user's data, cleared on sign-out.
 */
object UserConfigMMKV {
    private val kv by lazy { MMKV.mmkvWithID("user_config") }

    @JvmStatic
    var user: User?
        get() = kv.decodeString("user", null)?.let { Gson().fromJson(it, User::class.java) }
        set(value) {
            if (value == null) kv.removeValueForKey("user") else kv.encode("user", Gson().toJson(value))
        }
}
